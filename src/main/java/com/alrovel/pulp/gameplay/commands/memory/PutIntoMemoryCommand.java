/*
 * Writes an object into a single AI memory entry and can put the earlier entry back. act saves the
 * existing memory object, if any, before overwriting it. reverse clears the entry and restores
 * that saved object.
 */
package com.alrovel.pulp.gameplay.commands.memory;

import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.commands.Command;

public class PutIntoMemoryCommand extends Command<Memory> {

    private Object object;
    private Memory.MemoryExpiry expiry;
    private Memory.MemoryIdentifiers id;
    private Memory.MemoryObject previousMemory;
    private boolean completed;

    public PutIntoMemoryCommand(Memory mem, Memory.MemoryIdentifiers id, Object object, Memory.MemoryExpiry expiry) {
        this.setActor(mem);
        this.id = id;
        this.object = object;
        this.expiry = expiry;
    }

    @Override
    protected void act(float delta) {
        if (completed) return;
        completed = true;
        previousMemory = actor.getMemoryObject(id);
        actor.putObject(id, object, expiry);
    }

    @Override
    public void finish() {
        super.finish();
        act(0.0f);
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.clearObject(id);
        if (previousMemory != null)
            actor.putMemoryObject(id, previousMemory);
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "PUT-MEM";
    }
}
