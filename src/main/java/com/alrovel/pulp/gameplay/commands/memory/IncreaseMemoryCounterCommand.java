/*
 * Adds an amount to a counter in an AI memory entry, identified by memory id and counter key, and
 * can take it back. act applies the increase once, and finish forces it if act has not run.
 * reverse applies the negated amount with the same expiry.
 */
package com.alrovel.pulp.gameplay.commands.memory;

import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.commands.Command;

public class IncreaseMemoryCounterCommand extends Command<Memory> {

    private int amount;
    private Memory.MemoryExpiry expiry;
    private Memory.MemoryIdentifiers memId;
    private Object counterId;
    private boolean completed;

    public IncreaseMemoryCounterCommand(Memory mem, Memory.MemoryIdentifiers memId, Object counterId, int amount, Memory.MemoryExpiry expiry) {
        this.setActor(mem);
        this.memId = memId;
        this.counterId = counterId;
        this.amount = amount;
        this.expiry = expiry;
    }

    @Override
    protected void act(float delta) {
        if (completed) return;
        completed = true;
        actor.increaseCounterMap(memId, counterId, amount, expiry);
    }

    @Override
    public void finish() {
        super.finish();
        act(0.0f);
    }

    @Override
    public void reverse() {
        super.reverse();
        // Example: amount 3 raises the counter by 3 in act and lowers it by 3 here, then clearing
        // completed lets a replay add it again.
        actor.increaseCounterMap(memId, counterId, -amount, expiry);
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "INCR-MEM-COUNT";
    }
}
