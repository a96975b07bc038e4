/*
 * Lays out a fixed grid of 12 kill slots. The slots take the kill map's entries in descending
 * count order, and the rest are filled with blank slots. Entries beyond the twelfth are not shown.
 */
package com.alrovel.pulp.gameplay.ui.exploration;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class AdventureKillsActor extends Table {

    private static class KillsPair {

        String entityId;
        int number;

        public KillsPair(String key, int number) {
            entityId = key;
            this.number = number;
        }
    }

    private AdventureKillPortraitSlot[] slots;

    private final int perRowCount = 1;

    public AdventureKillsActor(ObjectMap<String, Integer> killCounts) {
        slots = new AdventureKillPortraitSlot[12];

        setupUI(killCounts);
    }

    private void setupUI(ObjectMap<String, Integer> killCounts) {

        Array<KillsPair> sortedList = new Array<>();

        for (ObjectMap.Entry<String, Integer> entry : killCounts)
            sortedList.add(new KillsPair(entry.key, entry.value));

        // Highest kill count first.
        sortedList.sort((a, b) -> {
            if (a.number > b.number)
                return -1;
            else if (a.number < b.number)
                return 1;
            else
                return 0;
        });

        int rowCount = 0;

        for (int i = 0; i < slots.length; ++i) {

            // With 5 entries, slots 0 to 4 show them and slots 5 to 11 are blank.
            if (i < sortedList.size) {
                KillsPair pair = sortedList.get(i);
                slots[i] = new AdventureKillPortraitSlot(pair.entityId, pair.number);
            } else
                slots[i] = new AdventureKillPortraitSlot(null, 0);

            // rowCount runs 0, 1, 2. The first two slots of a row are added plainly, and the third
            // ends the row and resets the count to 0, so the 12 slots form 4 rows of 3.
            if (rowCount <= 1) {
                add(slots[i]).padLeft(8).padBottom(8);
                rowCount++;
            } else {
                add(slots[i]).padLeft(8).padBottom(8).row();
                rowCount = 0;
            }
        }
    }

}
