/*
 * Builds, when it starts, a sequence for a volley of shots at one target. The actor faces the
 * target and can spend an action point; then numberOfShots shot tracks run in parallel, each
 * delayed by its index times shotDelay and each using one round. Damage is rolled once in prepare,
 * shown right away as an info text, and queued as health and armor adjustments. If the projected
 * health reaches zero, a death step is added and the party's selection may be cleared. The target
 * also turns to face the shooter, its ambushes are invalidated, and the shooter is stored in its
 * Attackers memory until end of turn.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.graphics.Color;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateAmbushesCommand;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.damage.DamageType;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.InfoText;

public class MultiShotAttackCommand  extends SequenceCommand<Entity> {
    /**
     * The entity that receives the damage, turns, and records the shooter.
     */
    public Entity target;
    /**
     * Passed as the last argument to calculateDamage for the single volley roll.
     */
    public float damageModifier = 1;

    /**
     * When true, the sequence includes a one-point CurrentActionPoints deduction.
     */
    public boolean consumeAP = true;

    public int numberOfShots;
    /**
     * Gap between shot starts, in the same time units as DelayCommand.
     */
    public float shotDelay;

    @SuppressWarnings("unchecked")
	public MultiShotAttackCommand(Entity actor, Entity target, float damageModifier, boolean consumeAP, int numberOfShots, float shotDelay) {
        super(actor);
        this.consumeAP = consumeAP;
        this.target = target;
        this.damageModifier = damageModifier;
        this.numberOfShots = numberOfShots;
        this.shotDelay = shotDelay;

        this.setActor(actor);
        this.startedSignal.add(this::prepare);
    }

    @SuppressWarnings("unchecked")
    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {

        // Turns the actor toward the target tile before anything else in the sequence.
        this.addCommand(new ChangeDirectionCommand(this.actor, Queries.tiles.getTileDirection(this.actor.tileX, this.actor.tileY, this.target.tileX, this.target.tileY)));

        if (this.consumeAP) {
            this.addCommand(new AdjustAttributeCommand(this.actor, Entity.EntityAttribute.CurrentActionPoints, -1));
        }

        ParallelCommand<Entity> middleCommand = new ParallelCommand<>(this.actor);

        // Each shot gets its own sequence started by a delay of i times shotDelay: with shotDelay
        // 0.2 and three shots, they begin at 0, 0.2 and 0.4. Together they run inside one parallel
        // command, so the last shot sets when the next steps begin.
        for (int i=0;i<this.numberOfShots;i++) {
            SequenceCommand<Entity> cmd = new SequenceCommand<>(this.actor);
            cmd.addCommand(new DelayCommand(i * this.shotDelay));
            cmd.addCommand(new ConsumeAmmoCommand(this.actor, 1));
            cmd.addCommand(new ShootWeaponCommand(this.actor, this.target, null, AttackCommand.AttackCommandType.Default));

            middleCommand.addCommand(cmd);
        }

        this.addCommand(middleCommand);

        // Determine how much health/armor damage is done
        Weapon weapon = this.actor.getWeapon();
        // A single roll covers the whole volley, with the stored damage modifier.
        DamageType damageType = weapon.getCurrentDamageTypes().get();
        // calculateDamage stores its result on this damage type object, which is then read through
        // getHealthDamage and getArmorDamage.
        damageType.calculateDamage(
                this.actor.getWeaponAttribute(Weapon.WeaponAttribute.MinDamage),
                this.actor.getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage),
                this.actor.getWeaponAttribute(Weapon.WeaponAttribute.MinCritDamage),
                this.actor.getWeaponAttribute(Weapon.WeaponAttribute.MaxCritDamage),
                this.actor.getWeaponAttribute(Weapon.WeaponAttribute.CritChance),
                this.target,
                this.actor,
                this.damageModifier
        );

        int projectedHealthDamage = damageType.getHealthDamage();
        int projectedArmorDamage = damageType.getArmorDamage();

        // The rolled values are applied as negative adjustments, so health and armor drop only
        // when these steps run, after the shots.
        this.addCommand(new AdjustAttributeCommand(this.target, Entity.EntityAttribute.CurrentHealth, -projectedHealthDamage));
        this.addCommand(new AdjustAttributeCommand(this.target, Entity.EntityAttribute.CurrentArmor, -projectedArmorDamage));

        // Direction is taken from the target to the actor, so the target ends up facing the
        // shooter.
        int newDirection = Queries.tiles.getTileDirection(this.target.tileX, this.target.tileY, this.actor.tileX, this.actor.tileY);
        this.addCommand(new ChangeDirectionCommand(this.target, newDirection));

        // Damage Info
        GameData.gameUI.addInfoText(new InfoText("-"+projectedArmorDamage + " AR / -" + projectedHealthDamage + " HP", 5f, this.target.x - 20, this.target.y + 45, Color.BLACK));
        // Death is decided from the target's health now against the projected damage: health 5 and
        // damage 5 give 0, which adds the DieCommand.
        if (this.target.getAttribute(Entity.EntityAttribute.CurrentHealth) - projectedHealthDamage <= 0) {
            // He's dead
            this.addCommand(new DieCommand(this.target, true));
            // If the dying target is its party's selected entity, a step is added that sets the
            // party's selection to null.
            if (this.target == this.target.party.currentEntity) {
                this.addCommand(new SelectEntityCommand(GameData.simulation, this.target.party, null));
            }
        }

        // Invalidate ambushes
        this.addCommand(new InvalidateAmbushesCommand(Queries.getTacticalSimulation(), this.target, InvalidateAmbushesCommand.InvalidateAmbushesMode.OwnedBy));

        // Add attackers:
        this.target.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, this.actor, Memory.MemoryExpiry.EndOfTurn);

        // Set again once all the volley steps have been added.
        this.setTimeLine(this.getTimeLine());

    }

    public String toString() {
        return "ATT-MULTI";
    }
}
