/*
 * Attacks a piece of cover using a sequence built when the command starts. The actor turns toward
 * the cover and spends one action point. A close-combat weapon then sidesteps toward the cover
 * with a BamCommand in the middle and updates sight. Any other weapon fires at the cover's tile
 * and uses one round of ammo. The cover's damage reaction is added last.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class SimpleCoverAttackCommand extends SequenceCommand<Entity> {
    public Cover target;
    public float damageModifier;

    public SimpleCoverAttackCommand(Entity actor, Cover target, float dmgModifier) {
        super(actor);
        this.target = target;
        this.damageModifier = dmgModifier;

        setActor(actor);
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);
        addCommand(new ChangeDirectionCommand(actor, newDirection));

        // An action point is spent whichever weapon type is used.
        addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -1));

        if (actor.getWeapon().weaponType == Weapon.WeaponType.CloseCombat) {
            int rotation = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);
            addCommand(new SidestepCommand(actor, rotation, true, new BamCommand(actor)));
        }
        else {
            // With null hits, every effect index of this shot reports a miss to the animation.
            addCommand(new ShootWeaponCommand(actor, target, null, AttackCommand.AttackCommandType.Default));
            addCommand(new ConsumeAmmoCommand(actor, 1));
        }

        float flankingModifier = 1f;

        // Projected damage is MinDamage times the modifiers, truncated toward zero when cast to
        // int. For example, MinDamage 7 with a damageModifier of 0.5 gives 3.5, which becomes 3.
        int projectedDamage = (int)(actor.getWeaponAttribute(Weapon.WeaponAttribute.MinDamage) * flankingModifier * damageModifier);
        addCommand(Queries.command.getCoverDamageReactionCommand(actor, target, projectedDamage));

        setActor(actor);
        setTimeLine(getTimeLine());
    }

    @Override
    public String toString() {
        return "ATT-SIM";
    }
}
