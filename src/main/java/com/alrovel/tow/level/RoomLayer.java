/*
 * Base class for every room layer. It wraps one layer data object and exposes its name, type,
 * visibility and sort index. As a LayerViewListener it tracks whether it is the selected layer.
 * Subclasses supply compact and may extend visibility, metadata copying, time of day and
 * onPropertiesChanged.
 */
package com.alrovel.tow.level;

import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.scene.RoomLayerData;
import com.alrovel.pulp.game.scene.RoomLayerType;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.TimeOfDay;

public abstract class RoomLayer<T extends RoomLayerData> implements LayerViewListener {
    /**
     * The caller's data object is held by reference, and getLayerData returns it, so every setter
     * writes straight into it.
     */
    protected final T layerData;

    protected boolean isActive = false;

    public RoomLayer(T layerData) {
        this.layerData = layerData;
    }

    public String getLayerName() {
        return layerData.layerName;
    }

    public void setLayerName(String layerName) {
        layerData.layerName = layerName;
    }

    public RoomLayerType getLayerType() {
        return layerData.layerType;
    }

    /**
     * Sets the type to UserDefined, which is what isLocked tests through
     * RoomLayerType.isImmutable.
     */
    public void resetLayerType() {
        layerData.layerType = RoomLayerType.UserDefined;
    }

    public boolean isLocked() {
        return RoomLayerType.isImmutable(layerData.layerType);
    }

    public boolean isVisible() {
        return layerData.visible;
    }

    public void setVisible(boolean visible) {
        // After storing the flag, all lights in the default scene are refreshed.
        layerData.visible = visible;
        GraphicsScenes.forScene(GraphicsScenes.Default, GraphicsScene::refreshAllLights);
    }

    public TimeOfDay getTimeOfDay() {
        // Layers without their own time of day report Always.
        return TimeOfDay.Always;
    }

    public int getSortIndex() {
        return layerData.sortIndex;
    }
    public void setSortIndex(int sortIndex) {
        layerData.sortIndex = sortIndex;
    }

    public T getLayerData() {
        return layerData;
    }

    public void copyMetaLayerData(RoomLayerData other) {
        // Only visibility is copied here. Name, type and sort index stay unchanged.
        layerData.visible = other.visible;
    }

    public abstract void compact();

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        isActive = this == layer;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Notify the layer that it's properties have changed (something is dirty). The layer should handle this
     * accordingly and apply to the necessary systems.
     */
    public void onPropertiesChanged() {

    }
}
