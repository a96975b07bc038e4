/*
 * Sets a weapon's loaded round count to its magazine size, optionally capped by a round count, and
 * can show a reload result window. The weapon is chosen at construction. The count is recorded on
 * start, act applies the reload once behind the completed flag, finish runs act, and reverse
 * restores the recorded count and clears the flag.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;

/**
 * Refills the magazine once, with at most the given rounds where a count is given. Reverse restores
 * the count read when the command started.
 */
public class ReloadWeaponCommand extends Command<Entity> {

    private int oldAmount;
    private boolean completed;
    /**
     * Fixed at construction: when no weapon is given, the actor's weapon at that moment is used,
     * so the actor must be non-null in that case.
     */
    private Weapon weapon;

    /**
     * When true, act opens the reload result window on the scene's EncounterUI.
     */
    private boolean showInfo;
    // At most this many rounds are loaded; -1 fills the magazine.
    private int rounds = -1;

    @SuppressWarnings("unchecked")
	public ReloadWeaponCommand(Entity actor) {
        // Uses the actor's current weapon and shows the result window.
        this(actor, null, true);
    }

    @SuppressWarnings("unchecked")
	public ReloadWeaponCommand(Entity actor, Weapon weapon, boolean showInfo) {

        this.setActor(actor);
        if (weapon == null) {
            this.weapon = actor.getWeapon();
        } else {
            this.weapon = weapon;
        }

        this.showInfo = showInfo;
        this.startedSignal.add(this::prepare);
    }

    public ReloadWeaponCommand(Entity actor, Weapon weapon, boolean showInfo, int rounds) {
        this(actor, weapon, showInfo);
        // Assigned after delegating, so the full-magazine default of -1 holds until this line.
        this.rounds = rounds;
    }

    @SuppressWarnings("rawtypes")
	private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        this.oldAmount = this.weapon.currentMag;
    }

    @Override
    protected void act(float deltaTime) {
        // We set the amount here
        if (this.completed) {
            return;
        }
        this.completed = true;
        // Read before the count is overwritten, since the round cap is measured from it.
        int loaded = this.weapon.currentMag;

        // With an actor, the magazine size comes from the actor's weapon attribute for this
        // weapon; otherwise it comes from the weapon's own item attribute.
        if (this.actor != null) {
            this.weapon.currentMag = this.actor.getWeaponAttribute(Weapon.WeaponAttribute.MagSize, this.weapon);
        } else {
            this.weapon.currentMag = this.weapon.getItemAttribute(Weapon.WeaponAttribute.MagSize);
        }
        if (this.rounds >= 0) {
            // Example: magazine 6, two rounds loaded, rounds 3 gives min(6, 5) = 5; rounds 0
            // leaves the count at 2.
            this.weapon.currentMag = Math.min(this.weapon.currentMag, loaded + this.rounds);
        }

        if (this.showInfo) {
            ((EncounterUI) PulpHero.context.scene.gameUI).addAttackResultWindow(this.actor, AttackResultWindow.DamageWindowType.Reload);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Runs act after super.finish so that a skipped command still reloads; if act already ran,
        // the flag makes this call a no-op.
        this.act(0f);
    }

    @Override
    public void reverse() {
        super.reverse();

        this.weapon.currentMag = this.oldAmount;
        this.completed = false;
    }

    @Override
    public boolean isFinished() {
        return this.completed;
    }

    public String toString() {
        return "RELOAD";
    }
}
