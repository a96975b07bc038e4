/*
 * Clears the confirmation flag that ConfirmMoveCondition holds statically, and always returns
 * success.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ConfirmMoveCondition;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class ResetConfirmActionAction extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        ConfirmMoveCondition.setIsConfirmed(false);
        return success();
    }
}
