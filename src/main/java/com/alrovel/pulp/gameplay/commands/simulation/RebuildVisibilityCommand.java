/*
 * Queues sight rebuilds with the given timing, one for the current unit and one for all parties,
 * both through the shared simulation queries rather than the actor. Act and reverse queue the same
 * two rebuilds. Reverse therefore requests a fresh rebuild rather than restoring any saved
 * visibility.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.queries.Queries;

public class RebuildVisibilityCommand extends Command<TacticalSimulation> {

    private boolean completed;
    private SightManager.RebuildTiming timing;

    public RebuildVisibilityCommand(TacticalSimulation simulation, SightManager.RebuildTiming timing) {
        this.setActor(simulation);
        this.timing = timing;
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        // The current unit is looked up when act runs, so act and reverse may rebuild different
        // units if the current unit changed in between.
        Queries.simulation.queueEntitySightRebuild(Queries.simulation.getCurrentUnit(), timing);
        Queries.simulation.queueAllPartiesSightRebuild(timing);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;

        Queries.simulation.queueEntitySightRebuild(Queries.simulation.getCurrentUnit(), timing);
        Queries.simulation.queueAllPartiesSightRebuild(timing);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    public SightManager.RebuildTiming getTiming() {
        return timing;
    }

    @Override
    public String toString() {
        return "REBUILD-VIS";
    }
}
