/*
 * Builds the animated command sequence for a percentage heal on one entity: pan the camera, pause,
 * raise CurrentHealth, play a sound, show a heal result window, update stats and revive if knocked
 * out. apply adds that sequence to the turn-begin sequence, and getEffectSequence can also be
 * called directly to enqueue it elsewhere. Nothing is undone when the buff ends.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.camera.MoveCameraToTileCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.logic.buffs.BuffEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;

public class HealingShotHealthEffect implements BuffEffect<Entity> {

    /**
     * Fraction of the Health attribute to restore, used as given without dividing by 100.
     */
    private float percentage;
    private int effectiveAmount;

    public HealingShotHealthEffect(float percentage) {
        this.percentage = percentage;
    }

    @Override
    public void apply(Entity actor) {
        Queries.getTacticalSimulation().addToTurnBeginSequence(getEffectSequence(actor));
    }

    public SequenceCommand getEffectSequence(Entity actor) {
        // E.g. Health 40 and percentage 0.25 give 10; computed when the sequence is built, not
        // when it runs.
        effectiveAmount = Math.round(
                actor.getAttribute(Entity.EntityAttribute.Health) * percentage);
        SequenceCommand sequenceCommand = new SequenceCommand<Entity>(null);

        // The amount is booked on the deposit immediately, while the CurrentHealth change itself
        // happens only when the queued sequence executes.
        actor.attributeDeposit.bookAttribute(Entity.EntityAttribute.CurrentHealth, effectiveAmount);

        sequenceCommand.addCommand(new MoveCameraToTileCommand(
                Queries.getTacticalSimulation().getGameScene().panner,
                actor.tileX, actor.tileY, 0.5f));
        sequenceCommand.addCommand(new DelayCommand(0.5f));
        sequenceCommand.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentHealth, effectiveAmount));
        sequenceCommand.addCommand(new PlaySoundCommand(
                PulpHero.sounds.getSound("special", "HealingShotEffect")));
        sequenceCommand.addCommand(new RunnableCommand(() -> {
            ((EncounterUI) PulpHero.context.scene.gameUI).addHealOrRepairResultWindow(actor, AttackResultWindow.DamageWindowType.Heal, effectiveAmount);
        }));

        // Healing and revives only count towards the stats for entities of type 0
        if (actor.type == 0) {
            sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.HealthRestored, effectiveAmount));
        }

        // The KO check uses the state at build time, so revive commands are added only if the
        // entity is already down when the sequence is created.
        if (actor.state == Entity.EntityState.KO) {
            sequenceCommand.addCommand(Queries.command.getReviveCommandsForEntity(actor));
            if (actor.type == 0) {
                sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.RevivedCharacter, 1));
            }
        }

        // Final one-second pause after the heal and any revive.
        sequenceCommand.addCommand(new DelayCommand(1));

        return sequenceCommand;
    }

    @Override
    public void cease(Entity actor) { }

    @Override
    public void cancel(Entity actor) { }
}
