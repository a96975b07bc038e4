/*
 * Undo record for deleting a light from a light layer in the default graphics scene. Redo removes
 * the light through its LightSource. Undo re-adds it from its data provider and registers point
 * lights with both the layer and the scene at the layer's time of day.
 */
package com.alrovel.tow.editor.undo;

import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.lights.LightSource;
import com.alrovel.pulp.graphics.scene.lights.LightDataProvider;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.tow.level.LightLayer;

public class DeleteLightAction extends UndoAction {
    private LightSource lightSource;
    private LightLayer lightLayer;
    private LightDataProvider<?> light;

    public DeleteLightAction(LightSource lightSource, LightDataProvider<?> light, LightLayer lightLayer) {
        this.lightSource = lightSource;
        this.lightLayer = lightLayer;
        this.light = light;
    }

    @Override
    public void undo() {
        GraphicsScenes.forScene(GraphicsScenes.Default, scene -> {
            // Only point light data is re-added; other provider types skip this branch but still
            // reach the voxel resize below.
            if (light instanceof PointLightData) {
                PointLightData lightData = (PointLightData)light;
                lightLayer.addPointLight(lightData);
                scene.addPointLight(lightData, lightLayer.getTimeOfDay());
            }

            // The light's position is passed as both arguments of the resize.
            scene.voxels.resize(light.getPosition(), light.getPosition());
        });
    }

    @Override
    public void redo() {
        lightLayer.removeLight(GraphicsScenes.Default, lightSource);
    }

    @Override
    public String getDescription() {
        return "Delete Light";
    }
}
