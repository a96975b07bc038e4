/*
 * Queues a single runnable that, when the simulation reaches it, marks the present position as
 * "Present", jumps back to the "LastMove" marker that the move, sneak and interaction actions
 * record, then branches execution from there and resumes it.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UndoAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        SequenceCommand sequenceCommand = new SequenceCommand<>(Queries.getTacticalSimulation());
        // Wrapping the steps in a queued command defers the rewind until the simulation processes
        // it, rather than during this node's run.
        sequenceCommand.addCommand(new RunnableCommand(() -> {
            Queries.getTacticalSimulation().addMarkerAtCurrentPosition("Present");
            Queries.getTacticalSimulation().jumpToMarker("LastMove");
            Queries.getTacticalSimulation().branchExecution();
            Queries.getTacticalSimulation().resumeExecution();
        }));
        Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);

        return success();
    }
}
