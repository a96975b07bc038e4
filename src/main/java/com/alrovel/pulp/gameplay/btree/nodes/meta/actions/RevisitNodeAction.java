/*
 * Re-enters the node at the last recorded position without moving the player. It switches the
 * simulation to the travelling event node, starts loading the event scene when the node's event
 * can still be played, and queues a short delay. Like MoveToNodeAction, it stores the queued
 * sequence on the travelling node and returns success.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.actions;

import com.badlogic.gdx.utils.Array;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.events.EventSceneEvent;
import com.alrovel.pulp.gameplay.ExplorationEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.queries.Queries;

public class RevisitNodeAction extends Node
{
    @Override
    public NodeStatus run (GameEvent event)
    {
        ExplorationNode node = Queries.exploration.getNodeAtLastPosition();
        Queries.exploration.getPlayer();
        Queries.exploration.getPlayerData();
        SequenceCommand sequenceCommand = new SequenceCommand<>(null);
        Queries.getExplorationSimulation().setGameEventNode(ExplorationEventNodes.travelling);

        // Event
        if (node.getEvent() != null && (!node.isVisited() || node.canBeRevisited()))
        {
            String formationId = null;

            // Find formation id, will need it to load the next event scene
            Array<EventNode> nodes = node.getEvent().eventTree.findEventNodesOfType(EncounterNode.class);
            if (nodes.size > 0)
            {
                EncounterNode encounterNode = (EncounterNode) nodes.first();
                formationId = encounterNode.formationId;
            }

            // Start loading event scene while the delay plays
            startLoadEventScene(node, formationId);
        }

        // The delay is queued whether or not a load was signalled, so the travelling sequence
        // always contains at least one command.
        sequenceCommand.addCommand(new DelayCommand(0.2f));

        Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
        // Stored on the travelling node in the same way as a normal move, so ShowEventWindowAction
        // can clear it afterwards.
        ExplorationEventNodes.travelling.travellingSequence = sequenceCommand;
        return success();
    }

    /**
     * Signals the same deferred Load event as MoveToNodeAction, with the node's start generator,
     * the event seed and a formation id that may be null.
     */
    private void startLoadEventScene (ExplorationNode node, String formationId)
    {
        PulpHero.events.signal((event) ->
        {
            event.type = EventSceneEvent.Type.Load;
            event.generator = node.getStartNodeGenerator();
            event.seed = node.getEvent().eventSeed;
            event.formationId = formationId;
        }, EventSceneEvent.class, EventHandler.SignalMode.DEFERRED);
    }
}
