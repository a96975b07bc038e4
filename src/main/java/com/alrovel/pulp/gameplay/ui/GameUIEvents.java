/*
 * Maps layout names of the game's command and menu buttons to enum constants and decides which of
 * those buttons are enabled. Each constant holds its layout name, a numeric id hashed from that
 * name, and an optional behaviour-tree node that is run to test availability. A static block
 * indexes every constant by id and by name, so lookups of unknown keys fall back to NONE.
 * linkUIButton attaches a scene2d Button to a constant, and refreshButtons later disables each
 * linked button whose node does not end in Success.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinMPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BaitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BleedModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BurstFireModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.CrippplingShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.DashModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.DoubleShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.EnergyLanceModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.FirstAidModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HeadshotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HealingShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HunkerDownQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.LowProfileQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MeditateQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MedkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MoraleBoostModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ParryQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.PsychicControlModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.QuantumLeechModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ReactionShotQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ReloadWeaponQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.RepairkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ReviveModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShotgunBlastModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShreddingShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SprintModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.StrikeModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ThrowGrenadeModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.VanishQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.WarningShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.objects.Item;

public class GameUIEvents {
    /**
     * One constant per button. Constants are singletons, so the linked Button and the status node
     * are shared by every caller that uses the constant.
     */
    public enum Buttons {
        /**
         * Fallback returned by both get methods when a key is not found. Having no node, it counts
         * as available.
         */
        NONE("", null, null),
        ATTACK("CommandIconAttack", new AttackModeQuestion(AttackModeQuestion.AttackModeType.Default, false), null),
        MELEE("CommandIconMelee", new AttackModeQuestion(AttackModeQuestion.AttackModeType.CloseCombat, false), null),
        PUNCH("CommandIconPunch", new AttackModeQuestion(AttackModeQuestion.AttackModeType.Punch, false), null),
        GRENADE("CommandIconGrenade", new ThrowGrenadeModeQuestion(false), null),
        USE_MEDKIT("CommandIconUseMedkit", new MedkitModeQuestion(false), null),
        USE_REPAIRKIT("CommandIconUseRepairkit", new RepairkitModeQuestion(false), null),
        RELOAD("CommandIconReload", new ReloadWeaponQuestion(false), null),
        /**
         * A null node means the button is always available; PEEK, SUPPRESS and the journal, menu,
         * character and end-turn buttons all use this.
         */
        PEEK("CommandIconPeek", null, null),
        SUPPRESS("CommandIconSuppress", null, null),
        /**
         * Unlike the others, MOVE has no question node. Its status is whatever the AndNode over
         * the one-MP minimum condition and the any-action condition returns.
         */
        MOVE("CommandIconMove", new AndNode(new MinMPCondition(1), new AnyActionAvailableCondition()), null),
        SPRINT("CommandIconSprint", new SprintModeQuestion(false), null),
        HUNKER_DOWN("CommandIconHunkerDown", new HunkerDownQuestion(false), null),
        LOW_PROFILE("CommandIconLowProfile", new LowProfileQuestion(false), null),
        MEDITATE("CommandIconMeditate", new MeditateQuestion(false), null),
        HEALING_SHOT("CommandIconHealingShot", new HealingShotModeQuestion(false), null),
        SHREDDING_SHOT("CommandIconShreddingShot", new ShreddingShotModeQuestion(false), null),
        MORALE_BOOST("CommandIconMoraleBoost", new MoraleBoostModeQuestion(false), null),
        CRIPPLING_SHOT("CommandIconCripplingShot", new CrippplingShotModeQuestion(false), null),
        REVIVE("CommandIconRevive", new ReviveModeQuestion(false), null),
        REACTION_SHOT("CommandIconReactionShot", new ReactionShotQuestion(false), null),
        PARRY("CommandIconParry", new ParryQuestion(false), null),
        DASH("CommandIconDash", new DashModeQuestion(false), null),
        QUANTUM_LEECH("CommandIconQuantumLeech", new QuantumLeechModeQuestion(false), null),
        STRIKE("CommandIconStrike", new StrikeModeQuestion(false), null),
        HEADSHOT("CommandIconHeadshot", new HeadshotModeQuestion(false), null),
        FIRSTAID("CommandIconFirstAid", new FirstAidModeQuestion(false), null),
        WARNING_SHOT("CommandIconWarningShot", new WarningShotModeQuestion(false), null),
        VANISH("CommandIconVanish", new VanishQuestion(false), null),
        PSYCHIC_CONTROL("CommandIconPsychicControl", new PsychicControlModeQuestion(false), null),
        SUCKER_PUNCH("CommandIconSuckerPunch", new AttackModeQuestion(AttackModeQuestion.AttackModeType.SuckerPunch, false), null),
        BAIT("CommandIconBait", new BaitModeQuestion(false), null),
        AMBUSH("CommandIconAmbush", new AmbushModeQuestion(false), null),
        DOUBLE_SHOT("CommandIconDoubleShot", new DoubleShotModeQuestion(false), null),
        SHOTGUN_BLAST("CommandIconShotgunBlast", new ShotgunBlastModeQuestion(false), null),
        BURST_FIRE("CommandIconBurstFire", new BurstFireModeQuestion(false), null),
        BLEED("CommandIconBleed", new BleedModeQuestion(false), null),
        ENERGY_LANCE("CommandIconEnergyLance", new EnergyLanceModeQuestion(false), null),
        JOURNAL("ButtonJournal", null, null),
        MENU("ButtonMenu", null, null),
        SELECT_CHAR_ONE("Character0", null, null),
        SELECT_CHAR_TWO("Character1", null, null),
        SELECT_CHAR_THREE("Character2", null, null),
        SELECT_CHAR_FOUR("Character3", null, null),
        END_TURN("ButtonEndTurn", null, null);

        /**
         * Derived from the layout name in the constructor. If two names hashed to the same id, the
         * later constant would overwrite the earlier one in buttonMap.
         */
        private final int layoutId;
        private final String layoutName;
        /**
         * Not final and null until linkUIButton sets it. A later link replaces the earlier one.
         */
        private Button uiButton;
        /**
         * A single node instance reused on every availability check, which is why runQuestion
         * resets it first.
         */
        private final Node statusQuestion;
        private Item.ItemType activeType;

        Buttons(String layoutName, Node question, Item.ItemType activeType) {
            // The id is the hashCode of the CRC32 result for the name, so it is fixed for a given
            // layout name.
            this.layoutId = CRC32.calculateString(layoutName).hashCode();
            this.layoutName = layoutName;
            this.statusQuestion = question;
            this.activeType = activeType;
        }

        /**
         * Only Success counts as available. Failure, or any other final status, disables the
         * button.
         */
        boolean isAvailable() {
            Node.NodeStatus status = runQuestion();
            return status == Node.NodeStatus.Success;
        }

        /**
         * Runs the node to completion on the calling thread. It ticks the node until it leaves
         * Running and returns that final status. A node that keeps returning Running keeps this
         * call looping.
         */
        private Node.NodeStatus runQuestion() {
            if (statusQuestion == null) return Node.NodeStatus.Success;

            // Clears any state left over from the previous check, because the same node object is
            // run each time.
            statusQuestion.reset();
            Node.NodeStatus status = Node.NodeStatus.Running;
            while (status == Node.NodeStatus.Running) {
                // The node is ticked with a null argument, so the questions used here must not
                // depend on it.
                status = statusQuestion.run(null);
            }
            return status;
        }

        public int getId() {
            return layoutId;
        }
    }

    /**
     * Returns NONE rather than null for an id that is not in the map.
     */
    public static Buttons get(int layoutId) {
        return buttonMap.get(layoutId, Buttons.NONE);
    }

    /**
     * Matches the exact layout name, and falls back to NONE otherwise.
     */
    public static Buttons get(String layoutName) {
        return buttonNameMap.get(layoutName, Buttons.NONE);
    }

    /**
     * Must be called before refreshButtons can affect this button. Constants that are never linked
     * are skipped there.
     */
    static void linkUIButton(Buttons button, Button uiButton) { button.uiButton = uiButton; }

    /**
     * Unlike get, there is no NONE fallback here. The result is null when the constant was found
     * but never linked.
     */
    public static Button getUIButton(int layoutId) { return buttonMap.get(layoutId).uiButton; }

    /**
     * Evaluates the node of every constant, synchronously and on every call, and enables or
     * disables only the linked buttons. For example, RELOAD linked to a button whose question
     * returns Failure gets setDisabled(true).
     */
    static void refreshButtons() {
        for (Buttons b : Buttons.values()) {
            // Reads the button through buttonMap by the constant's own id. With no hash collision
            // this is the constant b itself.
            Button uiButton = buttonMap.get(b.layoutId).uiButton;
            if (uiButton != null)
                uiButton.setDisabled(!b.isAvailable());
        }
    }

    public void onMouseMoved(int worldX, int worldY) {

    }

    /**
     * Both maps are filled once, during class initialisation. They are declared before the static
     * block so that they already exist when it runs.
     */
    private static final IntMap<Buttons> buttonMap = new IntMap<Buttons>();
    private static final ObjectMap<String, Buttons> buttonNameMap = new ObjectMap<String, Buttons>();
    static {
        // Every constant is indexed under both keys. A duplicate name or id keeps the constant
        // that appears last in declaration order.
        for (GameUIEvents.Buttons buttons : GameUIEvents.Buttons.values()) {
            buttonMap.put(buttons.layoutId, buttons);
            buttonNameMap.put(buttons.layoutName, buttons);
        }
    }


}
