/*
 * Removes every buff the buff manager finds for a target entity and puts them back on reverse.
 * Each removed buff is kept in a backup list. Reverse re-adds each one under the turn it reports
 * through getTurn, then empties the backup.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class InvalidateBuffsCommand extends Command<TacticalSimulation>{

    private boolean completed;
    private Entity target;
    private Array<Buff<Entity>> backup = new Array<>();

    public InvalidateBuffsCommand(TacticalSimulation simulation, Entity target) {
        this.target = target;
        this.setActor(simulation);
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        Array<Buff<Entity>> buffs = actor.buffManager.findBuffsForObject(target);

        for (Buff buff : buffs) {
            backup.add(buff);
            // Removal is keyed by the buff's own turn, and reverse re-adds it with the same key,
            // so a buff returns under the turn it was removed from.
            actor.buffManager.remove(buff.getTurn(), buff);
        }
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;

        for (Buff buff : backup) {
            actor.buffManager.add(buff.getTurn(), buff);
        }
        backup.clear();
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "INV-AIMTAG";
    }
}
