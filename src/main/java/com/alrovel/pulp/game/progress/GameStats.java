/*
 * Keeps one integer counter per stat type in a JSON-serialised map; a missing type reads as zero,
 * and adjustStat adds a signed amount and logs the new total.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.json.annotations.JsonMap;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class GameStats {
    public static final String[] watchIds = new String[] {"valuableSoldier_9", "valuableSoldier_9_a", "valuableSoldier_9_b"};

    /**
     * The annotation gives the serialiser the map's key and value types, because Java erases
     * generics at runtime.
     */
    @JsonSerialize(map = @JsonMap(map = ObjectMap.class, key = GameStatsType.class, value = Integer.class))
    private ObjectMap<GameStatsType, Integer> stats = new ObjectMap<>();

    void adjustStat(GameStatsType type, int amount) {
        // With an absent stat, adjusting by 3 stores 3; a negative amount lowers the value.
        int current = stats.get(type, 0);
        stats.put(type, current + amount);

        PulpHero.log.info("GameStat {} adjusted by {}. New amount: {}", type, amount, stats.get(type));
    }

    int getStat(GameStatsType type) {
        return stats.get(type, 0);
    }
}
