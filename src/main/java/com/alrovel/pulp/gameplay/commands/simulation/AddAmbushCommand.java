/*
 * Places an ambush for a source entity in the tactical simulation's ambush manager and removes it
 * again on reverse. The ambush is built at act time, marked visible, and filled with the entities
 * that the entity queries report as contained in it.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.EntityQueries;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AddAmbushCommand extends Command<TacticalSimulation> {

    private boolean completed;

    private Ambush ambush;

    public Entity source;
    public EntityQueries.AngleRange angleRange;
    public Ambush.AmbushType type;

    public AddAmbushCommand(TacticalSimulation actor, Entity source, EntityQueries.AngleRange angleRange) {
        // The three-argument form sets the ambush type to Ambush.
        this(actor, source, angleRange, Ambush.AmbushType.Ambush);
    }

    public AddAmbushCommand(TacticalSimulation actor, Entity source, EntityQueries.AngleRange angleRange, Ambush.AmbushType type) {
        this.setActor(actor);
        this.type = type;
        this.source = source;
        // Close combat weapons get no angle range: the stored range is null whatever was passed,
        // and that null goes to the Ambush constructor.
        if (source.getWeapon().weaponType == Weapon.WeaponType.CloseCombat) {
            this.angleRange = null;
        } else {
            this.angleRange = angleRange;
        }
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        ambush = new Ambush(angleRange, source, type);
        ambush.visible = true;
        // Containment is computed once, when act runs, and is not recomputed while the ambush
        // stays registered.
        ambush.containedEntities.addAll(Queries.entities.getContainedEntitiesInAmbush(ambush));

        actor.ambushManager.addAmbush(ambush);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;

        actor.ambushManager.removeAmbush(ambush);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "ADD-AMBUSH";
    }
}
