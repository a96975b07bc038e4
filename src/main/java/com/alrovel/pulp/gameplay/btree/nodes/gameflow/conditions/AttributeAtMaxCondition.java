/*
 * Behaviour-tree condition that succeeds when the entity on the scene's current tile has the
 * chosen attribute at its maximum. The mode fixed at construction picks which of three
 * Queries.entities checks is asked, and the event argument is never read.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AttributeAtMaxCondition extends Node {

    public enum MaxConditionMode {
        Health,
        Bravery,
        Armor
    }

    /**
     * Set once by the constructor; a null mode matches none of the branches in run, so run returns
     * failure.
     */
    private MaxConditionMode mode;

    public AttributeAtMaxCondition(MaxConditionMode attribute) {
        mode = attribute;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        // The unit is looked up through the tactical simulation's scene on each run, so the result
        // follows whatever tile is current at that moment.
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity unit = Queries.simulation.getEntityAtCurrentTile(scene);

        if (mode == MaxConditionMode.Health) {
            return Queries.entities.hasMaxHealth(unit) ? success() : failure();
        } else if (mode == MaxConditionMode.Bravery) {
            return Queries.entities.hasMaxBravery(unit) ? success() : failure();
        } else if (mode == MaxConditionMode.Armor) {
            return Queries.entities.hasMaxArmor(unit) ? success() : failure();
        }

        // Reached only when mode is null, since each enum constant has its own branch above.
        return failure();
    }
}
