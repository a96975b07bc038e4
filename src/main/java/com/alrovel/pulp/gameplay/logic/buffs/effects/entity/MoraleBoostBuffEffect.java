/*
 * Raises an entity's Agility by a fixed amount with a short on-screen cue, and lowers it by the
 * same amount when the buff ends or is cancelled. Each change is wrapped in a sequence command and
 * enqueued on the tactical simulation rather than applied directly, so it takes effect when the
 * simulation processes its queue.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.badlogic.gdx.graphics.Color;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.MoveCameraToTileCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.ui.AddInfoTextCommand;
import com.alrovel.pulp.gameplay.logic.buffs.BuffEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MoraleBoostBuffEffect implements BuffEffect<Entity> {
    /**
     * Signed Agility delta: apply adds it and cease subtracts it, so with amount 3 the two calls
     * net to zero.
     */
    private int amount;
    public MoraleBoostBuffEffect(int amount) {
        this.amount = amount;
    }
    @Override
    public void apply(Entity entity) {
        SequenceCommand sequenceCommand = new SequenceCommand<>(entity);
        sequenceCommand.addCommand(new MoveCameraToTileCommand(Queries.getTacticalSimulation().getGameScene().panner, entity.tileX,
            entity.tileY, 0.5f));
        // Same 0.5 value as the camera pan, placed between the pan and the info text in the
        // sequence.
        sequenceCommand.addCommand(new DelayCommand(0.5f));
        sequenceCommand.addCommand(new AddInfoTextCommand(PulpHero.context.scene.gameUI, "YEA!!", entity, Color.WHITE));
        sequenceCommand.addCommand(new AdjustAttributeCommand(entity, Entity.EntityAttribute.Agility, amount));
        Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
    }

    @Override
    public void cease(Entity entity) {
        SequenceCommand sequenceCommand = new SequenceCommand<>(entity);
        // Removal reverts only the stat change, with no camera move, delay or info text.
        sequenceCommand.addCommand(new AdjustAttributeCommand(entity, Entity.EntityAttribute.Agility, -amount));
        Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
    }

    @Override
    public void cancel(Entity entity) {
        cease(entity);
    }
}
