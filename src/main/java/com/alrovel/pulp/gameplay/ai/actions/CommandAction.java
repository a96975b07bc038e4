/*
 * Lets an AI agent order an ally to attack. select picks a random unit from the query for the
 * agent's party and entity type, and a reasoner built from the profile ranks that unit's
 * attackable targets. select then enqueues the unit's attack. Before the attack, the agent plays
 * an order sequence: an action marker, an info text, the order animation, a pause, its idle
 * animation, and a camera lock on the ally and its target. act finishes when the sequence ends, or
 * at once if nothing was enqueued.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.AIAction;
import com.alrovel.pulp.gameplay.ai.AIConsiderationSet;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.AIReasoner;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.LockCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.ReleaseCameraLockCommand;
import com.alrovel.pulp.gameplay.commands.entity.AddActionCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.commands.ui.AddInfoTextCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CommandAction extends AIAction {
    @JsonSerialize
    private String profile;
    private AIReasoner entityReasoner;

    /**
     * The commanded unit's attack, with the agent's order commands placed in front; null when
     * select enqueued nothing.
     */
    private SequenceCommand attackSequence;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        if (entityReasoner == null)
            setupReasoner();

        Array<Entity> alliedTargetsWithAttackableEnemies =
                new Array<>(Queries.simulation.getEntitiesThatHaveAttackableTargets(agent.party, agent.entityType, agent));

        if (alliedTargetsWithAttackableEnemies.size == 0)
            return;

        // The ally is drawn at random rather than scored, so the reasoner only chooses the target.
        Entity unitToCommand = alliedTargetsWithAttackableEnemies.get(PulpHero.volatileRandom.nextInt(alliedTargetsWithAttackableEnemies.size - 1));
        // These targets are the ones the commanded unit's own weapon can hit, not the agent's.
        Array<Entity> attackableTargets = Queries.entities.getAttackableTargets(unitToCommand, unitToCommand.getWeapon());

        entityReasoner.setOptionFromTargets(attackableTargets, AIOption.RankingMode.Min);
        // The reasoner scores the options with the agent as the thinking entity, even though the
        // commanded unit makes the attack.
        entityReasoner.think(aiContext, agent);

        AIOption<Entity> bestTarget = entityReasoner.getSelected();

        if (bestTarget != null) {
            Entity target = bestTarget.getTarget();

            // If the commanded unit cannot attack the chosen target directly, select gives up, and
            // act finishes the action on its next tick.
            if (!Queries.entities.canEntityAttackEntity(unitToCommand, target))
                return;
            attackSequence = Queries.command.queryAttackEntityCommand(unitToCommand, target, unitToCommand.getWeapon(), false).sequence;

            // The order sub-sequence belongs to the agent and is inserted in front. The think
            // delay is then prepended ahead of it, so the order is: delay, order steps, ally
            // attack, closing camera command.
            attackSequence.prependCommand(new SequenceCommand<>(agent,
                    new AddActionCommand(agent, Entity.ActionType.Neutral),
                    new AddInfoTextCommand(PulpHero.context.scene.gameUI, "ANGRIFF!!", agent, Color.WHITE),
                    new SyncAnimationCommand(agent, UnitAnimationName.Angriff),
                    new DelayCommand(0.5f),
                    Queries.animations.getIdleAnimationCommand(agent),
                    new LockCameraCommand(Queries.graphics.getCameraPanner(), unitToCommand, target),
                    new DelayCommand(0.2f)));
            attackSequence.prependCommand(new DelayCommand(AI.thinkTime));
            // Checks the agent's remaining actions, not the ally's, and locks the camera on the
            // agent again when two are left.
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
        if(attackSequence == null || attackSequence.isFinished())
            done = true;
    }

    @Override
    public AIOption getClone() {
        // The clone gets only profile; its reasoner is built when it is first selected.
        CommandAction action = new CommandAction();
        action.cloneSet(this);
        action.profile = profile;
        return action;
    }
}
