/*
 * Loads weapon effect definitions from config/effects/weapon-effects.json and indexes them by id
 * through Effects; getInstanceOfType turns a looked-up definition into a new WeaponEffectInstance.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.utils.PathResolver;

@JsonSerializable public class WeaponEffects extends Effects<WeaponEffectData> {

    @JsonSerialize (array=@JsonArray(WeaponEffectData.class))
    public Array<WeaponEffectData> effects;

    @Override Array<WeaponEffectData> getEffects() { return effects; }

    /**
     * Returns null for an unknown id; otherwise each call builds a new instance from the
     * definition held in the id map.
     */
    public WeaponEffectInstance getInstanceOfType(String id) {
        WeaponEffectData jsonData = getEffectById(id);
        if (jsonData == null)
            return null;
        return new WeaponEffectInstance(jsonData);
    }

    public static WeaponEffects readJson() {
        return readEffectsJson(PathResolver.resolveAssetFile("config/effects/weapon-effects.json"), WeaponEffects.class);
    }

}
