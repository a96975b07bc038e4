/*
 * A one-shot command that lowers an item slot's uses by a fixed amount, can be forced to complete,
 * and can be undone by adding the same amount back.
 */
package com.alrovel.pulp.gameplay.commands.inventory;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;

public class ReduceUsesCommand extends Command<ItemSlot>
{
    public int amount;
    private boolean completed;

    public ReduceUsesCommand(ItemSlot slot, int amount)
    {
        this.amount = amount;
        setActor(slot);
    }

    @Override
	protected void act(float delta)
    {
        // The flag makes the decrease happen at most once, even when finish runs act after it has
        // already applied.
        if(completed) return;
        completed = true;
        actor.decreaseUses(amount);
    }

    @Override
	public void finish()
    {
        super.finish();
        act(0);
    }

    @Override
	public void reverse()
    {
        super.reverse();
        actor.increaseUses(amount);
        // Clearing the flag lets a later act apply the decrease again.
        completed = false;
    }

    @Override
	public boolean isFinished() { return completed; }

	@Override public String toString() { return "REDUCE-USES"; }
}
