/*
 * Compares one game statistic, fetched through the shared queries object, against a required
 * amount.
 */
package com.alrovel.pulp.game.progress.achievements;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.queries.Queries;

@JsonSerializable
public class AchievementCondition {
    @JsonSerialize
    public GameStatsType type;
    @JsonSerialize
    public int amount;

    /**
     * Met when the stat is at least the amount: amount 5 with stat 5 passes, and stat 4 fails.
     */
    public boolean isConditionMet() {
        return Queries.achievements.getGameStats(type) >= amount;
    }

    public int getCurrentAmount() {
        return Queries.achievements.getGameStats(type);
    }

    public int getRequiredAmount() {
        return amount;
    }
}
