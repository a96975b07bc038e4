/*
 * Picks and carries out one attack for an AI agent. select collects the targets the agent's weapon
 * can hit, plus sidestep targets when allowSidesteps is set. A reasoner built from the profile's
 * consideration set ranks these targets, and select enqueues a direct or sidestep attack on the
 * best one. The sequence starts with a camera lock and a think delay. It ends by locking the
 * camera on the agent again if it still has two actions, or releasing the camera if not. act marks
 * the action done when the sequence finishes, and deselect clears the state for each selection.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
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
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AttackAction extends AIAction {

    /**
     * Name of the consideration set that setupReasoner looks up; getClone copies it.
     */
    @JsonSerialize
    private String profile;
    /**
     * When true, targets that can only be reached by a sidestep join the candidates and get a
     * sidestep attack instead of a direct one.
     */
    @JsonSerialize
    private boolean allowSidesteps = false;
    /**
     * Built on the first select and kept through reset, so each instance looks up its profile only
     * once.
     */
    private AIReasoner entityReasoner;

    private SequenceCommand attackSequence;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        if (entityReasoner == null)
            setupReasoner();

        // A fresh Array is built here, so the addAll below grows this copy and not the array the
        // query returned.
        Array<Entity> attackableTargets = new Array<>(Queries.entities.getAttackableTargets(agent, agent.getWeapon()));

        if (allowSidesteps)
            attackableTargets.addAll(Queries.entities.getSidestepableTargets(agent));

        // With no candidates select returns without a sequence, so act later finds attackSequence
        // null, logs an error and finishes.
        if (attackableTargets.size == 0)
            return;

        // Every candidate becomes an option under Min ranking; think scores the options for the
        // agent, and getSelected gives the chosen one or null.
        entityReasoner.setOptionFromTargets(attackableTargets, AIOption.RankingMode.Min);
        entityReasoner.think(aiContext, agent);

        AIOption<Entity> bestTarget = entityReasoner.getSelected();

        if (bestTarget != null) {
            Entity target = bestTarget.getTarget();

            // A direct attack is always tried first; a sidestep attack is used only when a direct
            // one is not possible and sidesteps are allowed.
            if (Queries.entities.canEntityAttackEntity(agent, target)) {
                attackSequence = Queries.command.queryAttackEntityCommand(
                        agent, target, agent.getWeapon(), true).sequence;
            } else if (allowSidesteps) {
                IntVector2 sidestep = Queries.entities.getSidestepForTarget(agent, target);
                attackSequence = Queries.command.querySidestepAttackTargetCommand(
                        agent, target, sidestep.x, sidestep.y).sequence;
            }

            // The delay is prepended first and the lock after it, so the sequence plays camera
            // lock, delay, then the attack.
            attackSequence.prependCommand(new DelayCommand(AI.thinkTime));
            attackSequence.prependCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent, target));
            // Checks whether the agent can still take two actions. If so, the camera stays on the
            // agent for its next move; if not, the lock is released.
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
        // Reached when select found no candidate or no selected option; the action still finishes
        // instead of waiting on a sequence that does not exist.
        if (attackSequence == null) {
            done = true;
            PulpHero.log.error("An Attack was finished without a proper sequence. BUG!!!");
        } else if(attackSequence.isFinished())
            done = true;
    }

    @Override
    public AIOption getClone() {
        // Only profile and allowSidesteps are copied, so the clone builds its own reasoner on its
        // first select.
        AttackAction action = new AttackAction();
        action.cloneSet(this);
        action.profile = profile;
        action.allowSidesteps = allowSidesteps;
        return action;
    }
}
