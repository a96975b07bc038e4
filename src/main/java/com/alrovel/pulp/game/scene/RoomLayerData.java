/*
 * Base class for every room layer's serialized data, holding the name, type, visibility and
 * sortIndex that all layer kinds share. After a read, it fills in a missing name and type. It also
 * infers the type from the name and class when possible.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.scene.TileLayerData;

@ObjectPropertyDialog(name = "Layer")
@JsonSerializable
public abstract class RoomLayerData implements AnnotatedJsonObject {

    @JsonSerialize(name = "name")
    @ObjectProperty(label = "Layer Name", sortIndex = 0)
    public String layerName;

    @JsonSerialize(name = "type")
    public RoomLayerType layerType;

    @JsonSerialize
    public boolean visible = true;

    /**
     * -1 marks a layer with no assigned position. RoomData and RoomLayerMap order and key layers
     * by this value.
     */
    @JsonSerialize(name = "sort-index")
    public int sortIndex = -1;

    /**
     * Only layers that implement RoomLayerDataQuery can report empty. Every other layer reports
     * false.
     */
    public boolean isEmpty()
    {
        if (this instanceof RoomLayerDataQuery) {
            RoomLayerDataQuery query = (RoomLayerDataQuery)this;
            return query.getContentCount() == 0;
        }
        return false;
    }

    /**
     * Merging requires the exact same runtime class. A subclass does not match its parent.
     */
    public boolean canMergeWith(RoomLayerData other) {
        return this.getClass().equals(other.getClass());
    }

    @Override
    public void onJsonWrite() {

    }

    /**
     * The name is defaulted first because getTypeByName calls equals on it.
     */
    @Override
    public void onJsonRead() {
        if (layerName == null) {
            layerName = RoomLayerType.UserDefined.getDefaultLayerName();
        }

        if (layerType == null) {
            layerType = RoomLayerType.getTypeByName(layerName, getClass());
        }

        // Tile layers stored as UserDefined are matched again by name. A system name such as
        // "floor tiles" upgrades the type, and a warning is logged.
        if (layerType == RoomLayerType.UserDefined && getClass().equals(TileLayerData.class)) {
            layerType = RoomLayerType.getTypeByName(layerName, getClass());
            if (layerType != RoomLayerType.UserDefined) {
                PulpHero.log.warn("Patched layer type for layer '{}'. Scene should be re-saved.", layerName);
            }
        }
    }
}
