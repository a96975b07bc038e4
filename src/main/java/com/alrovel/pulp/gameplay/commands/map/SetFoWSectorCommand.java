/*
 * Covers or uncovers one fog-of-war sector of the map, once per run.
 */
package com.alrovel.pulp.gameplay.commands.map;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.map.Map;

public class SetFoWSectorCommand extends Command<Map> {
    private boolean completed;
    private int sectorId;
    private boolean uncover;

    public SetFoWSectorCommand(Map map, int sectorId, boolean uncover) {
        this.setActor(map);
        this.sectorId = sectorId;
        this.uncover = uncover;
    }

    @Override
    protected void act(float delta) {
        if (completed)
            return;
        // Set before the call so later act calls, including the one from finish, do nothing.
        completed = true;
        actor.getFogOfWarLayer().setSectorUncovered(sectorId, uncover);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        // Undo writes the opposite of uncover rather than a saved prior state: a command that
        // uncovered the sector leaves it covered after reverse, even if it was uncovered before.
        actor.getFogOfWarLayer().setSectorUncovered(sectorId, !uncover);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "SET-FOW";
    }
}
