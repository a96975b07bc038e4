/*
 * Stores an agent's remembered values under identifier strings, each wrapped with an expiry tag. A
 * value can be a plain object, an array of distinct objects or a counter map. Clearing empties
 * arrays and maps in place but keeps their entries, while other values are removed outright.
 * expire clears every entry with the given tag, and on EndOfTurn it then retags EndOfNextTurn
 * entries as EndOfTurn, so they survive exactly one more end-of-turn pass.
 */
package com.alrovel.pulp.gameplay.ai;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.commands.CommandActor;

public class Memory implements CommandActor {

    /**
     * Each stored name equals its constant's name, so toString and fromString round-trip through
     * valueOf, which throws IllegalArgumentException for any other string.
     */
    public enum MemoryIdentifiers {
        CurrentPatrolPoint("CurrentPatrolPoint"),
        TargetEnemy("TargetEnemy"),
        TargetCover("TargetCover"),
        TargetAlly("TargetAlly"),
        Attackers("Attackers"),
        MovePoint("MovePoint"),
        DamageDealers("DamageDealers"),
        VantagePoints("VantagePoints"),
        PinpointPerformed("PinpointPerformed"),
        PointOfInterest("PointOfInterest"),
        HomePoint("HomePoint"),

        MoveOption("MoveOption"),
        ThrowTarget("ThrowTarget"),

        POIOption("POIOption")
        ;

        private final String name;
        MemoryIdentifiers(String name) {
            this.name = name;
        }
        public String toString() {
            return this.name;
        }
        public static MemoryIdentifiers fromString(String id) {
            return MemoryIdentifiers.valueOf(id);
        }
    }

    public enum MemoryExpiry {
        Never,
        NewTurn,
        EndOfTurn,
        EndOfNextTurn
    }

    private ObjectMap<String, MemoryObject> memoryMap;

    public Memory() {
        memoryMap = new ObjectMap<String, MemoryObject>();
    }

    public Object getObject(MemoryIdentifiers id) {
        return getObject(id.toString());
    }

    public Object getObject(String id) {
        // A missing key and a stored null both come back as null.
        MemoryObject memoryObject = memoryMap.get(id, null);
        return memoryObject == null ? null : memoryObject.object;
    }

    public MemoryObject getMemoryObject(MemoryIdentifiers id) {
        return memoryMap.get(id.toString(), null);
    }

    public void putObject(MemoryIdentifiers id, Object object, MemoryExpiry expiry) {
        putObject(id.toString(), object, expiry);
    }

    public void putObject(String id, Object object, MemoryExpiry expiry) {
        // Replaces any existing entry, including its expiry.
        memoryMap.put(id, new MemoryObject(object, expiry));
    }

    public void putMemoryObject(MemoryIdentifiers id, MemoryObject memoryObject) {
        memoryMap.put(id.toString(), memoryObject);
    }

    /**
     * Creates the array on first use; an existing entry must already hold an Array. The identity
     * contains check keeps the same instance from being added twice, while equal but distinct
     * objects are still added.
     */
    public void putIntoArray(MemoryIdentifiers id, Object object, MemoryExpiry expiry) {
        MemoryObject memoryObject = memoryMap.get(id.toString());
        Array<Object> array;
        if(memoryObject == null) {
            array = new Array<Object>();
            memoryMap.put(id.toString(), new MemoryObject(array, expiry));
        } else {
            array = (Array<Object>) memoryObject.object;
            memoryObject.expiry = expiry; //Update the expiry, no matter what
        }

        if(!array.contains(object, true)) {
            array.add(object);
        }
    }

    /**
     * Unlike putIntoArray, the expiry applies only when the map is created. Missing ids start at
     * 0, so adding 5 and then 3 for one id yields 8.
     */
    public void increaseCounterMap(MemoryIdentifiers memoryId, Object id, int amount, MemoryExpiry expiry) {
        MemoryObject memoryObject = memoryMap.get(memoryId.toString());
        ObjectMap<Object, Integer> map;
        if(memoryObject == null) {
            map = new ObjectMap<Object, Integer>();
            memoryMap.put(memoryId.toString(), new MemoryObject(map, expiry));
        } else {
            map = (ObjectMap<Object, Integer>) memoryObject.object;
        }

        int current = map.get(id, 0);
        map.put(id, current + amount);
    }

    public void clearObject(MemoryIdentifiers id) {
        clearObject(id.toString());
    }

    /**
     * Emptying in place keeps the entry and its expiry, so later puts reuse the same container.
     */
    public void clearObject(String id) {
        MemoryObject object = memoryMap.get(id, null);
        if(object != null) {
            if(object.object instanceof Array) {
                Array aObject = (Array) object.object;
                aObject.clear();
            } else if(object.object instanceof ObjectMap) {
                ObjectMap mObject = (ObjectMap) object.object;
                mObject.clear();
            } else {
                memoryMap.remove(id);
            }
        }
    }

    public void clear() {
        memoryMap.clear();
    }

    /**
     * Will clear all memories of this type
     * @param expiry
     */
    public void expire(Memory.MemoryExpiry expiry) {
        // Keys are copied first because clearObject can remove entries during the loop. Every key
        // goes through fromString, so keys stored through the String overloads must be
        // MemoryIdentifiers names.
        for(String key : memoryMap.keys().toArray()) {
            if(memoryMap.get(key).expiry == expiry) {
                clearObject(MemoryIdentifiers.fromString(key));
            }
        }
        // Retagging happens after clearing, so an EndOfNextTurn entry survives this call and is
        // cleared by the next EndOfTurn call.
        if(expiry == MemoryExpiry.EndOfTurn) {
            for(ObjectMap.Entry<String, MemoryObject> pairs : memoryMap) {
                if(pairs.value.expiry == MemoryExpiry.EndOfNextTurn) {
                    pairs.value.expiry = MemoryExpiry.EndOfTurn;
                }
            }
        }
    }

    /**
     * Fields are public and mutable; putIntoArray changes expiry on the stored instance.
     */
    public static class MemoryObject {
        public Object object;
        public MemoryExpiry expiry;

        public MemoryObject(Object object, MemoryExpiry expiry) {
            this.object = object;
            this.expiry = expiry;
        }
    }
}
