/*
 * Holds a room layer's point light data and ties it to lights in the graphics scene by position.
 * containsLightSource, findLight and removeLight each match a LightSource to stored PointLightData
 * by equal position, taking the first match. Showing or hiding the layer switches the matching
 * point lights in the default scene on or off. onPropertiesChanged refreshes those lights with the
 * layer's time of day.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.alrovel.game.GameRuntimeException;
import com.alrovel.pulp.game.scene.RoomLayerData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.lights.LightSource;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.scene.LightLayerData;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.LightDataProvider;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.pulp.graphics.shapes.Shape;

public class LightLayer extends RoomLayer<LightLayerData> {
    public enum Type {
        PointLight,
    }

    /**
     * Each constant fetches its shape from Graphics.assets.shapes while the enum class
     * initialises. The shape assets must therefore be loaded before ShapeType is first used.
     */
    public enum ShapeType {
        None("none"),
        Sphere("sphere"),
        Capsule("capsule");

        private String serializeName;
        private Shape shape;

        ShapeType(String serializeName) {
            this.serializeName = serializeName;
            this.shape = Graphics.assets.shapes.get(serializeName);
        }

        public String getSerializeName() {
            return serializeName;
        }

        /**
         * Case-sensitive linear scan, so "capsule" gives Capsule. Any unknown name, including
         * null, throws GameRuntimeException.
         */
        static ShapeType getBySerializeName(String serializeName) {
            for (ShapeType value : ShapeType.values()) {
                if (value.serializeName.equals(serializeName)) {
                    return value;
                }
            }
            throw new GameRuntimeException("Invalid serialize name!");
        }
    }

    public LightLayer(LightLayerData layerData) {
        super(layerData);
    }

    @Override
    public void copyMetaLayerData(RoomLayerData other) {
        super.copyMetaLayerData(other);
        layerData.timeOfDay = ((LightLayerData)other).timeOfDay;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        GraphicsScenes.forScene(GraphicsScenes.Default, scene->scene.forEachPointLight(light -> {
            if (containsLightSource(light)) {
                light.setActive(visible);
            }
        }));
    }

    @Override
    public TimeOfDay getTimeOfDay() {
        return layerData.timeOfDay;
    }

    @Override
    public void compact() {

    }

    /**
     * Stores the data only. No scene light is created here.
     */
    public void addPointLight(PointLightData light) {
        layerData.pointLights.add(light);
    }

    /**
     * Only PointLightSource is handled. Any other source type, or a position with no stored light,
     * gives null.
     */
    public LightDataProvider<?> findLight(LightSource lightSource) {
        if (lightSource instanceof PointLightSource) {
            int dataIndex = ArrayUtils.findIndex(layerData.pointLights, light->lightSource.getPosition().equals(light.position));
            if (dataIndex >= 0) {
                return layerData.pointLights.get(dataIndex);
            }
        }
        return null;
    }

    /**
     * The data entry is removed only when the scene reports that it removed the light. If the
     * scene removal fails, the layer data is left unchanged.
     */
    public void removeLight(GraphicsScenes sceneType, LightSource lightSource) {
        GraphicsScenes.forScene(sceneType, scene->{
            if (lightSource instanceof PointLightSource) {
                if (scene.removePointLight((PointLightSource) lightSource)) {
                    int dataIndex = ArrayUtils.findIndex(layerData.pointLights, light->lightSource.getPosition().equals(light.position));
                    if (dataIndex >= 0) {
                        layerData.pointLights.removeIndex(dataIndex);
                    }
                }
            }
        });
    }

    /**
     * Walks backwards so removals do not skip elements, and keeps only the sources positioned at
     * one of this layer's lights.
     */
    public void filterLightSources(Array<LightSource> lightSources) {
        for (int i=lightSources.size-1; i>=0; i--) {
            LightSource lightSource = lightSources.get(i);
            if (!containsLightSource(lightSource)) {
                lightSources.removeIndex(i);
            }
        }
    }

    private boolean containsLightSource(LightSource lightSource) {
        for (PointLightData light : layerData.pointLights) {
            if (light.position.equals(lightSource.getPosition())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notify the layer that it's properties have changed (something is dirty). The layer should handle this
     * accordingly and apply to the necessary systems.
     */
    @Override
    public void onPropertiesChanged() {
        // The default scene re-evaluates its point lights against this layer's time of day, using
        // containsLightSource to decide which lights belong to the layer.
        GraphicsScenes.forScene(GraphicsScenes.Default, scene->{
            scene.refreshPointLights(layerData.timeOfDay, this::containsLightSource);
        });
    }
}
