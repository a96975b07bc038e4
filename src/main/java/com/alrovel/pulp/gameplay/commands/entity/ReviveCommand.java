/*
 * Revives an entity through a sequence built when the command starts, holding a single step that
 * sets its state to Alive. Reverse undoes the steps through reverseForwardOrder rather than the
 * default reverse.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ReviveCommand extends SequenceCommand<Entity> {

    @SuppressWarnings("unchecked")
	public ReviveCommand(Entity actor) {
        super(actor);

        this.setActor(actor);

        this.startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {

        // Added in prepare rather than in the constructor, so the step is built when the command
        // starts.
        this.addCommand(new ChangeEntityStateCommand(this.actor, Entity.EntityState.Alive));

        this.setTimeLine(this.getTimeLine());
    }

    @Override
    public void reverse() {
        // Replaces the default reverse with the sequence's reverseForwardOrder.
        super.reverseForwardOrder();
    }

    public String toString() {
        return "REVIVE " + super.toString();
    }
}
