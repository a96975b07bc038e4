/*
 * Validates the second target of a double shot against the first, which is held in
 * GameEventNodes.doubleShot.doubleShotTargets. Before a first target exists, anything passes.
 * After that, the current tile must hold an entity or an explosive object whose tile differs from
 * the first target's, so the same spot cannot be picked twice.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidDoubleShotTargetCondition extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        // first shot yet to be selected, anything is valid
        if (GameEventNodes.doubleShot.doubleShotTargets[0] == null) {
            return success();
        }

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // An entity on the tile takes priority, and explosive objects are looked for only when no
        // entity stands there.
        Entity target = Queries.simulation.getEntityAtCurrentTile(scene);

        if (target == null) {
            // could be an object, check for an explosive object at the tile
            Array<InteractiveGameObject> targets = Queries.simulation.getInteractiveGameObjectsWithClassAtTile(scene.lastTileX, scene.lastTileY, ExplosiveAttribute.class);

            // An empty tile with no explosive object is never a valid second target.
            if (targets.size == 0) {
                // nothing to shoot at on this tile
                return failure();
            }

            // Only the first matching object's coordinates are compared with the first target.
            IntVector2 barrelPos = targets.first().getTileCoordinates();

            // Different coordinates make it a valid second target; for example, a barrel at (4,2)
            // passes when the first target is (3,2).
            if (!GameEventNodes.doubleShot.doubleShotTargets[0].equals(barrelPos.x, barrelPos.y)) {
                return success();
            }
        } else {
            if (!GameEventNodes.doubleShot.doubleShotTargets[0].equals(target.tileX, target.tileY)) {
                return success();
            }
        }

        // Reached when the entity or object sits on the first target's tile, which would repeat
        // the first shot.
        return failure();

    }

}
