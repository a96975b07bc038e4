/*
 * Ends an AI agent's turn after a short pause. select enqueues a delay of AI.thinkTime when the
 * human party can see the agent, and zero when it cannot. Once the delay finishes, act marks the
 * action done and sets the agent's current action and move points to zero.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.AIAction;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class Idle extends AIAction {
    private DelayCommand thinkCommand;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        // An unseen agent gets a zero delay, so its idle step adds no wait.
        boolean canSee = Queries.simulation.canPartySeeEntity(Queries.simulation.getHumanParty(), agent, false);

        thinkCommand = new DelayCommand(canSee ? AI.thinkTime : 0);

        Queries.getTacticalSimulation().enqueueCommand(thinkCommand);
    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public void reset() {
        done = false;
        thinkCommand = null;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        // Zeroing both current point attributes leaves the agent with no actions or moves to spend
        // this turn.
        if (thinkCommand.isFinished()) {
            done = true;
            agent.setAttribute(Entity.EntityAttribute.CurrentActionPoints, 0);
            agent.setAttribute(Entity.EntityAttribute.CurrentMovePoints, 0);
        }
    }

    @Override
    public AIOption getClone() {
        Idle idle = new Idle();
        idle.cloneSet(this);
        return idle;
    }
}
