/*
 * Builds, when it starts, the steps for one entity using its active repair kit on a target. The
 * steps are: mark a neutral action, face the target if it is another entity, play the interact
 * animation, spend one item from the second slot, raise the target's current armor, show a repair
 * window, play a sound and return to idle. Unlike the medkit command it always consumes the item
 * and has no revive step.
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
import com.alrovel.pulp.gameplay.objects.Repairkit;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;

public class UseRepairkitCommand extends SequenceCommand<Entity> {

    public Entity target;

    public UseRepairkitCommand(Entity actor, Entity target) {
        super(actor);
        this.setActor(actor);
        this.target = target;
        // Registering prepare on the start signal means the repair amount is read when the command
        // begins, not when it is constructed.
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> signal, Command command) {
        // add action marker
        addCommand(new AddActionCommand(actor, Entity.ActionType.Neutral));

        actor.getActiveRepairkit();

        // Computed once and captured by the window lambda, so the armor change, the displayed
        // number and the ArmorRestored stat match; e.g. 30 adds 30 armor and shows 30.
        int repairAmount = actor.getRepairkitAttribute(Repairkit.RepairkitAttribute.RepairAmount);

        // turn towards the target if required
        if (target != actor) {
            int direction = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);
            addCommand(new ChangeDirectionCommand(actor, direction));
        }

        // play interact animation
        addCommand(new SyncAnimationCommand(actor, UnitAnimationName.Interact));

        addCommand(new ConsumeActiveAuxSlotCommand(actor));
        addCommand(new AdjustAttributeCommand(target, Entity.EntityAttribute.CurrentArmor, repairAmount));
        addCommand(new RunnableCommand(() -> {
            EncounterUI ui = ((EncounterUI) PulpHero.context.scene.gameUI);
            ui.addHealOrRepairResultWindow(target, AttackResultWindow.DamageWindowType.Repair, repairAmount);
        }));
        addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("items", "RepairkitUse")));

        // return to the idle animation
        addCommand(Queries.animations.getIdleAnimationCommand(actor));

        // adjust game stat progress (type 0 only)
        if (actor.type == 0)
            addCommand(new AdjustGameStatCommand(GameStatsType.ArmorRestored, repairAmount));


        setTimeLine(getTimeLine());
    }

    @Override
    public String toString() {
        return "USE-REPAIRKIT";
    }
}
