/*
 * Starts the script stored in an object's script attribute by parsing it into a command sequence
 * and handing that to the tactical simulation's queue. The command itself completes on its first
 * step. The parsed script then runs as a separate queued command, not as a child of this one.
 */
package com.alrovel.pulp.gameplay.commands.objects;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.ScriptAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;

public class RunScriptCommand extends Command<InteractiveGameObject> {

    private boolean completed;
    /**
     * Deliberately left untouched by reverse, so replaying after a reverse marks completion
     * without parsing or enqueueing the script again.
     */
    private boolean commandHasBeenAdded = false;

    public RunScriptCommand(InteractiveGameObject actor) {
        setActor(actor);
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) { return; }

        //create a script command, in the very beginning, and add it to the simulation
        completed = true;

        if(!commandHasBeenAdded) {
            ScriptAttribute scriptAttribute = actor.getContainer().getAttribute(ScriptAttribute.class);
            // Assumes the actor carries a script attribute; the parsed sequence is built with this
            // actor as its owner.
            SequenceCommand scriptCommand = Queries.getTacticalSimulation().pScriptParser.parse(actor, scriptAttribute.script);
            Queries.getTacticalSimulation().enqueueCommand(scriptCommand);
            commandHasBeenAdded = true;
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
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "RUN-SCRIPT";
    }
}
