/*
 * Lists the system layer kinds a room is expected to have, plus UserDefined for everything else.
 * Each kind pairs a default name, optional alternate names and the exact data class. getTypeByName
 * uses these pairs to infer a type from a layer's name and class.
 */
package com.alrovel.pulp.game.scene;

import com.alrovel.pulp.graphics.scene.TileLayerData;

public enum RoomLayerType {

    /**
     * Two constants can share a name if their classes differ. For example, "chasm walls" resolves
     * to ChasmWalls for WallLayerData and to ChasmWallTiles for TileLayerData.
     */
    ChasmFloorTiles("chasm floor", TileLayerData.class),
    ChasmFloorBorderTiles("chasm floor borders", TileLayerData.class),
    ChasmWalls("chasm walls", WallLayerData.class),
    ChasmWallTiles("chasm walls", TileLayerData.class),
    FloorTiles("floor", TileLayerData.class, "floor tiles"),
    ChasmWallBorderTiles("chasm wall borders", TileLayerData.class),
    FloorBorderTiles("floor borders", TileLayerData.class),
    Walls("walls", WallLayerData.class),
    WallTiles("walls", TileLayerData.class, "wall tiles"),
    WallBorderTiles("wall borders", TileLayerData.class),
    Collisions("collision layer", CollisionLayerData.class),

    /**
     * The catch-all type, returned when no name and class pair matches.
     */
    UserDefined("[no name]", RoomLayerData.class);

    private final String defaultLayerName;
    private final Class<? extends RoomLayerData> layerDataType;
    private final String[] alternateLayerNames;

    RoomLayerType(String defaultLayerName, Class<? extends RoomLayerData> layerDataType, String ... alternateLayerNames)
    {
        this.defaultLayerName = defaultLayerName;
        this.layerDataType = layerDataType;
        this.alternateLayerNames = alternateLayerNames;
    }

    String getDefaultLayerName() {
        return defaultLayerName;
    }

    /**
     * Exact class equality, so UserDefined matches only RoomLayerData itself.
     */
    public boolean isOfType(Class<? extends RoomLayerData> layerDataType) {
        return layerDataType.equals(this.layerDataType);
    }

    /**
     * Default names are all checked before any alternate name, and both checks require the exact
     * class. layerName must not be null.
     */
    public static RoomLayerType getTypeByName(String layerName, Class<? extends RoomLayerData> layerDataType) {
        for (RoomLayerType value : values) {
            if (layerName.equals(value.defaultLayerName) && layerDataType.equals(value.layerDataType)) {
                return value;
            }
        }

        for (RoomLayerType value : values) {
            for (String alternateLayerName : value.alternateLayerNames) {
                if (layerName.equals(alternateLayerName) && layerDataType.equals(value.layerDataType)) {
                    return value;
                }
            }
        }
        return UserDefined;
    }

    /**
     * Any type other than UserDefined counts as a fixed system layer.
     */
    public static boolean isImmutable(RoomLayerType layerType) {
        return layerType != UserDefined;
    }


    /**
     * A cached copy, because values() returns a new array on each call.
     */
    private static final RoomLayerType[] values = RoomLayerType.values();
}
