/*
 * Queues a reload of the agent's current weapon as a command sequence and marks the action done
 * when that sequence finishes. Whether the human party can see the agent is passed into the reload
 * sequence, and camera commands and the think delay are put in front of it. reset drops the
 * sequence so the action can be reused.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.AIAction;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.LockCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.ReleaseCameraLockCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ReloadAction extends AIAction {

    private SequenceCommand sequence;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        // Sight is sampled once at select; later changes in visibility do not affect the queued
        // sequence.
        final boolean isVisible = Queries.simulation.canPartySeeEntity(Queries.simulation.getHumanParty(), agent, false);

        sequence = Queries.command.getReloadSequence(
                agent,
                agent.getWeapon(),
                true,
                isVisible,
                true
        );

        // Each prepend goes to the front, so the commands run as camera release, think delay,
        // camera lock on the agent, then the reload steps.
        sequence.prependCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent));
        sequence.prependCommand(new DelayCommand(AI.thinkTime));
        sequence.prependCommand(new ReleaseCameraLockCommand(Queries.graphics.getCameraPanner()));

        Queries.getTacticalSimulation().enqueueCommand(sequence);
    }

    @Override
    public void deselect(AIJob aiContext) {
        super.deselect(aiContext);

        reset();
    }

    @Override
    public void reset() {
        sequence = null;
        done = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        // Only valid after select, since reset leaves sequence null.
        if (sequence.isFinished()) {
            done = true;
        }
    }

    @Override
    public AIOption getClone() {
        ReloadAction action = new ReloadAction();
        action.cloneSet(this);
        return action;
    }

}
