/*
 * Assembles a heal-and-revive action as a sequence of sub-commands, built when the command starts
 * rather than when it is constructed. On start, prepare reads the Revive balancing entry, turns
 * the actor toward a different target, plays the interact animation, applies the balancing health
 * amount to the target, shows a heal popup, plays a sound and returns the actor to idle. Game
 * stats are adjusted only for actors whose type is 0. Revive sub-commands are appended only if the
 * target is KO at the moment prepare runs.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;

public class ReviveAbilityCommand extends SequenceCommand<Entity> {
    public Entity target;

    public ReviveAbilityCommand(Entity actor, Entity target) {
        super(actor);

        setActor(actor);
        this.target = target;
        // Deferring to the started signal means the target's position and KO state are read when
        // the sequence begins, not when it is created.
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.Revive);
        int healthAmount = balancing.effectAmountOne;

        // Self-targeting skips the turn, since actor and target then sit on the same tile.
        if (target != actor) {
            int orientation = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);
            addCommand(new ChangeDirectionCommand(actor, orientation));
        }

        addCommand(new SyncAnimationCommand(actor, UnitAnimationName.Interact));
        // One healthAmount feeds the attribute, popup and stat, so with effectAmountOne of 30 the
        // popup shows 30 and HealthRestored grows by 30.
        addCommand(new SetAttributeCommand(target, Entity.EntityAttribute.CurrentHealth, healthAmount));

        addCommand(new RunnableCommand(()-> ((EncounterUI)PulpHero.context.scene.gameUI).addHealOrRepairResultWindow(target,
                AttackResultWindow.DamageWindowType.Heal, healthAmount)));

        addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("items", "MedkitUse")));
        addCommand(Queries.animations.getIdleAnimationCommand(actor));

        // Stat tracking is limited to actors with type 0.
        if (actor.type == 0) {
            addCommand(new AdjustGameStatCommand(GameStatsType.HealthRestored, healthAmount));
        }

        // Revive commands are queued after the idle animation, so they follow the heal steps in
        // the sequence.
        if (target.state == Entity.EntityState.KO) {
            addCommand(Queries.command.getReviveCommandsForEntity(target));

            if (actor.type == 0) {
                addCommand(new AdjustGameStatCommand(GameStatsType.RevivedCharacter, 1));
            }
        }

        // Reapplies the timeline once all commands have been added during start.
        setTimeLine(getTimeLine());
    }

    @Override
    public String toString() {
        return "REVIVE-ABI";
    }
}
