/*
 * Subtracts ammoAmount from the actor's weapon's currentMag in a single update and adds it back on
 * reverse. It marks itself finished the moment it acts, so it never spans more than one update.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class ConsumeAmmoCommand extends Command<Entity> {

    private boolean completed;

    public int ammoAmount;

    public ConsumeAmmoCommand(Entity actor, int ammoAmount) {
        this.ammoAmount = ammoAmount;

        setActor(actor);
    }

    @Override
    protected void act(float deltaTime) {
        completed = true;

        Weapon weapon = actor.getWeapon();
        weapon.currentMag -= ammoAmount;
    }

    @Override
    public void reverse() {
        super.reverse();

        completed = false;

        Weapon weapon = actor.getWeapon();

        weapon.currentMag += ammoAmount;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void finish() {
        super.finish();

        // Finishing early still applies the ammo change, by running act with zero elapsed time.
        act(0);
    }

    @Override
    public String toString() {
        return "CONS-AMMO";
    }
}
