/*
 * Throws the actor's active grenade at a target tile, using a sequence built when the command
 * starts. The actor first turns toward the tile unless its directions are fixed. For a spore
 * grenade, an entity on the target tile gets an evade roll. The projectile, the throw sound and
 * the throw animation then run in parallel. After that come the action-point cost, the recorded
 * attack action, a return to idle, optional use of the item, and finally the damage reaction at
 * the target.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.inventory.ConsumeActiveAuxSlotCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.AttackRoll;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ThrowGrenadeCommand extends SequenceCommand<Entity> {
    public int targetX;
    public int targetY;

    /**
     * When false, the grenade stays in the active auxiliary slot after the throw.
     */
    private boolean consumeItem;
    private Grenade grenade;

    public ThrowGrenadeCommand(Entity actor, int targetX, int targetY, boolean consumeItem) {
        super(actor);
        this.targetX = targetX;
        this.targetY = targetY;
        this.consumeItem = consumeItem;

        setActor(actor);
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        // The grenade is read on start rather than in the constructor, so it is whichever grenade
        // is active when the throw begins.
        grenade = actor.getActiveGrenade();

        if (!actor.fixedDirections)
            addCommand(new ChangeDirectionCommand(actor, Queries.tiles.getTileDirection(actor.tileX, actor.tileY, targetX, targetY)));

        // Every throw counts as a hit unless it is a spore grenade and the roll on an entity at
        // the target tile says otherwise. An empty target tile keeps Hit.
        AttackRoll.AttackStatus attackStatus = AttackRoll.AttackStatus.Hit;
        if (grenade.grenadeType == Grenade.GrenadeType.Spores) {
            Entity entityAtTarget = Queries.simulation.getEntityAtTile(targetX, targetY);
            if (entityAtTarget != null)
                attackStatus = Queries.simulation.determineEvadeSuccess(entityAtTarget, 7f);
        }

        // The projectile is told whether the target evaded. Sound and animation run alongside it,
        // so the steps that follow wait for all three to finish.
        addCommand(new ParallelCommand<>(actor,
            new SequenceCommand(actor,
                new GrenadeProjectileCommand(actor, targetX, targetY, grenade, attackStatus == AttackRoll.AttackStatus.Evade)
            ),
            new SequenceCommand(actor,
                new PlaySoundCommand(PulpHero.sounds.getSound(grenade.soundSetId, "GrenadeThrow"))
            ),
                new SyncAnimationCommand(actor, UnitAnimationName.StandThrow)));

        addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -1));
        addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        addCommand(Queries.animations.getIdleAnimationCommand(actor));

        if (consumeItem)
            addCommand(new ConsumeActiveAuxSlotCommand(actor));

        // The damage reaction is added last, after the action-point cost and the use of the item.
        addCommand(Queries.command.getGrenadeDamageReaction(actor, grenade, targetX, targetY, true));

        setTimeLine(getTimeLine());
    }


    @Override
    public String toString() {
        return "THROW-GRENADE";
    }
}
