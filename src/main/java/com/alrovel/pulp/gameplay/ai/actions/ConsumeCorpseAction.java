/*
 * Makes an AI agent eat a corpse next to it. select picks a random corpse from the agent's
 * neighbouring tiles and builds a sequence around a ConsumeCorpseCommand. The sequence is framed
 * by a camera lock, a think delay and a closing camera command, then enqueued. act checks the
 * sequence until it finishes. select does not test for an empty corpse list, so it expects at
 * least one neighbouring corpse when it is called.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.AIAction;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.LockCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.ReleaseCameraLockCommand;
import com.alrovel.pulp.gameplay.commands.entity.ConsumeCorpseCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ConsumeCorpseAction extends AIAction {
    private SequenceCommand consumeCorpseSequence;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        // Built here directly with a null owner, instead of coming from a command query.
        consumeCorpseSequence = new SequenceCommand(null);

        Array<Entity> neighbouringCorpses = Queries.simulation.getNeighbouringCorpses(agent.tileX, agent.tileY);
        // Picks one corpse by a random index from the volatile random source.
        Entity target = neighbouringCorpses.get(PulpHero.volatileRandom.nextInt(0, neighbouringCorpses.size-1));

        consumeCorpseSequence.addCommand(new ConsumeCorpseCommand(agent, target, 0.5f));

        // The delay is prepended before the lock, so the sequence plays camera lock, delay,
        // consume, then the closing camera command.
        consumeCorpseSequence.prependCommand(new DelayCommand(AI.thinkTime));
        consumeCorpseSequence.prependCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent, target));
        // With two actions left the camera stays on the agent; otherwise it is released.
        if (Queries.entities.canEntityDoNumberOfActions(agent, 2))
            consumeCorpseSequence.addCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent));
        else
            consumeCorpseSequence.addCommand(new ReleaseCameraLockCommand(Queries.graphics.getCameraPanner()));

        Queries.getTacticalSimulation().enqueueCommand(consumeCorpseSequence);
    }

    @Override
    public void deselect(AIJob aiContext) {
        super.deselect(aiContext);
        reset();
    }

    @Override
    public void reset() {
        consumeCorpseSequence = null;
        done = false;
        finishedForTurn = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        // Reads the sequence with no null check; select always sets it, so act must run only after
        // select.
        if(consumeCorpseSequence.isFinished())
            done = true;
    }

    @Override
    public AIOption getClone() {
        ConsumeCorpseAction action = new ConsumeCorpseAction();
        action.cloneSet(this);
        return action;
    }
}
