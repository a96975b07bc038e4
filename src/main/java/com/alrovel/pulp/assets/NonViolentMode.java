package com.alrovel.pulp.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.reflect.ArrayReflection;
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.resources.Resource;
import com.alrovel.game.resources.ResourceTable;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Non-violent mode makes the game replace certain decals and sprites with
 * less violent alternatives, or remove them entirely.
 */
public class NonViolentMode {

    /**
     * Asset replacements, separately for decals and sprites. Decals are
     * replaced by decals and sprites by sprites. If the replacement array is
     * null or empty, then the image is entirely removed.
     */
    @JsonSerializable
    public static class Configuration {
        @JsonSerialize public Replacement[] decals;
        @JsonSerialize public Replacement[] sprites;
    }

    /**
     * Each resource with matching name should be replaced with either
     * nothing at all, if `replace` is empty, or with one of the listed
     * resources.
     */
    @JsonSerializable
    public static class Replacement {
        @JsonSerialize public String   pattern;
        @JsonSerialize public String[] replace;
    }

    /** Whether non-violent mode is currently active */
    private boolean active = false;

    /** Mapping from resource name hashcode to array of possibilities. If
     *  the array is empty replacement should be null */
    private final IntMap<VoxelDecal[]> decals;

    /** Same as decals, but for sprites */
    private final IntMap<VoxelSprite2D[]> sprites;

    public NonViolentMode(FileHandle path) {
        this.decals = new IntMap<>();
        this.sprites = new IntMap<>();
        try {
            // A read or parse failure is rethrown unchecked, so construction fails instead of
            // leaving the mode without its configuration.
            Configuration config = AnnotatedJson.read(path, Configuration.class, (Json json) -> {});
            setup(config.decals, Graphics.assets.decalData, VoxelDecal.class, this::replaceDecal);
            setup(config.sprites, Graphics.assets.spriteData, VoxelSprite2D.class, this::replaceSprite);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @SuppressWarnings("unchecked")
    private <T extends Resource> void setup(Replacement[] replacements, ResourceTable<T> resources, Class<T> resourceClass, BiConsumer<T, T[]> consumer) {
        // Entries run in order. When a later pattern also matches a resource, its replacements
        // overwrite the earlier ones for that resource.
        for (Replacement replacement : replacements) {
            Pattern p = Pattern.compile(replacement.pattern);
            String[] r = replacement.replace;
            boolean disable = (r == null || r.length == 0);
            // A zero-length array, not null, marks removal. pacify() returns null for an empty
            // array, while a missing map entry leaves the resource unchanged.
            T[] with = (T[]) ArrayReflection.newInstance(resourceClass, disable ? 0 : r.length);
            if (!disable) {
                for (int i = 0; i < r.length; i++) {
                    T t = resources.get(r[i]);
                    // An unknown name only logs a warning and leaves a null slot. If pacify()
                    // picks that slot it returns null, just like a removal.
                    if (t == null) {
                        PulpHero.log.warn("non-violent mode: no resource '{}' found!", r[i]);
                    }
                    with[i] = t;
                }
            }
            resources.forEachValue((T resource) -> {
                // matches() must cover the whole resource name, so a pattern only hits a substring
                // when it is written with wildcards around it.
                Matcher m = p.matcher(resource instanceof VoxelDecal ? ((VoxelDecal) resource).getName() : ((VoxelSprite2D) resource).getName());
                if (m.matches()) {
                    consumer.accept(resource, with);
                }
            });
        }
    }


    // DECALS

    private void replaceDecal(VoxelDecal decal, VoxelDecal[] replacements) {
        // Entries are keyed by the hash code of the resource name, not the resource itself.
        // Lookups in pacify() must use the same key.
        int key = decal.getResourceName().hashCode();
        decals.put(key, replacements);
    }

    /**
     * Returns the decal unchanged when the mode is inactive, the decal is null or no pattern
     * matched it. Returns null when it should be removed, and otherwise one of the configured
     * replacements.
     */
    public VoxelDecal pacify(VoxelDecal decal) {
        if (!active || decal == null) {
            return decal;
        }
        VoxelDecal[] replacements = decals.get(decal.getResourceName().hashCode());
        if (replacements == null) {
            return decal;
        } else {
            if (replacements.length == 0) {
                return null;
            } else {
                // A fresh pick is made on every call, so the same decal can come back as different
                // replacements.
                int idx = PulpHero.volatileRandom.nextInt(replacements.length - 1);
                return replacements[idx];
            }
        }
    }


    // SPRITES

    private void replaceSprite(VoxelSprite2D sprite, VoxelSprite2D[] replacements) {
        int key = sprite.getResourceName().hashCode();
        sprites.put(key, replacements);
    }

    /**
     * Same rules as the decal overload, using the sprite table.
     */
    public VoxelSprite2D pacify(VoxelSprite2D sprite) {
        if (!active || sprite == null) {
            return sprite;
        }
        VoxelSprite2D[] replacements = sprites.get(sprite.getResourceName().hashCode());
        if (replacements == null) {
            return sprite;
        } else {
            if (replacements.length == 0) {
                return null;
            } else {
                int idx = PulpHero.volatileRandom.nextInt(replacements.length - 1);
                return replacements[idx];
            }
        }
    }
}
