/*
 * Sets one global variable on a PScriptParser once and can undo it. When the command's started
 * signal fires, the variable's current non-null value is saved. Act writes the new value, and
 * reverse either restores the saved value or clears the variable when nothing was saved.
 */
package com.alrovel.pulp.gameplay.commands.scripting;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.pscript.PScriptParser;

public class SetGlobalVariableCommand extends Command<PScriptParser> {

    private boolean completed;
    private Object previousState;

    private String varId;
    private Object newValue;

    public SetGlobalVariableCommand(PScriptParser actor, String varId, Object newValue) {
        this.setActor(actor);
        this.varId = varId;
        this.newValue = newValue;

        // A null current value leaves previousState as it was, so reverse then clears the variable
        // instead of writing null back.
        this.startedSignal.add(((signal, object) -> {
            if (actor.getGlobalVariable(varId) != null) {
                this.previousState = actor.getGlobalVariable(varId);
            }
        }));
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        actor.setGlobalVariable(varId, newValue);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;

        if (previousState == null) {
            actor.clearGlobalVariable(varId);
        } else {
            actor.setGlobalVariable(varId, previousState);
        }
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "SET-VAR";
    }
}
