/*
 * Collects item values keyed by item id, merging repeated ids into one entry, and reports their
 * sum. The entries array is what gets serialized, while entriesById is a lookup index built from
 * it. addItem, setEntries and clear each update both structures together. Every change ends by
 * passing the bag to each registered listener.
 */
package com.alrovel.pulp.gameplay.objects.inventory;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

@JsonSerializable
public class Trashbag {

    @JsonSerializable
    public static class TrashbagEntry {
        @JsonSerialize public String itemId;
        @JsonSerialize public int value;
    }

    @JsonSerialize(array = @JsonArray(TrashbagEntry.class))
    private Array<TrashbagEntry> entries = new Array<TrashbagEntry>();

    private ObjectMap<String, TrashbagEntry> entriesById = new ObjectMap<>();

    private Array<Consumer<Trashbag>> changeListeners = new Array<>();

    public void addChangeListener(Consumer<Trashbag> listener) {
        changeListeners.add(listener);
    }

    /**
     * A repeated id adds to its existing entry: adding 5 and then 3 for one id leaves a single
     * entry worth 8.
     */
    public void addItem(String itemId, int value) {
        TrashbagEntry entry = null;
        entry = entriesById.get(itemId, null);
        if(entry == null) {
            entry = new TrashbagEntry();
            entry.itemId = itemId;
            entriesById.put(entry.itemId, entry);
            entries.add(entry);
        }
        entry.value += value;
        notifyListeners();
    }

    /**
     * Summed over the entries on each call; an empty bag gives 0.
     */
    public int getTotalValue() {
        int value = 0;
        for(TrashbagEntry entry : entries) {
            value += entry.value;
        }
        return value;
    }

    public void notifyListeners() {
        for(Consumer<Trashbag> consumer : changeListeners) {
            consumer.accept(this);
        }
    }

    public Array<TrashbagEntry> getEntries() {
        return entries;
    }

    /**
     * The given entry objects are kept as they are, not copied, and the index is rebuilt from
     * them. If ids repeat, the index keeps the last entry while all of them stay in entries.
     */
    public void setEntries(Array<TrashbagEntry> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        entriesById.clear();
        for(int i = 0; i < this.entries.size; i++) {
            TrashbagEntry entry = this.entries.get(i);
            entriesById.put(entry.itemId, entry);
        }
        notifyListeners();
    }

    public void clear() {
        entries.clear();
        entriesById.clear();
        notifyListeners();
    }

    /**
     * Makes fresh entry objects, so the target never shares entries with this bag. setEntries then
     * rebuilds the target's index and notifies its listeners.
     */
    public void copyTo(Trashbag trashbag) {
        Array<TrashbagEntry> copies = new Array<TrashbagEntry>();
        for(int i = 0; i < entries.size; i++) {
            TrashbagEntry source = entries.get(i);
            TrashbagEntry copy = new TrashbagEntry();
            copy.itemId = source.itemId;
            copy.value = source.value;
            copies.add(copy);
        }
        trashbag.setEntries(copies);
    }
}
