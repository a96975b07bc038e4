/*
 * Creates one instance of every gameflow node when the class loads and exposes each as a public
 * static field, so any code that names a node reaches the same object and whatever state it holds.
 * The nodes are grouped as player-turn nodes, attack variants, action and effect nodes, skills,
 * flow-control nodes and test nodes. A static block then copies 17 of the 44 nodes into members, a
 * separate registry list; the rest are reachable only through their own fields.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.AIEntryPointNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.AmbushNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.AttackNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.BaitNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.BlackScreenNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.BleedNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.BurstFireNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.CripplingShotNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.DashNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.DialogNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.DoubleShotNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.DropZoneNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.EncounterFinishedNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.EnergyLanceNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.FirstAidNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameOverNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.HeadshotNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.HealingShotNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.InActionNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.MedkitNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.MoraleBoostNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.NormalSelectedNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.NormalUnselectedNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.ObserverNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.PsychicControlNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.QuantumLeechNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.RealTimeSelectedNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.RealTimeUnselectedNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.RepairkitNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.ReviveNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.ShotgunBlastNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.ShreddingShotNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.SprintNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.StrikeNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.SuppressSingleNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.ThrowGrenadeNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.TurnTransitionNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.WarningShotNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.test.GrenadeTestNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.test.WeaponTestNode;

public class GameEventNodes {
    /**
     * Player-turn nodes come in unselected, selected and real-time forms. The integer argument is
     * 0 for the four playerOne nodes and 1 for the two playerTwo nodes, and playerTwo has no
     * real-time forms.
     */
    public static NormalUnselectedNode playerOne = new NormalUnselectedNode(0);
    public static RealTimeUnselectedNode playerOneRealTime = new RealTimeUnselectedNode(0);
    public static NormalSelectedNode playerOneSelected = new NormalSelectedNode(0);
    public static RealTimeSelectedNode playerOneSelectedRealTime = new RealTimeSelectedNode(0);
    public static NormalUnselectedNode playerTwo = new NormalUnselectedNode(1);
    public static NormalSelectedNode playerTwoSelected = new NormalSelectedNode(1);
    /**
     * The three AttackNode instances differ only in their two boolean constructor flags: neither
     * set, the first set, or the second set. Only the first, attack, is placed in members.
     */
    public static AttackNode attack = new AttackNode(false, false);
    public static AttackNode attackCloseCombat = new AttackNode(true, false);
    public static AttackNode attackPunch   = new AttackNode(false, true);

    public static InActionNode inAction = new InActionNode();

    /**
     * Of these action and effect nodes, suppressSingle, ambush, blackScreen, observer and
     * throwGrenade are registered in members; energyLance, shotgunBlast, doubleShot, burstFire and
     * bleed are not.
     */
    public static SuppressSingleNode suppressSingle = new SuppressSingleNode();
    public static AmbushNode ambush = new AmbushNode();
    public static EnergyLanceNode energyLance = new EnergyLanceNode();
    public static ShotgunBlastNode shotgunBlast = new ShotgunBlastNode();
    public static DoubleShotNode doubleShot = new DoubleShotNode();
    public static BurstFireNode burstFire = new BurstFireNode();
    public static BleedNode bleed = new BleedNode();
    public static BlackScreenNode blackScreen = new BlackScreenNode();
    public static ObserverNode observer = new ObserverNode();
    public static ThrowGrenadeNode throwGrenade = new ThrowGrenadeNode();

    // skills
    public static WarningShotNode warningShot = new WarningShotNode();
    /**
     * None of the thirteen skill nodes, from warningShot through firstAid, is added to members, so
     * code that walks that list never reaches them.
     */
    public static StrikeNode strike = new StrikeNode();
    public static ShreddingShotNode shreddingShot = new ShreddingShotNode();
    public static CripplingShotNode cripplingShot = new CripplingShotNode();
    public static PsychicControlNode psychicControl = new PsychicControlNode();
    public static HealingShotNode healingShot = new HealingShotNode();
    public static MoraleBoostNode moraleBoost = new MoraleBoostNode();
    public static DashNode dash = new DashNode();
    public static BaitNode bait = new BaitNode();
    public static HeadshotNode headshot = new HeadshotNode();
    public static QuantumLeechNode quantumLeech = new QuantumLeechNode();
    public static ReviveNode revive = new ReviveNode();
    public static FirstAidNode firstAid = new FirstAidNode();

    /**
     * Of these flow-control nodes only gameOverNode, medkitNode, repairkitNode and dropZone join
     * members; aiEntryPoint, sprint, dialog, turnTransition and finishedNode are reached only
     * through their fields.
     */
    public static AIEntryPointNode aiEntryPoint = new AIEntryPointNode();
    public static GameOverNode gameOverNode = new GameOverNode();
    public static MedkitNode medkitNode = new MedkitNode();
    public static SprintNode sprint = new SprintNode();
    public static RepairkitNode repairkitNode = new RepairkitNode();
    public static DialogNode dialog = new DialogNode();
    public static DropZoneNode dropZone = new DropZoneNode();
    public static TurnTransitionNode turnTransition = new TurnTransitionNode();
    public static EncounterFinishedNode finishedNode = new EncounterFinishedNode();

    // TEST
    public static WeaponTestNode weaponTest = new WeaponTestNode();
    /**
     * The test nodes are built at class load like the others but are kept out of members.
     */
    public static GrenadeTestNode grenadeTest = new GrenadeTestNode();

    // END OF TEST

    public static Array<GameEventNode> members = new Array<GameEventNode>();

    static {
        // Static initializers run in textual order, so every node field above is already
        // constructed when these adds run; a field declared below this block would still be null
        // here. The list starts with the selected and real-time player nodes, then the unselected
        // ones, then attack and the other registered nodes.
        members.add(playerOneSelected);
        members.add(playerTwoSelected);
        members.add(playerOneRealTime);
        members.add(playerOneSelectedRealTime);
        members.add(playerOne);
        members.add(playerTwo);
        members.add(attack);
        members.add(inAction);
        members.add(ambush);
        members.add(blackScreen);
        members.add(observer);
        members.add(throwGrenade);
        members.add(gameOverNode);
        members.add(suppressSingle);
        members.add(medkitNode);
        members.add(repairkitNode);
        // Seventeen entries in total. A new node field is registered only if an add line is
        // written here.
        members.add(dropZone);
    }
}
