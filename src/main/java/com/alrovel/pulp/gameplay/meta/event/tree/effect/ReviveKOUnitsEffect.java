/*
 * Revives an entity during an event only when it is currently KO, by queuing revive commands on
 * the exploration simulation rather than changing its state directly.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.i18n.I18NGroup;

public class ReviveKOUnitsEffect implements EventAttributeChange {

    @Override
    public void apply(Entity target) {
        // Entities in any other state are skipped without error.
        if(target.state == Entity.EntityState.KO) {

            SequenceCommand sequenceCommand = Queries.command.getExplorationReviveCommandsForEntity(target);
            // The UI refresh is added after the revive commands in the same sequence, so the KO
            // counter and exploration bar refresh as part of that queued sequence.
            sequenceCommand.addCommand(new RunnableCommand(() -> {
                PulpHero.context.explorationScene.explorationUI.refreshKOCounter();
                PulpHero.context.explorationScene.explorationUI.refreshExplorationbar();
            }));

            Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);

        }
    }

    @Override
    public boolean canApply() {
        return true;
    }

    @Override
    public String getDescription() {
        return I18NGroup.GameUI.localize("EventEffect_UnitRevived");
    }

    @Override
    public EventEffect.EventEffectType getEffectType() { return EventEffect.EventEffectType.Entity; }
}
