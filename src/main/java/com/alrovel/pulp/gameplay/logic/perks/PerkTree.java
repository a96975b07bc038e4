/*
 * Maps character levels to the perk ids they unlock. The unlocks list is filled from JSON, and
 * init must then run to index it by level in unlocksByLevel, because getUnlocksForLevel reads only
 * the map. Before init, or for a level without an entry, the lookup returns null. If two entries
 * share a level, the later one in the list replaces the earlier in the map.
 */
package com.alrovel.pulp.gameplay.logic.perks;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

@JsonSerializable
public class PerkTree {

    @JsonSerializable
    public static class LevelUnlocks {

        @JsonSerialize(array = @JsonArray(String.class))
        public Array<String> perkIds;

        @JsonSerialize
        public int level;
    }

    @JsonSerialize
    public String id;

    @JsonSerialize(array = @JsonArray(LevelUnlocks.class))
    private Array<LevelUnlocks> unlocks = new Array<LevelUnlocks>();

    private IntMap<LevelUnlocks> unlocksByLevel = new IntMap<LevelUnlocks>();

    /**
     * Running init again re-puts the same entries under the same keys, so it leaves the map
     * unchanged unless unlocks has changed since.
     */
    public void init() {
        for (LevelUnlocks unlock : unlocks) {
            unlocksByLevel.put(unlock.level, unlock);
        }
    }

    public LevelUnlocks getUnlocksForLevel(int level) {
        return unlocksByLevel.get(level);
    }
}
