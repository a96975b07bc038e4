/*
 * Succeeds when the entity on the current tile has at least one attackable ally within a circle
 * sized from its weapon range; an empty tile means failure.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HasAttackableAlliesCondition extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity unit = Queries.simulation.getEntityAtCurrentTile(scene);

        // The radius is the weapon's Range attribute plus one, so a range of 3 searches a circle
        // of 4. The null check short-circuits, so the query never runs without a unit.
        if (unit != null && Queries.entities.getAttackableAlliesInCircle(unit, unit.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1).size > 0) {
            return success();
        }

        return failure();
    }
}
