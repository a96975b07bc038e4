/*
 * Keeps the player's achievement state as lists of ids: unlocked and claimed ids behind guarded
 * setters, plus unlocked characters and adventures as public lists.
 */
package com.alrovel.pulp.game.progress.achievements;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class AchievementProgress {
    @JsonSerialize(array = @JsonArray(String.class))
    private Array<String> unlockedAchievements = new Array<>();
    @JsonSerialize(array = @JsonArray(String.class))
    private Array<String> claimedAchievements = new Array<>();

    @JsonSerialize(array = @JsonArray(String.class))
    public Array<String> unlockedCharacters = new Array<>();
    @JsonSerialize(array = @JsonArray(String.class))
    public Array<String> unlockedAdventures = new Array<>();

    public boolean isUnlocked(String id) {
        return unlockedAchievements.contains(id, false);
    }

    /**
     * Adds only when absent, so the list acts as a set; contains(id, false) compares with equals
     * rather than identity.
     */
    public void setUnlocked(String id) {
        if (!unlockedAchievements.contains(id, false))
            unlockedAchievements.add(id);
    }

    public boolean isClaimed(String id) {
        return claimedAchievements.contains(id, false);
    }

    /**
     * Independent of the unlocked list: claiming does not check that the id was unlocked.
     */
    public void setClaimed(String id) {
        if (!claimedAchievements.contains(id, false))
            claimedAchievements.add(id);
    }
}
