/*
 * Takes a fixed amount off an item slot's stack once and can undo it.
 */
package com.alrovel.pulp.gameplay.commands.inventory;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;

public class ReduceStackSizeCommand extends Command<ItemSlot> {

    public int amount;
    private boolean completed;

    public ReduceStackSizeCommand(ItemSlot slot, int amount) {
        this.amount = amount;
        this.setActor(slot);
    }

    @Override
    protected void act(float delta) {
        if (completed) return;
        completed = true;
        actor.decrease(amount);
    }

    @Override
    public void finish() {
        super.finish();
        // Forces the decrease if act never ran; the flag makes this a no-op when it already did,
        // so a stack of 3 with amount 1 ends at 2 either way.
        act(0.0f);
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.increase(amount);
        // Cleared so that replaying the command decreases the stack again.
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "REDUCE-STACK";
    }
}
