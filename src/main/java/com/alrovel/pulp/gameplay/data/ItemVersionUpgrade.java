/*
 * Loads versioned tables of item-id replacements from JSON and maps old item ids to new ones for a
 * given version. readJson parses the file, then init builds each configuration's lookup map and
 * indexes the configuration by its version number. That order matters: getConfigurationForVersion
 * and getReplacementFor read only the maps that init fills, not the parsed arrays.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.pulp.game.PulpHero;

import java.io.IOException;

@JsonSerializable
public class ItemVersionUpgrade {
    @JsonSerialize
    ItemReplacementConfiguration[] configurations;

    @JsonSerializable
    public static class ItemReplacement {
        @JsonSerialize(name = "id")
        String oldItemId;

        @JsonSerialize(name = "newId")
        String replacementItemId;
    }

    @JsonSerializable
    public static class ItemReplacementConfiguration {
        @JsonSerialize
        int version;

        @JsonSerialize
        ItemReplacement[] replacements;

        /**
         * Filled from replacements by init; if two entries share an old id, the later one
         * overwrites the earlier.
         */
        public ObjectMap<String,String> replacementMap = new ObjectMap<>();

        private void init() {
            for(ItemReplacement replacement : replacements) {
                replacementMap.put(replacement.oldItemId, replacement.replacementItemId);
            }
        }

        /**
         * Passes null or empty ids through untouched; otherwise the map lookup uses the id itself
         * as its default, so an unmapped id comes back unchanged and only a real swap is logged.
         */
        public String getReplacementFor(String id) {
            if(id == null || id.isEmpty()) {
                return id;
            }
            String replacement = replacementMap.get(id, id);
            if(!replacement.equals(id)) {
                PulpHero.log.info("[ItemUpgrade] Cross graded item id {} to {}", id, replacement);
            }
            return replacement;
        }
    }

    /**
     * Keyed by each configuration's version; a repeated version keeps the last one, and a version
     * with no entry looks up as null.
     */
    private IntMap<ItemReplacementConfiguration> configurationByVersion = new IntMap<>();

    private void init() {
        for(ItemReplacementConfiguration configuration : configurations) {
            configuration.init();
            configurationByVersion.put(configuration.version, configuration);
        }
    }

    public ItemReplacementConfiguration getConfigurationForVersion(int version) {
        return configurationByVersion.get(version);
    }

    public static ItemVersionUpgrade readJson(FileHandle path) {
        try {
            // Parsing must finish before init, because init walks the deserialized arrays; an
            // IOException is rethrown as a runtime exception naming the file path.
            ItemVersionUpgrade data = AnnotatedJson.read(path, ItemVersionUpgrade.class, json->{});
            data.init();
            return data;
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading ItemVersionUpgrade definitions from {}", path.path());
        }
    }
}
