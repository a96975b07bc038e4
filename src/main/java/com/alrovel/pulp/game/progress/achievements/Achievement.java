/*
 * Defines one achievement read from JSON, with its text and icon fields also marked for CSV
 * export. It counts as reached when every condition's stat reaches its amount, and it pays out by
 * running each action.
 */
package com.alrovel.pulp.game.progress.achievements;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.util.csv.CSVSerialize;

@JsonSerializable
public class Achievement {
    public enum AchievementType {
        AdventureUnlocks,
        CharacterUnlocks,
        ExplorationAchievements,
        EncounterAchievements
    }

    @JsonSerialize @CSVSerialize
    public String id;

    @JsonSerialize @CSVSerialize
    public String description;

    /** Localization ID */
    @CSVSerialize @JsonSerialize
    public String title;

    /** Unlocked icon */
    @CSVSerialize @JsonSerialize
    public String icon;

    /** Locked icon */
    @CSVSerialize @JsonSerialize
    public String coveredIcon;

    @JsonSerialize
    public boolean visible = true;

    @JsonSerialize
    public AchievementType type = AchievementType.AdventureUnlocks;

    @JsonSerialize
    public AchievementCondition[] conditions;

    @JsonSerialize
    public AchievementAction[] actions;

    /**
     * Returns true for an empty conditions array; the array itself must be non-null. Stops at the
     * first unmet condition.
     */
    public boolean areConditionsMet() {
        for (int i = 0; i < conditions.length; i++) {
            if (!conditions[i].isConditionMet()) {
                return false;
            }
        }
        return true;
    }

    public boolean canReward() {
        for (int i = 0; i < actions.length; i++) {
            if (!actions[i].canReward()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs every action in order without checking canReward, so callers that need that check must
     * make it first.
     */
    public void reward() {
        for (int i = 0; i < actions.length; i++) {
            actions[i].run();
        }
    }
}
