/*
 * Succeeds when there is no travelling sequence or the current one reports finished, and fails
 * only while a sequence exists and is still running.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.conditions;

import com.alrovel.pulp.gameplay.ExplorationEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class FinishedTravellingSequenceCondition extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        SequenceCommand sequenceCommand = ExplorationEventNodes.travelling.travellingSequence;
        // A missing sequence counts as finished, so nothing blocks.
        if (sequenceCommand == null) return success();
        if (!sequenceCommand.isFinished()) return failure();

        return success();
    }
}
