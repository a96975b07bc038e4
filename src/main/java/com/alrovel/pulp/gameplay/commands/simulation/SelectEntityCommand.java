/*
 * Sets a party's current entity as an undoable step. When the command starts, it records the
 * simulation's current unit. On its first call, act assigns the new entity and rebuilds sight
 * immediately. Reverse restores the recorded unit and queues the sight rebuild for the next frame.
 * The completed flag makes act a one-shot, and finish forces that single step.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class SelectEntityCommand extends Command<TacticalSimulation> {

    public Entity newEntity;
    /**
     * Captured by prepare rather than the constructor, so undo returns to whichever unit was
     * current when the command started.
     */
    private Entity previousEntity;
    public Party party;
    private boolean completed;

    public SelectEntityCommand(TacticalSimulation simulation, Party party, Entity newEntity) {
        this.newEntity = newEntity;
        this.party = party;
        this.setActor(simulation);

        startedSignal.add(this::prepare);
    }
    
    private void prepare(Signal<Command<TacticalSimulation>> command, Command sequence) {
        previousEntity = Queries.simulation.getCurrentUnit();
    }

    @Override
    protected void act(float delta) {
        // Stops the assignment and the sight rebuild from repeating on later ticks or after
        // finish.
        if (completed) return;
        
        completed = true;
        party.currentEntity = newEntity;
        Queries.simulation.queuePartyAndEntitySightRebuild(newEntity, party, SightManager.RebuildTiming.Now);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }
    
    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        party.currentEntity = previousEntity;
        Queries.simulation.queuePartyAndEntitySightRebuild(previousEntity, party, SightManager.RebuildTiming.NewFrame);
    }
    
    @Override
    public void finish() {
        super.finish();
        act(0);
    }
    
    @Override
    public String toString() { return "SEL-ENTITY"; }
}
