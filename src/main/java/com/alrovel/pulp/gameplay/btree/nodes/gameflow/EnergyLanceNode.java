/*
 * Input state for aiming an energy lance with the current unit. activate puts a reticle on the
 * unit, shows its weapon's range, and switches to the attack cursor and an idle aim animation;
 * deactivate clears these. While the state is active, key and UI-button events can switch action
 * mode, select another unit or end the turn. Mouse clicks can select a unit, leave the mode or
 * fire the lance, and mouse moves update the lance info.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BleedModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BurstFireModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.DoubleShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.EnergyLanceModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.EnergyLanceQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HunkerDownQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.LowProfileQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MedkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.RepairkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShotgunBlastModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SprintModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ThrowGrenadeModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.EnergyLanceInfoQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.ExitThisModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectNextUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectPreviousUnitQuestion;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;
import com.alrovel.pulp.graphics.resources.Cursors;

public class EnergyLanceNode extends GameEventNode {

    /**
     * Registers the same questions as addDefault followed by addFlowQuestions, except that
     * SprintModeQuestion is added before HunkerDownQuestion and LowProfileQuestion. Those children
     * therefore sit in a different order inside the KeyDownEvent and UIButtonDownEvent OrNodes.
     */
    public EnergyLanceNode() {
        addChildToEventType(new AttackModeQuestion(true, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, true), KeyDownEvent.class, UIButtonDownEvent.class);

        addChildToEventType(new AmbushModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new ShotgunBlastModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new DoubleShotModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new BurstFireModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new BleedModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new EnergyLanceModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new ThrowGrenadeModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new MedkitModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new RepairkitModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new SprintModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new HunkerDownQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new LowProfileQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        // MouseDownEvent children are kept in call order: SelectEntityAtMouseQuestion first, then
        // ExitThisModeQuestion, then EnergyLanceQuestion last.
        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);
        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);

        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        // This is the only mouse-move handler in this mode.
        addChildToEventType(new EnergyLanceInfoQuestion(), MouseMoveEvent.class);
        addChildToEventType(new EnergyLanceQuestion(), MouseDownEvent.class);
    }

    @Override
    public void activate(GameEventNode previous) {
        GameScene gs = Queries.getTacticalSimulation().getGameScene();

        // deactivate removes the reticle, the range highlight and the attack cursor set in these
        // lines.
        gs.gameUI.addEntityReticle(Queries.simulation.getCurrentUnit(), HighlightTileType.UnitReticle);
        Entity attacker = Queries.simulation.getCurrentUnit();
        Weapon selectedWeapon = attacker.getWeapon();
        Cursors.set(Cursors.ARROW_ATTACK);
        // The sync animation enqueued next uses PistolIdle for a Pistol weapon type and RifleIdle
        // for every other type.
        gs.gameUI.addWeaponRangeHighlight(attacker, selectedWeapon, false);
        // animate the unit
        Queries.getTacticalSimulation().enqueueCommand(
                new SyncAnimationCommand(
                        attacker, (selectedWeapon.weaponType == Weapon.WeaponType.Pistol) ?
                        UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle));
    }

    @Override
    public void deactivate(GameEventNode next) {
        GameScene gs = Queries.getTacticalSimulation().getGameScene();
        // Both highlight layers are cleared, which removes the range highlight added in activate
        // whichever layer it was drawn on.
        gs.gameUI.clearHighlightedTilesLayer(1);
        gs.gameUI.clearHighlightedTilesLayer(0);
        Cursors.set(Cursors.ARROW);

        // cancel shooting mode
        if (next != GameEventNodes.inAction) {
            Entity attacker = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(attacker));
        }
        // Removes only the UnitReticle reticles, the kind activate added.
        gs.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
    }
}
