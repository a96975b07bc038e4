/*
 * Shows a line of prompt text over the agent when its option is selected. select looks up the
 * configured prompt group and picks a random entry from it. It wraps that entry in an info-text
 * command inside a sequence and enqueues the sequence on the tactical simulation. The multiplier
 * is always 1 and think does nothing, so this consideration only adds the prompt.
 */
package com.alrovel.pulp.gameplay.ai.considerations.helpers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIMultiplierConsideration;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.ui.AddInfoTextCommand;
import com.alrovel.pulp.gameplay.data.AIPrompts;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class PromptUtility implements AIMultiplierConsideration {
    /**
     * Name of the prompt group looked up in the shared prompt data; getClone copies it to the new
     * instance.
     */
    @JsonSerialize(name="prompt")
    public String aiPromptGroup;

    @Override
    public void select(AIJob aiContext) {
        SequenceCommand promptSequence = new SequenceCommand(null);
        AIPrompts.AIPromptGroup group = PulpHero.aiPrompts.getPromptGroup(aiPromptGroup);
        promptSequence.addCommand(new AddInfoTextCommand(PulpHero.context.scene.gameUI, group.getRandom(PulpHero.volatileRandom), aiContext.getAgent(), Color.WHITE));
        Queries.getTacticalSimulation().enqueueCommand(promptSequence);
    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public float getMultiplier() {
        return 1f;
    }

    @Override
    public void think(AIJob aiContext, Entity agent, Object target) {

    }

    @Override
    public AIConsideration getClone() {
        PromptUtility consideration = new PromptUtility();
        consideration.aiPromptGroup = aiPromptGroup;

        return consideration;
    }
}
