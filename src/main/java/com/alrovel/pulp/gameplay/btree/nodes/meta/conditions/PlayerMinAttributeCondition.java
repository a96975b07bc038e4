/*
 * Succeeds when the player's stored value for the configured attribute is at least the configured
 * amount. The value is read fresh from the player data on every run.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.queries.Queries;

public class PlayerMinAttributeCondition extends Node {

    /**
     * Both fields are fixed at construction, so each threshold needs its own node.
     */
    ExplorationPlayer.PlayerAttribute attribute;
    int amount;

    public PlayerMinAttributeCondition(ExplorationPlayer.PlayerAttribute attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
        // Inclusive bound: with amount 1, a value of 1 succeeds and a value of 0 fails.
        if (playerData.getPlayerAttribute(attribute) >= amount) {
            return success();
        }
        return failure();
    }
}
