/*
 * Shows the event tooltip for the exploration node at the last recorded position and reports
 * success; HideEventNodeTooltipAction removes it again.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.actions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ShowEventNodeTooltipAction extends Node
{
    @Override
    public NodeStatus run (GameEvent event)
    {
        PulpHero.context.explorationScene.explorationUI.showEventTooltip(Queries.exploration.getNodeAtLastPosition());
        return success();
    }
}
