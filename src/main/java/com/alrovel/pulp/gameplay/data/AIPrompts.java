/*
 * Loads AI prompt groups from JSON and returns a random localized prompt from a group chosen by
 * id. readJson deserializes promptGroups and then calls init to index them by id, so
 * getPromptGroup finds groups only on instances that come from readJson.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.pulp.i18n.I18NGroup;

import java.io.IOException;

@JsonSerializable
public class AIPrompts {

    @JsonSerializable
    public static class AIPromptGroup {

        @JsonSerialize
        String id;

        @JsonSerialize
        String[] prompts;

        public String getRandom(RandomNumbers random) {
            // Picks one entry with the supplied random source and returns it after localization
            // through I18NGroup.Quotes.
            return I18NGroup.Quotes.localize(random.nextIn(prompts));
        }
    }

    @JsonSerialize
    public AIPromptGroup[] promptGroups;

    private ObjectMap<String, AIPromptGroup> promptGroupById = new ObjectMap<>();

    /**
     * If two groups share an id, the later one in the array replaces the earlier one in the index.
     */
    private void init() {
        for (AIPromptGroup group : this.promptGroups) {
            promptGroupById.put(group.id, group);
        }
    }

    public AIPromptGroup getPromptGroup(String id) {
        // Returns null for an unknown id.
        return promptGroupById.get(id, null);
    }

    public static AIPrompts readJson(FileHandle path) {
        try {
            AIPrompts data = AnnotatedJson.read(path, AIPrompts.class, json -> {});
            data.init();
            return data;
        } catch (IOException ignored) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading AI prompts definitions from {}", path.path());
        }
    }
}
