/*
 * Time-of-day layer that holds point lights. Its content count is the light count. relocate shifts
 * each light in x and y and leaves z unchanged.
 */
package com.alrovel.pulp.graphics.scene;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.RoomLayerDataQuery;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;

public class LightLayerData extends TimeOfDayLayerData implements RoomLayerDataQuery {

    @JsonSerialize(name = "point-lights", array = @JsonArray(value = PointLightData.class, ordered = false))
    public Array<PointLightData> pointLights = new Array<>();

    @Override
    public int getContentCount() {
        return pointLights.size;
    }

    public void relocate(IntVector2 offset) {
        Iterables.forEach(pointLights, light -> {
            light.position.add(offset.x, offset.y, 0);
        });
    }

    public void forEachPointLight(Consumer<PointLightData> action) {
        // Visits lights in array order.
        Iterables.forEach(pointLights, action);
    }
}
