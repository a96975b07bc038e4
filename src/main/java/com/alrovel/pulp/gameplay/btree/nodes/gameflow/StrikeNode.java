/*
 * Runs close-combat strike targeting for the current unit. The constructor registers the default
 * and flow questions first, then an info question for mouse movement and the strike action for
 * mouse clicks. activate() uses the unit's close-combat weapon to highlight enemies it can hit,
 * explosive objects within that weapon's Range, and the weapon's range area. deactivate() removes
 * these highlights, the tooltip, and both unit and attack reticles.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.StrikeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.StrikeInfoQuestion;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class StrikeNode extends GameEventNode {

    public StrikeNode() {
        addDefault();
        addFlowQuestions();

        // The StrikeInfoQuestion on mouse move updates the hover info, and the attack reticle it
        // may set is cleared in deactivate().
        addChildToEventType(new StrikeInfoQuestion(), MouseMoveEvent.class);
        addChildToEventType(new StrikeQuestion(), MouseDownEvent.class);
    }

    @Override
    public void activate(GameEventNode previousNode) {
        final GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        Entity unit = Queries.simulation.getCurrentUnit();

        gameScene.gameUI.addEntityReticle(Queries.simulation.getCurrentUnit(), HighlightTileType.UnitReticle);

        Weapon weapon = null;
            weapon = unit.getCloseCombatWeapon();

        // With no close-combat weapon, only the unit reticle is shown and no targets, objects or
        // range are highlighted.
        if (weapon != null) {
            Array<Entity> visibleEnemies = Queries.entities.getAttackableTargets(unit, weapon);

            for (Entity e : visibleEnemies) {
                gameScene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, e);
            }

            // Explosive objects are found around the unit's tile, using the Range attribute of the
            // close-combat weapon as the radius; for example, a Range of 1 takes in only objects
            // very close to the unit.
            Array<InteractiveGameObject> explosiveObjects = Queries.simulation.getExplosiveObjectsWithinRadius(unit.tileX, unit.tileY, unit.getWeaponAttribute(Weapon.WeaponAttribute.Range, weapon));

            for (InteractiveGameObject e : explosiveObjects) {
                gameScene.gameUI.addInteractiveObjectHighlight(HighlightObjectsType.EnemyTarget, e);
            }

            gameScene.gameUI.addWeaponRangeHighlight(unit, weapon, false);
        }
    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        // This cleanup goes through GameData.gameUI, while the reticles below are cleared through
        // the scene's gameUI.
        GameData.gameUI.clearHighlightedTilesLayer(0);
        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearEntityHighlights();
        GameData.gameUI.clearObjectHighlights();

        GameData.gameUI.hideTooltip();

        final GameScene gameScene = Queries.getTacticalSimulation().getGameScene();

        gameScene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        // The attack reticle is cleared too, in addition to the unit reticle that activate()
        // added.
        gameScene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
    }
}
