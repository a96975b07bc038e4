/*
 * Picks a lootbox configuration for a sector from a list of configurations. evaluate keeps only
 * the entries whose sector range contains the given sector, gives each the same weight of 1, and
 * draws one of them.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.random.LootTable;

@JsonSerializable
public class LootboxDropGroup {

    @JsonSerialize
    public String id;

    @JsonSerialize(array = @JsonArray(LootboxConfiguration.class))
    public Array<LootboxConfiguration> configurations;

    public LootboxDropGroup() {}

    public LootboxConfiguration evaluate(int sector, RandomNumbers random) {
        LootTable<LootboxConfiguration> lootTable = new LootTable<LootboxConfiguration>(false, random);
        for( LootboxConfiguration config : configurations ) {
            // Both bounds are inclusive: a config with range 2 to 4 is a candidate for sectors 2,
            // 3 and 4.
            if( config.minSector <= sector && config.maxSector >= sector ) {
                lootTable.addDrop(config,1);
            }
        }
        // An empty table is only logged; evaluate is still called on it, so the result for that
        // case depends on LootTable.
        if( lootTable.getLootTableEntries().size == 0 ) {
            PulpHero.log.info("No Lootbox found for sector {} in group {}", sector, id);
        }
        return lootTable.evaluate();
    }
}
