/*
 * Loads grenade effect definitions from the "effects" array of
 * config/effects/grenade-effects.json. After reading, Effects indexes them by id, so getEffectById
 * finds one or returns null for an unknown id.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.utils.PathResolver;

@JsonSerializable public class GrenadeEffects extends Effects<GrenadeEffectData> {

    @JsonSerialize(array=@JsonArray(GrenadeEffectData.class))
    public Array<GrenadeEffectData> effects;

    @Override Array<GrenadeEffectData> getEffects() { return effects; }

    public static GrenadeEffects readJson() {
        return readEffectsJson(PathResolver.resolveAssetFile("config/effects/grenade-effects.json"), GrenadeEffects.class);
    }
}
