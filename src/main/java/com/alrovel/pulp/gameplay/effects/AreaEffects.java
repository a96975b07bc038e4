/*
 * Loads area effect definitions from the "effects" array of config/effects/area-effects.json, and
 * through Effects makes each one retrievable by id; IO errors surface as GdxRuntimeException.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.utils.PathResolver;

public class AreaEffects extends Effects<AreaEffectData> {

    @JsonSerialize (array=@JsonArray(AreaEffectData.class))
    public Array<AreaEffectData> effects;

    @Override Array<AreaEffectData> getEffects() { return effects; }

    public static AreaEffects readJson() {
        return readEffectsJson(PathResolver.resolveAssetFile("config/effects/area-effects.json"), AreaEffects.class);
    }

}
