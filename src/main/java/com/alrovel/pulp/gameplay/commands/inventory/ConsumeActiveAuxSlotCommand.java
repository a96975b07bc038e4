/*
 * Wraps one ReduceStackSizeCommand that takes a single item off the actor's slotTwo. The slot is
 * looked up in prepare, on the start signal, so it is the slot the actor holds when the command
 * begins.
 */
package com.alrovel.pulp.gameplay.commands.inventory;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ConsumeActiveAuxSlotCommand extends SequenceCommand<Entity> {

    // reduces the stack in the actor's second slot by one

    public ConsumeActiveAuxSlotCommand(Entity actor) {
        super(actor);
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<Entity>> signal, Command command) {
        addCommand(new ReduceStackSizeCommand(actor.slotTwo, 1));

        setTimeLine(getTimeLine());
    }

    @Override
    public String toString() {
        return "CONSUME-ACTIVE";
    }
}
