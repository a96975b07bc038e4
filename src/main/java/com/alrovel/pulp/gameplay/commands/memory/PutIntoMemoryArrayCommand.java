/*
 * Appends an object to an array-valued AI memory entry and can restore the entry to its earlier
 * contents. act snapshots the existing array before appending. reverse clears the entry and
 * re-adds each snapshotted element.
 */
package com.alrovel.pulp.gameplay.commands.memory;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.commands.Command;

public class PutIntoMemoryArrayCommand extends Command<Memory> {

    private Object object;
    private Memory.MemoryExpiry expiry;
    private Memory.MemoryIdentifiers id;
    private Array previousMemory = new Array();
    private boolean completed;

    public PutIntoMemoryArrayCommand(Memory mem, Memory.MemoryIdentifiers id, Object object, Memory.MemoryExpiry expiry) {
        this.setActor(mem);
        this.id = id;
        this.object = object;
        this.expiry = expiry;
    }

    @Override
    protected void act(float delta) {
        if (completed) return;
        completed = true;
        Memory.MemoryObject currentObject = actor.getMemoryObject(id);
        if (currentObject != null)
            copyArray((Array) currentObject.object, previousMemory);
        actor.putIntoArray(id, object, expiry);
    }

    /**
     * Clears dest first, so a replay after reverse starts from a fresh snapshot rather than adding
     * to the old one.
     */
    private void copyArray(Array from, Array dest) {
        dest.clear();
        for (Object o : ((Array<?>)from))
            dest.add(o);
    }

    @Override
    public void finish() {
        super.finish();
        act(0.0f);
    }

    @Override
    public void reverse() {
        super.reverse();
        // The entry is cleared first, then each snapshot element is put back in order with this
        // command's expiry, so a snapshot of [a, b] is rebuilt by adding a, then b.
        actor.clearObject(id);
        if (previousMemory != null) // should always be true
            for (Object o : ((Array<?>)previousMemory))
                actor.putIntoArray(id, o, expiry);
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "PUT-MEM-ARRAY";
    }
}
