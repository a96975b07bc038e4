/*
 * Chooses one suppressable target for the agent and queues a suppress sequence against it,
 * preceded by the think delay. Candidates come from the entity queries. A reasoner, built lazily
 * from the profile's consideration set, ranks them in Min mode and picks one. With no candidates
 * or no selection nothing is queued, and act finishes on its next call because the sequence is
 * still null.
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
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SuppressAction extends AIAction {

    /**
     * Name of the consideration set looked up in the scene's AI on first select; copied by
     * getClone.
     */
    @JsonSerialize
    private String profile;

    /**
     * Created once and kept across reset and deselect.
     */
    private AIReasoner entityReasoner;

    private SequenceCommand suppressSequence;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        if (entityReasoner == null) {
            setupReasoner();
        }

        Array<Entity> entities = Queries.entities.getSuppressableTargets(agent);

        // An empty candidate list skips the reasoner entirely, leaving suppressSequence null.
        if (entities.size != 0) {
            entityReasoner.setOptionFromTargets(entities, AIOption.RankingMode.Min);
            entityReasoner.think(aiContext, agent);
            AIOption<Entity> selected = entityReasoner.getSelected();
            if (selected != null) {
                suppressSequence = Queries.command.querySuppressEntityCommand(agent, selected.getTarget()).sequence;

                // Only the think delay is put in front; this sequence adds no camera lock or
                // release.
                suppressSequence.prependCommand(new DelayCommand(AI.thinkTime));

                Queries.getTacticalSimulation().enqueueCommand(suppressSequence);
            }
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
        suppressSequence = null;
        done = false;
        finishedForTurn = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        // A null sequence means nothing was queued in select, so the action ends rather than
        // waiting.
        if (suppressSequence == null || suppressSequence.isFinished()) {
            done = true;
        }
    }

    @Override
    public AIOption getClone() {
        SuppressAction action = new SuppressAction();
        action.cloneSet(this);
        // The reasoner is not copied; the clone builds its own from profile on first select.
        action.profile = profile;
        return action;
    }

}
