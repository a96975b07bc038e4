/*
 * Makes an AI agent use a medkit on itself or on a living ally next to it. select lists the
 * agent's alive neighbouring allies, adds the agent to that list, and lets a reasoner built from
 * the profile's consideration set choose one. It then enqueues a UseMedkitCommand framed by a
 * camera lock, a think delay and a closing camera command. act marks the action done when that
 * sequence finishes, and deselect clears the state.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.AIAction;
import com.alrovel.pulp.gameplay.ai.AIConsiderationSet;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.AIReasoner;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.LockCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.ReleaseCameraLockCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.entity.UseMedkitCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class HealAction extends AIAction {
    @JsonSerialize
    private String profile;
    /**
     * Created on the first select and kept through reset.
     */
    private AIReasoner entityReasoner;

    private SequenceCommand healSequence;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        if (entityReasoner == null)
            setupReasoner();

        // The agent is added to the queried allies so it competes with them as a heal target.
        Array<Entity> alliesSelf = Queries.entities.getAliveNeighbouringAllies(agent);
        alliesSelf.add(agent);

        if (alliesSelf.size == 0)
            return;

        // Each candidate is ranked under Min mode, and the reasoner's selection decides who
        // receives the medkit.
        entityReasoner.setOptionFromTargets(alliesSelf, AIOption.RankingMode.Min);
        entityReasoner.think(aiContext, agent);

        AIOption<Entity> bestTarget = entityReasoner.getSelected();

        if (bestTarget != null) {
            Entity target = bestTarget.getTarget();

            // This sequence is built here with a null owner rather than taken from a command
            // query.
            healSequence = new SequenceCommand(null);
            healSequence.addCommand(new UseMedkitCommand(agent, target, false));

            // The delay is prepended before the lock, so the sequence plays camera lock, delay,
            // medkit use, then the closing camera command.
            healSequence.prependCommand(new DelayCommand(AI.thinkTime));
            healSequence.prependCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent, target));
            // If the agent has two actions left, the camera locks on it again; otherwise the lock
            // is released.
            if (Queries.entities.canEntityDoNumberOfActions(agent, 2))
                healSequence.addCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent));
            else
                healSequence.addCommand(new ReleaseCameraLockCommand(Queries.graphics.getCameraPanner()));

            Queries.getTacticalSimulation().enqueueCommand(healSequence);
        }
    }

    private void setupReasoner() {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        AIConsiderationSet set = scene.ai.getConsiderationSet(profile);
        entityReasoner = new AIReasoner<Entity>(set.considerations);
    }

    @Override
    public void deselect(AIJob aiContext) {
        super.deselect(aiContext);
        reset();
    }

    @Override
    public void reset() {
        healSequence = null;
        done = false;
        finishedForTurn = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        // healSequence is set only when the reasoner returned a selection, so act expects select
        // to have found a target.
        if(healSequence.isFinished())
            done = true;
    }

    @Override
    public AIOption getClone() {
        HealAction action = new HealAction();
        action.cloneSet(this);
        // Only profile carries over to the clone; the reasoner and sequence are rebuilt.
        action.profile = profile;
        return action;
    }
}
