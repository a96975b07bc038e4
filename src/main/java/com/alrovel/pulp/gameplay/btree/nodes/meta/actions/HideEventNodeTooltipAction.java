/*
 * Hides the event tooltip in the exploration scene's UI and always reports success, so the tree
 * moves on past this node.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.actions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class HideEventNodeTooltipAction extends Node
{
    @Override
    public NodeStatus run (GameEvent event)
    {
        PulpHero.context.explorationScene.explorationUI.hideEventTooltip();
        return success();
    }
}
