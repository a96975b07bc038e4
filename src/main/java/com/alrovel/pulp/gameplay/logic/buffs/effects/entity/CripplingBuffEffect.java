/*
 * Lowers an entity's Agility by a percentage while a buff is active and gives it back afterwards.
 * apply turns the percentage into whole points, stores them, and queues a camera pan, a
 * half-second pause and the reduction on the tactical simulation. cease and cancel queue the
 * matching increase from the stored value, so apply must run before them.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.MoveCameraToTileCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.logic.buffs.BuffEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CripplingBuffEffect implements BuffEffect<Entity> {

    private int amount;
    /**
     * Points actually removed, kept so cease restores exactly that amount even if Agility changed
     * meanwhile; stays 0 until apply runs.
     */
    private int absoluteAmount;

    public CripplingBuffEffect(int amount) {
        this.amount = amount;
    }

    @Override
    public void apply(Entity actor) {
        SequenceCommand sequenceCommand = new SequenceCommand<Entity>(actor);
        // E.g. amount 30 and Agility 17 give 17 * 0.3 = 5.1, rounded to 5 points.
        float percentage = amount / 100f;
        absoluteAmount = Math.round(actor.getAttribute(Entity.EntityAttribute.Agility) * percentage);

        sequenceCommand.addCommand(new MoveCameraToTileCommand(
                Queries.getTacticalSimulation().getGameScene().panner,
                actor.tileX, actor.tileY, 0.5f));
        sequenceCommand.addCommand(new DelayCommand(0.5f));
        sequenceCommand.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.Agility, -absoluteAmount));

        Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
    }

    @Override
    public void cease(Entity actor) {
        SequenceCommand sequenceCommand = new SequenceCommand<Entity>(actor);
        sequenceCommand.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.Agility, absoluteAmount));
        Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
    }

    @Override
    public void cancel(Entity actor) {
        // Cancelling undoes the reduction the same way as normal expiry.
        cease(actor);
    }
}
