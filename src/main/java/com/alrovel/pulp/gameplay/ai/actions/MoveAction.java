/*
 * Turns a walking decision into queued commands. On select it reads the tile chosen by the
 * walkable-tiles consideration and asks the tile queries for a path from the agent's tile. It then
 * enqueues either a walk or a walk-and-dive sequence, the latter only when cover jumps are allowed
 * and the path needs one, wrapped in a camera lock, the think delay and a camera release. act
 * polls that sequence and marks the action done once it has finished, and deselect and reset clear
 * the sequence and flags so the action can be selected again.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.AIAction;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.considerations.move.WalkableTilesConsideration;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.LockCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.ReleaseCameraLockCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MoveAction extends AIAction {

    private SequenceCommand walkingSequence;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        Queries.getTacticalSimulation().getGameScene();

        // Requires a WalkableTilesConsideration among this action's considerations, with a
        // selected option; the next line dereferences both without a check.
        WalkableTilesConsideration walkableTilesConsideration = (WalkableTilesConsideration)findConsideration(WalkableTilesConsideration.class);
        IntVector2 selectedTile = walkableTilesConsideration.getSelectedOption().getTarget();

        Array<IntVector2> path = Queries.tiles.getPath(agent.type, agent.tileX, agent.tileY, selectedTile.x, selectedTile.y, walkableTilesConsideration.allowCoverJumps);
        // A null or empty path counts as invalid, so the cover-jump check never runs on it; the
        // plain walk command is still queried with that path.
        final boolean validPath = (path != null && path.size > 0);
        final boolean coverJump =
                walkableTilesConsideration.allowCoverJumps
                        && validPath
                        && Queries.tiles.doesPathRequireCoverJump(path);

        if (coverJump) {
            walkingSequence = Queries.command.queryWalkAndDiveToCommand(agent, path, true).sequence;
        } else {
            walkingSequence = Queries.command.queryWalkToCommand(agent, path, true).sequence;
        }

        // Both prepends go to the front, so the later one runs first: think delay, then camera
        // lock on the agent, then the walk, then the appended camera release.
        walkingSequence.prependCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent));
        walkingSequence.prependCommand(new DelayCommand(AI.thinkTime));
        walkingSequence.addCommand(new ReleaseCameraLockCommand(Queries.graphics.getCameraPanner()));

        Queries.getTacticalSimulation().enqueueCommand(walkingSequence);
    }

    @Override
    public void deselect(AIJob aiContext) {
        super.deselect(aiContext);

        reset();
    }

    @Override
    public void reset() {
        // Also clears finishedForTurn, unlike the flags reset alone would touch in a fresh
        // instance, so a reused action starts its turn unfinished.
        walkingSequence = null;
        done = false;
        finishedForTurn = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        // Only valid after select, since reset and deselect leave walkingSequence null.
        if (walkingSequence.isFinished()) {
            done = true;
        }
    }

    @Override
    public AIOption getClone() {
        // Only cloneSet is applied; the clone's walkingSequence starts null, so it must be
        // selected before act is called.
        MoveAction action = new MoveAction();
        action.cloneSet(this);
        return action;
    }

}
