/*
 * Carries out a bleed-type attack for an AI agent, with the same flow as a plain attack but no
 * sidesteps. select ranks the agent's attackable targets with a reasoner built from the profile's
 * consideration set. If the chosen target can be attacked directly, select enqueues an attack of
 * type Bleed, framed by a camera lock, a think delay and a closing camera command. When nothing is
 * enqueued the sequence stays null, and act treats that as finished.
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
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class BleedAction extends AIAction {

    @JsonSerialize
    private String profile;
    /**
     * Created on the first select from the profile and reused after that; reset does not clear it.
     */
    private AIReasoner entityReasoner;

    private SequenceCommand attackSequence;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        if (entityReasoner == null)
            setupReasoner();

        Array<Entity> attackableTargets = new Array<>(Queries.entities.getAttackableTargets(agent, agent.getWeapon()));

        // An empty list leaves attackSequence null, which act turns into done on the next tick.
        if (attackableTargets.size == 0)
            return;

        entityReasoner.setOptionFromTargets(attackableTargets, AIOption.RankingMode.Min);
        entityReasoner.think(aiContext, agent);

        AIOption<Entity> bestTarget = entityReasoner.getSelected();

        if (bestTarget != null) {
            Entity target = bestTarget.getTarget();

            if (Queries.entities.canEntityAttackEntity(agent, target)) {
                attackSequence = Queries.command.queryAttackEntityCommand(
                        agent, target, agent.getWeapon(), true, AttackCommand.AttackCommandType.Bleed).sequence;
            } else {
                // There is no sidestep fallback: if the best target cannot be attacked directly,
                // no sequence is made.
                return;
            }

            // The delay is prepended before the lock, so the sequence plays camera lock, delay,
            // bleed attack, then the closing camera command.
            attackSequence.prependCommand(new DelayCommand(AI.thinkTime));
            attackSequence.prependCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent, target));
            // If the agent can still take two actions, the camera locks on it again; with fewer
            // left, the lock is released.
            if (Queries.entities.canEntityDoNumberOfActions(agent, 2))
                attackSequence.addCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent));
            else
                attackSequence.addCommand(new ReleaseCameraLockCommand(Queries.graphics.getCameraPanner()));

            Queries.getTacticalSimulation().enqueueCommand(attackSequence);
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
        attackSequence = null;
        done = false;
        finishedForTurn = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        // A null sequence means select enqueued nothing, and the action finishes.
        if(attackSequence == null || attackSequence.isFinished())
            done = true;
    }

    @Override
    public AIOption getClone() {
        // Only profile is copied, so the clone builds its own reasoner when it is first selected.
        BleedAction action = new BleedAction();
        action.cloneSet(this);
        action.profile = profile;
        return action;
    }
}
