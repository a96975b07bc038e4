/*
 * Swaps an entity's behaviour tree for a given one, in a form that can be undone. The behaviour in
 * place when the command starts is saved. Act installs the new behaviour once and binds the actor
 * to it as agent, and reverse puts the saved one back and binds it again. Finish forces the swap
 * if it has not happened yet.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.btree.nodes.standard.Behaviour;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class SwitchBehaviourCommand extends Command<Entity> {
    private boolean completed;
    private Behaviour behaviourBackup;
    private Behaviour newBehaviour;

    public SwitchBehaviourCommand(Entity actor, Behaviour node) {
        setActor(actor);

        newBehaviour = node;
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        // The backup is captured on start, so reverse restores the behaviour that was active just
        // before this command ran.
        behaviourBackup = actor.behaviour;
    }

    @Override
    protected void act(float deltaTime) {
        // The guard makes the swap and setAgent run once, even when finish calls act again.
        if (completed)
            return;
        completed = true;
        actor.behaviour = newBehaviour;
        actor.behaviour.setAgent(actor);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.behaviour = behaviourBackup;
        // The restored behaviour is rebound to the actor, and completed is cleared so the swap can
        // run again.
        actor.behaviour.setAgent(actor);
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "SWITCH-BEHAVIOUR";
    }
}
