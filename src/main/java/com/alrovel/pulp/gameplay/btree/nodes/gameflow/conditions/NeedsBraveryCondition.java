/*
 * Succeeds when the current unit's current bravery differs from its Bravery attribute, and fails
 * only when the two are equal.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class NeedsBraveryCondition extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        Entity current = Queries.simulation.getCurrentUnit();

        // The test is inequality, so a current value above Bravery passes as well as one below it.
        if (current.getAttribute(Entity.EntityAttribute.CurrentBravery) != current.getAttribute(Entity.EntityAttribute.Bravery)) {
            return success();
        }

        return failure();
    }

}
