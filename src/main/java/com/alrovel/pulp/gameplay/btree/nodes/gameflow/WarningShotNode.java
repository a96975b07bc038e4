/*
 * Game-flow node for the warning-shot action. While it is active, mouse moves go to an info
 * question and mouse presses go to the action question. Activation marks the current unit with a
 * reticle, shows its weapon range, sets an attack cursor and queues an idle animation that matches
 * the weapon. Deactivation removes those overlays, along with ambush and hit-chance displays, and
 * restores the plain arrow cursor.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.WarningShotQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.WarningShotInfoQuestion;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;
import com.alrovel.pulp.graphics.resources.Cursors;

public class WarningShotNode extends GameEventNode {

    public WarningShotNode() {
        addDefault();
        addFlowQuestions();

        // Each event type gets its own child, so hovering only runs the info question and clicking
        // only runs the action question.
        addChildToEventType(new WarningShotInfoQuestion(), MouseMoveEvent.class);
        addChildToEventType(new WarningShotQuestion(), MouseDownEvent.class);
    }

    @Override
    public void activate(GameEventNode previous) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        scene.gameUI.addEntityReticle(Queries.simulation.getCurrentUnit(), HighlightTileType.UnitReticle);

        Cursors.set(Cursors.ARROW_ATTACK);
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        Weapon weapon = currentUnit.getWeapon();
        scene.gameUI.addWeaponRangeHighlight(currentUnit, weapon, false);
        // Pistols get PistolIdle, and every other weapon type falls back to RifleIdle.
        Queries.getTacticalSimulation().enqueueCommand(new SyncAnimationCommand(
                currentUnit,
                weapon.weaponType == Weapon.WeaponType.Pistol ? UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle
        ));
    }

    @Override
    public void deactivate(GameEventNode next) {
        // Clears both highlight layers, hides and then rebuilds ambush tiles, and drops hit-chance
        // labels, so no overlay from this node outlives it.
        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);
        GameData.gameUI.hideAllAmbushes();
        GameData.gameUI.rebuildAmbushTiles();
        GameData.gameUI.clearEntityHitchances();

        Cursors.set(Cursors.ARROW);

        Entity currentUnit = Queries.simulation.getCurrentUnit();

        // A unit that now holds a warning-shot ambush keeps its current pose; only otherwise is it
        // sent back to its idle animation.
        if(!Queries.simulation.doesEntityHoldAmbush(currentUnit, Ambush.AmbushType.WarningShot)) {
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(currentUnit));
        }

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
    }

}
