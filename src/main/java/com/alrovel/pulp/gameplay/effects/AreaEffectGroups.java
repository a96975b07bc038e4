/*
 * Loads area-effect groups from the "effect-groups" array of config/effects/area-effects.json, the
 * same asset file AreaEffects reads. After reading, the base class builds its id map. The group
 * ids are then published as the choices for the AreaEffectGroups drop-down list.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.utils.PathResolver;

public class AreaEffectGroups extends Effects<AreaEffectGroupData> {

    @JsonSerialize (name="effect-groups", array=@JsonArray(AreaEffectGroupData.class))
    public Array<AreaEffectGroupData> effectGroups;

    @Override Array<AreaEffectGroupData> getEffects() { return effectGroups; }

    @Override
    public void onJsonRead() {
        // Runs first so that getEffectById works once this method returns.
        super.onJsonRead();
        String[] names = new String[effectGroups.size];
        for (int i = 0; i < effectGroups.size; i++) {
            names[i] = effectGroups.get(i).id;
        }
        // The lambda returns the array built above, so later changes to effectGroups do not change
        // the listed names.
        DropDownListPropertyFactory.DropDownSuppliers.addSupplier(
                DropDownListPropertyFactory.DropDownSuppliers.ListType.AreaEffectGroups, () -> names);
    }

    public static AreaEffectGroups readJson() {
        return readEffectsJson(PathResolver.resolveAssetFile("config/effects/area-effects.json"), AreaEffectGroups.class);
    }
}
