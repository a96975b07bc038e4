/*
 * Runs an AI agent's ambush. select takes the ambush chosen by an AmbushConsideration and asks the
 * command queries for that ambush's sequence. It wraps the sequence in a think delay and camera
 * commands, then enqueues it in the tactical simulation. act checks the sequence on each tick and
 * marks the action done once it finishes. If there is no consideration or no selected ambush,
 * select sets done at once and enqueues nothing.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.badlogic.gdx.Gdx;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.AIAction;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.considerations.ambush.AmbushConsideration;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.LockCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.ReleaseCameraLockCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AmbushAction extends AIAction {
    /**
     * Set by select and checked by act; it is null before select and after reset.
     */
    private SequenceCommand ambushSequence;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        AmbushConsideration ambushConsideration = (AmbushConsideration) findConsideration(AmbushConsideration.class);

        if (ambushConsideration != null && ambushConsideration.getSelected() != null) {
            Ambush ambush = ambushConsideration.getSelected().getTarget();
            Gdx.app.log("Ambush: ", ambush.containedEntities.toString());

            ambushSequence = Queries.command.queryAmbushCommand(agent, ambush.angleRange).sequence;
            // Each prepend puts its command at the front, so the delay added second plays first:
            // delay, camera lock, ambush commands, then camera release.
            ambushSequence.prependCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent));
            ambushSequence.prependCommand(new DelayCommand(AI.thinkTime));
            ambushSequence.addCommand(new ReleaseCameraLockCommand(Queries.graphics.getCameraPanner()));

            Queries.getTacticalSimulation().enqueueCommand(ambushSequence);
        } else
            done = true;
    }

    @Override
    public void deselect(AIJob aiContext) {
        super.deselect(aiContext);
        reset();
    }

    @Override
    public void reset() {
        ambushSequence = null;
        done = false;
        finishedForTurn = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        if (ambushSequence.isFinished())
            done = true;
    }

    @Override
    public AIOption getClone() {
        AmbushAction action = new AmbushAction();
        action.cloneSet(this);
        return action;
    }
}
