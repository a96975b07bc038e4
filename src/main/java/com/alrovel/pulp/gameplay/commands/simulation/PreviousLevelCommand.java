/*
 * Holds the game's progress state as read when the command is created and otherwise only tracks
 * completion.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;

public class PreviousLevelCommand extends Command<TacticalSimulation> {

    private boolean completed;
    /**
     * Field initializers run before the constructor body, so this reads PulpHero.progress at
     * construction, not when act runs.
     */
    private final GameProgressState progressState = PulpHero.progress.getCurrentState();

    public PreviousLevelCommand(TacticalSimulation actor) {
        super(actor.getClass());
        this.setActor(actor);
    }

    @Override
    protected void act(float deltaTime) {
        // Act only sets the flag, so the command finishes on its first update.
        if (completed) return;
        completed = true;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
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
        return "PREVIOUS-LEVEL";
    }
}
