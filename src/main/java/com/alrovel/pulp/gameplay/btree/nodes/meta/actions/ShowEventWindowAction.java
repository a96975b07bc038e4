/*
 * Ends travel by clearing the stored travelling sequence, then queues a switch of the simulation's
 * game event node. The switch goes to inEvent when the current node's event can be played,
 * otherwise back to explorationDefault.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.actions;

import com.alrovel.pulp.gameplay.ExplorationEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ShowEventWindowAction extends Node
{
    @Override
    public NodeStatus run (GameEvent event)
    {
        ExplorationEventNodes.travelling.travellingSequence = null;
        ExplorationNode node = Queries.exploration.getCurrentExplorationNode();

        // The event is playable when one exists and the node is either unvisited or allows
        // revisits, the same test the travel actions use before loading a scene.
        if (node.getEvent() != null && (!node.isVisited() || node.canBeRevisited()))
        {
            Queries.getExplorationSimulation().enqueueCommand(new ChangeGameEventNodeCommand(Queries.getExplorationSimulation(), ExplorationEventNodes.inEvent));
        }
        else
        {
            Queries.getExplorationSimulation().enqueueCommand(new ChangeGameEventNodeCommand(Queries.getExplorationSimulation(), ExplorationEventNodes.explorationDefault));
        }

        return success();
    }
}
