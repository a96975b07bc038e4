/*
 * Always returns failure and changes no state, so any tree branch that reaches it fails here.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.actions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class ResetUIStuffAction extends Node
{
    @Override
    public NodeStatus run (GameEvent event)
    {
        return failure();
    }
}
