/*
 * Switches an entity's sneaking flag as an undoable command and redraws the walk-range highlight
 * in tile layer 0 after each change. The prior flag is captured when the command starts, act
 * applies the new flag once, finish forces that step, and reverse restores the captured flag. Both
 * act and reverse redraw the highlight.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ChangeSneakStateCommand extends Command<Entity> {

    private boolean oldState;
    public boolean newState;

    private boolean completed;

    public ChangeSneakStateCommand(Entity actor, boolean sneak) {
        setActor(actor);
        newState = sneak;
        startedSignal.add(this::prepare);
    }

    /**
     * Runs on start, so oldState is the flag as left by earlier commands, not its value at
     * construction.
     */
    private void prepare(Signal<Command<Entity>> signal, Command<Entity> command) {
        oldState = actor.sneaking;
    }

    @Override
    protected void act(float deltaTime) {
        // The guard also keeps finish() after act from setting the flag and redrawing the
        // highlight a second time.
        if(completed)
            return;
        completed = true;
        actor.sneaking = newState;

        // Refresh the walk range highlight for the new sneak state
        GameData.gameUI.clearHighlightedTilesLayer(0);
        // The highlight is added for the actor in layer 0 right after that layer is cleared.
        GameData.gameUI.addWalkRangeHighlight(actor, 0);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        // reverse always redraws the highlight, whether or not act ran.
        actor.sneaking = oldState;
        completed = false;

        // Refresh the walk range highlight for the restored sneak state
        GameData.gameUI.clearHighlightedTilesLayer(0);
        GameData.gameUI.addWalkRangeHighlight(actor, 0);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "CHG-SNEAK";
    }
}
