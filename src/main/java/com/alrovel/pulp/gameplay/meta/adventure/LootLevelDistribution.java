/*
 * Chooses a loot level for a difficulty from a weighted table built from per-offset drop chances
 * loaded from JSON. readJson reads the definitions and calls init to index them by offset, which
 * evaluateLootLevel relies on; each evaluation builds a new table.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.random.LootTable;

@JsonSerializable
public class LootLevelDistribution {

  @JsonSerializable
  public static class LootLevelDelta {
    @JsonSerialize int delta;
    @JsonSerialize int dropChance;
  }
  
  @JsonSerialize(array = @JsonArray(LootLevelDelta.class))
  private Array<LootLevelDelta> lootLevelDeltas = new Array<>();
  private IntMap<LootLevelDelta> lootLevelByDelta = new IntMap<>();
  private LootTable<Integer> lootLevelDistribution;
  
  /**
   * Indexes entries by offset from the difficulty; a later entry with the same offset replaces an
   * earlier one.
   */
  private void init() {
    for(int i = 0; i < lootLevelDeltas.size; i++) {
      LootLevelDelta delta = lootLevelDeltas.get(i);
      lootLevelByDelta.put(delta.delta, delta);
    }
  }
  
  public int evaluateLootLevel(int difficulty, RandomNumbers random) {
    lootLevelDistribution = new LootTable<>(false, random);
    int totalDrop = 100;
    int topBoost = 0;
    // Walks levels from difficulty+1 down to 1. Levels above the global maximum are not added;
    // their chances pile into topBoost, which is added to each allowed level's weight. E.g.
    // difficulty 5, max 5: level 6's chance boosts level 5 and below. Only base chances count
    // against the 100, so lower levels stop once it is used up.
    for(int i = difficulty + 1; i > 0; i--) {
      if (i > PulpHero.globalDifficulty.maxGlobalDifficulty) {
        LootLevelDelta boost = lootLevelByDelta.get(i - difficulty);
        if (boost != null) {
          topBoost += boost.dropChance;
        }
      }
      else if (totalDrop > 0) {
        LootLevelDelta delta = lootLevelByDelta.get(i - difficulty);
        if (delta != null) {
          lootLevelDistribution.addDrop(i, delta.dropChance + topBoost);
          totalDrop -= delta.dropChance;
        }
      }
    }
    
    // Any of the 100 not covered by the offsets used goes to the difficulty level itself.
    if(totalDrop > 0) {
      PulpHero.log.info("Some error happened whilst evaluating loot. Drop may be unexpected level.");
      lootLevelDistribution.addDrop(difficulty, totalDrop);
    }
    
    return lootLevelDistribution.evaluate();
  }
  
  public static LootLevelDistribution readJson(FileHandle file) {
    LootLevelDistribution lootLevelDistribution = null;
    try {
      // Any exception, including one from init, is logged and null is returned.
      lootLevelDistribution = AnnotatedJson.read(file, LootLevelDistribution.class, (json) -> {});
      lootLevelDistribution.init();
    }
    catch(Exception e) {
      PulpHero.log.error("Error loading LootLevelDistribution definitions from file {}", file.name());
      e.printStackTrace();
    } 
    
    return lootLevelDistribution;
  }
}
