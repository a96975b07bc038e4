/*
 * Requests a level change by signalling a GameProgressEvent through the global event handler in
 * deferred mode. A callback fills in the event: current state Encounter, the change type given to
 * the constructor, and both generator names null.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.progress.events.GameProgressEvent;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;

public class NextLevelCommand extends Command<TacticalSimulation> {

    private boolean completed;
    private final ChangeLevelEvent.Type progressType;

    public NextLevelCommand(TacticalSimulation actor, ChangeLevelEvent.Type target) {
        super(actor.getClass());
        this.setActor(actor);
        this.progressType = target;
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        // The completed flag lets the signal go out only once per application, and finish reaches
        // it through act(0).
        PulpHero.events.signal(event -> {
            event.currentState = GameProgressState.Encounter;
            event.type = progressType;
            event.generatorName = null;
            event.coreGeneratorName = null;
        }, GameProgressEvent.class, EventHandler.SignalMode.DEFERRED);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        // Reverse only clears the completed flag, so a later act sends the event again. The event
        // already sent is not withdrawn.
        super.reverse();
        completed = false;
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "NEXT-LEVEL";
    }
}
