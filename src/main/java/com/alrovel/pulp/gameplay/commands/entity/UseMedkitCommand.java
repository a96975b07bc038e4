/*
 * Builds, when it starts, the steps for one entity using its active medkit on a target, which may
 * be itself. The steps are: mark a neutral action, face the target, play the interact animation,
 * optionally spend the item, and raise the target's current health. After that it shows a heal
 * window, plays a sound, returns to idle, records stats and revives a knocked-out target.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.inventory.ConsumeActiveAuxSlotCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;

public class UseMedkitCommand extends SequenceCommand<Entity> {

    public Entity target;
    /**
     * When false, the medkit stays in the slot; the heal and every other step still run.
     */
    private boolean consumeItem;

    public UseMedkitCommand(Entity actor, Entity target, boolean consumeItem) {
        super(actor);
        this.setActor(actor);
        this.target = target;
        this.consumeItem = consumeItem;
        // The steps are built on start rather than here, so the medkit, heal amount and target
        // state are those at the moment the command begins.
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> signal, Command command) {
        // add action marker
        addCommand(new AddActionCommand(actor, Entity.ActionType.Neutral));

        Medkit medkit = actor.getActiveMedkit();

        // Read once and captured by the window lambda, so the health change, the shown number and
        // the stat agree; e.g. 25 adds 25 current health, shows 25 and, for a type 0 actor, adds
        // 25 to HealthRestored.
        int healAmount = actor.getMedkitAttribute(Medkit.MedkitAttribute.HealthAmount, medkit);

        // turn towards the target if required
        if (target != actor) {
            int direction = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);
            addCommand(new ChangeDirectionCommand(actor, direction));
        }

        // play interact animation
        addCommand(new SyncAnimationCommand(actor, UnitAnimationName.Interact));

        if (consumeItem)
            addCommand(new ConsumeActiveAuxSlotCommand(actor));

        addCommand(new AdjustAttributeCommand(target, Entity.EntityAttribute.CurrentHealth, healAmount));
        addCommand(new RunnableCommand(() -> {
            EncounterUI ui = ((EncounterUI) PulpHero.context.scene.gameUI);
            ui.addHealOrRepairResultWindow(target, AttackResultWindow.DamageWindowType.Heal, healAmount);
        }));
        addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("items", "MedkitUse")));

        // return to the idle animation
        addCommand(Queries.animations.getIdleAnimationCommand(actor));

        // adjust game stat progress (type 0 only)
        if (actor.type == 0)
            addCommand(new AdjustGameStatCommand(GameStatsType.HealthRestored, healAmount));

        // The state is read in prepare, before the queued health change has run, so a target that
        // is KO at start gets the revive steps even though the heal comes first in the sequence.
        if (target.state == Entity.EntityState.KO) {
            addCommand(Queries.command.getReviveCommandsForEntity(target));
            if (actor.type == 0)
                addCommand(new AdjustGameStatCommand(GameStatsType.RevivedCharacter, 1));
        }

        setTimeLine(getTimeLine());
    }

    @Override
    public String toString() {
        return "USE-MEDKIT";
    }
}
