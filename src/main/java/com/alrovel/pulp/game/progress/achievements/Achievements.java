/*
 * Loads achievement definitions from a JSON file and indexes them for lookup by id and by type.
 * readJson reads through a shared reader whose setup registers the action subclasses and their
 * short class tags, then calls init to fill both maps. The maps stay empty until init has run, so
 * lookups only work on objects returned by readJson. Definitions can also be written to CSV using
 * the fields marked for CSV serialization.
 */
package com.alrovel.pulp.game.progress.achievements;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.system.ClassCache;
import com.alrovel.game.util.csv.CSVSerializer;
import com.alrovel.pulp.game.progress.achievements.actions.ItemDropAction;
import com.alrovel.pulp.game.progress.achievements.actions.ResourceAction;
import com.alrovel.pulp.game.progress.achievements.actions.UnlockAdventureAction;
import com.alrovel.pulp.game.progress.achievements.actions.UnlockCharacterAction;
import com.alrovel.pulp.game.progress.achievements.actions.XPAction;
import com.alrovel.pulp.gameplay.data.Perks;

import java.io.IOException;

@JsonSerializable
public class Achievements {
    @JsonSerialize
    public Achievement[] achievements;

    private ObjectMap<String, Achievement> achievementById = new ObjectMap<>();
    private ObjectMap<Achievement.AchievementType, Array<Achievement>> achievementsByType = new ObjectMap<>();

    /**
     * A repeated id replaces the earlier entry in the id map, while both entries stay in their
     * type list. Type lists keep file order.
     */
    private void init() {
        for (int i = 0; i < achievements.length; i++) {
            Achievement achievement = achievements[i];
            achievementById.put(achievement.id, achievement);
            Array<Achievement> achievementByType = achievementsByType.get(achievement.type, null);
            if (achievementByType == null) {
                achievementByType = new Array<>();
                achievementsByType.put(achievement.type, achievementByType);
            }
            achievementByType.add(achievement);
        }
    }

    public Achievement getAchievement(String id) {
        return achievementById.get(id);
    }

    public Achievement[] getAchievements() {
        return achievements;
    }

    /**
     * An unknown type yields a new empty array that is not stored, so adding to it changes nothing
     * here.
     */
    public Array<Achievement> getAchievementsByType(Achievement.AchievementType type) {
        return achievementsByType.get(type, new Array<>());
    }

    public static Achievements readJson(FileHandle path) {
        try {
            Achievements achievements = AnnotatedJson.read(path, Achievements.class, reader);
            achievements.init();
            return achievements;
        }
        catch (IOException e) {
            // The IOException is not attached as a cause, so only the logged path identifies the
            // failing file.
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading achievements definitions from {}", path.path());
        }
    }

    public static void writeToCSV(Achievements achievements, FileHandle path) {
        CSVSerializer.write(path, new Array<>(achievements.achievements), Achievement.class);
    }


    private static Json reader = AnnotatedJson.newReader(Perks.PerksData.class, Achievements::setupJson);

    private static void setupJson(Json json) {
        AnnotatedJson.registerSubclasses(json, AchievementAction.class, ClassCache.get(), (filter -> filter.contains("achievements.actions")));

        // Each tag lets an action in JSON name its class by a short string such as XP instead of a
        // full class name.
        json.addClassTag("XP", XPAction.class);
        json.addClassTag("Item", ItemDropAction.class);
        json.addClassTag("Resource", ResourceAction.class);
        json.addClassTag("UnlockCharacter", UnlockCharacterAction.class);
        json.addClassTag("UnlockAdventure", UnlockAdventureAction.class);
    }
}
