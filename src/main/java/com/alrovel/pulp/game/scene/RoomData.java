/*
 * Holds a room's serialized layer lists together with its collision and module data, and provides
 * whole-room operations over them. getSortedLayersArray merges every layer list, plus the
 * collision layer, into one array ordered by sortIndex. RoomLayerMap relies on that single
 * ordering when matching layers. extendRoomSize grows a bounding box around the content, relocate
 * shifts all layers by one offset, and getMostUsedTileSet counts tiles per set name.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.function.Predicate;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.alrovel.game.graphics.voxel.VoxelSpriteView;
import com.alrovel.pulp.graphics.scene.DecalLayerData;
import com.alrovel.pulp.graphics.scene.EffectSpriteLayerData;
import com.alrovel.pulp.graphics.scene.LightLayerData;
import com.alrovel.pulp.graphics.scene.ObjectLayerData;
import com.alrovel.pulp.graphics.scene.SpriteLayerData;
import com.alrovel.pulp.graphics.scene.TileLayerData;

import java.util.Collection;
import java.util.Comparator;

@JsonSerializable(writeNull = true)
public class RoomData implements AnnotatedJsonObject {
    /**
     * Each layer list is written under the hyphenated key in its annotation and starts as an empty
     * Array, so loops over it need no null check.
     */
    @JsonSerialize(name = "tile-layers", array=@JsonArray(TileLayerData.class))
    public Array<TileLayerData> tileLayers = new Array<TileLayerData>();
    @JsonSerialize(name = "object-layers", array=@JsonArray(ObjectLayerData.class))
    public Array<ObjectLayerData> objectLayers = new Array<ObjectLayerData>();
    @JsonSerialize(name = "decal-layers", array=@JsonArray(DecalLayerData.class))
    public Array<DecalLayerData> decalLayers = new Array<DecalLayerData>();
    @JsonSerialize(name = "wall-layers", array=@JsonArray(WallLayerData.class))
    public Array<WallLayerData> wallLayers = new Array<WallLayerData>();
    @JsonSerialize(name = "sprite-layers", array=@JsonArray(SpriteLayerData.class))
    public Array<SpriteLayerData> spriteLayers = new Array<SpriteLayerData>();
    @JsonSerialize(name = "effect-sprite-layers", array=@JsonArray(EffectSpriteLayerData.class))
    public Array<EffectSpriteLayerData> effectSpriteLayers = new Array<>();
    @JsonSerialize(name = "light-layers", array=@JsonArray(LightLayerData.class))
    public Array<LightLayerData> lightLayers = new Array<>();
    /**
     * This can be null: getSortedLayersArray checks for that, but relocate dereferences it without
     * a check.
     */
    @JsonSerialize(name = "collision-layer")
    public CollisionLayerData collisionLayer;
    @JsonSerialize
    public RoomModuleData moduleData;

    public RoomModuleBakeData moduleBakeData;

    /**
     * These compare only sortIndex. Layers of different kinds that share an index are not ordered
     * against each other by anything else.
     */
    private static final Comparator<RoomLayerData> ascendingIndexSorter = Functions.comparingInt((RoomLayerData layer) -> layer.sortIndex);
    private static final Comparator<RoomLayerData> descendingIndexSorter = Functions.comparingIntDescending((RoomLayerData layer) -> layer.sortIndex);

    /**
     * Only tileLayers is reordered here, ascending by sortIndex. The other lists keep their stored
     * order.
     */
    void sortLayers() {
        tileLayers.sort(ascendingIndexSorter);
    }

    /**
     * Returns the same merged, sorted layers as getSortedLayersArray, exposed as a Collection.
     */
    public Collection<RoomLayerData> getSortedLayers(boolean descending) {
        return ArrayUtils.asCollection(getSortedLayersArray(descending));
    }

    public Array<RoomLayerData> getSortedLayersArray(boolean descending) {
        return getSortedLayersArray(descending, layer -> true);
    }

    /**
     * Builds a new Array on each call that holds the existing layer objects, not copies. Layers
     * are visited list by list, and the sort at the end decides the final order. Example: tile
     * index 2, object index 0 and collision index 1 come out as 0, 1, 2 when ascending.
     */
    public Array<RoomLayerData> getSortedLayersArray(boolean descending, Predicate<RoomLayerData> filter) {
        Array<RoomLayerData> layers = new Array<RoomLayerData>();

        Consumer<RoomLayerData> consumer = layer -> {
            if (filter.test(layer)) {
                layers.add(layer);
            }
        };

        Iterables.forEach(tileLayers, consumer);
        Iterables.forEach(objectLayers, consumer);
        Iterables.forEach(decalLayers, consumer);
        Iterables.forEach(wallLayers, consumer);
        Iterables.forEach(spriteLayers, consumer);
        Iterables.forEach(lightLayers, consumer);
        Iterables.forEach(effectSpriteLayers, consumer);
        // The collision layer is a single optional object rather than a list, so it is added on
        // its own and only when present.
        if (collisionLayer != null)
            consumer.accept(collisionLayer);

        layers.sort(descending ? descendingIndexSorter : ascendingIndexSorter);

        return layers;
    }

    /**
     * Widens the given box in place and returns it. Coordinates are kept as inclusive min and max
     * corners and turned back into orig and dims at the end. Example: orig (0,0,0), dims (4,4,1),
     * and one tile at (2,0) in a 16x16 set. This gives min (0,0,-1) and max (48,16,0), so the
     * result is orig (0,0,-1) with dims (49,17,2).
     */
    public IntBoundingBox extendRoomSize(IntBoundingBox aabb, boolean tilesOnly)
    {
        IntVector3 mins = new IntVector3();
        IntVector3 maxs = new IntVector3();

        // A box with positive area seeds the extremes with its inclusive far corner, orig + dims -
        // 1.
        if (aabb.area() > 0) {
            mins.set(aabb.orig);
            maxs.set(aabb.orig).add(aabb.dims).sub(IntVector3.ONE);
        } else {
            // Otherwise extreme sentinels are used, so the first point found becomes both min and
            // max.
            mins.set(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
            maxs.set(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

        IntVector3 tmpIVec3 = new IntVector3();

        //Update from tiles.
        Iterables.forEach(tileLayers, tileLayer -> tileLayer.forEach((tileSet, tiles) -> {
            int tileWidth = tileSet.getTileWidth();
            int tileHeight = tileSet.getTileHeight();
            Iterables.forEach(tiles.tilesXY, tile -> {
                int x = tile.position.x * tileWidth;
                int y = tile.position.y * tileHeight;
                // Each tile covers z from -1 to 0 and spans one tile size from its scaled grid
                // position.
                mins.mins(x, y, -1);
                maxs.maxs(x + tileWidth, y + tileHeight, 0);
            });
        }));

        // With tilesOnly set, the object, sprite and light layers are left out of the bounds.
        if (!tilesOnly) {
            //Update from sprites.
            Iterables.forEach(objectLayers, objectLayer -> objectLayer.forEach((sprite, instances) -> Iterables.forEach(instances, instance -> {
                VoxelSpriteView view = sprite.getView(instance.index);
                view.convertToGeometryWorldPosition(tmpIVec3, instance.position);
                IntVector3 dims = view.getAabb().dims;
                mins.mins(tmpIVec3.x, tmpIVec3.y, tmpIVec3.z);
                maxs.maxs(tmpIVec3.x + dims.x, tmpIVec3.y + dims.y, tmpIVec3.z + dims.z);
            })));

            //Update from single sprites.
            Iterables.forEach(spriteLayers, spriteLayer -> spriteLayer.forEach((sprite, instances) -> {
                // Sprites with a prebuilt mesh add nothing to the bounds.
                if (sprite.isPrebuiltMesh()) return;

                Iterables.forEach(instances, instance -> {
                    // Both corners of the sprite's box are offset by the instance position before
                    // the isometric conversion. The min corner and the far corner are converted
                    // separately.
                    IntBoundingBox tmpAabb = sprite.getAabb(new IntBoundingBox(), 0);
                    tmpIVec3.set(tmpAabb.orig).add(instance.position);
                    Isometric.convertToGeometryWorldPosition(tmpIVec3, tmpIVec3);
                    mins.mins(tmpIVec3);
                    tmpIVec3.set(tmpAabb.orig).add(tmpAabb.dims).add(instance.position);
                    Isometric.convertToGeometryWorldPosition(tmpIVec3, tmpIVec3);
                    maxs.maxs(tmpIVec3);
                });
            }));

            //Update from lights.
            Iterables.forEach(lightLayers, lightLayer -> Iterables.forEach(lightLayer.pointLights, light -> {
                Isometric.convertToGeometryWorldPosition(tmpIVec3, light.position);
                mins.mins(tmpIVec3);
                maxs.maxs(tmpIVec3);
            }));
        }

        // If no content was found and the input box was empty, the sentinels are still crossed.
        // The box then collapses to a single point at the origin with dims (1,1,1).
        if (mins.x > maxs.x) {
            mins.set(IntVector3.ZERO);
            maxs.set(IntVector3.ZERO);
        }

        aabb.orig.set(mins);
        aabb.dims.set(maxs).sub(mins).add(IntVector3.ONE);

        return aabb;
    }

    /**
     * Tile and wall layers get the offset divided by 16, with a clip rectangle whose orig and dims
     * are doubled. The other layers get the raw offset. The collision layer and moduleData bounds
     * get the offset divided by 32. Java integer division truncates toward zero, so offset
     * (48,-40) gives (3,-2) and then (1,-1). collisionLayer and moduleData must both be set.
     */
    public void relocate(IntVector2 offset, IntRectangle clipBounds) {
        IntVector2 tileOffset = new IntVector2(offset.x / 16, offset.y / 16);
        IntRectangle tileClip = new IntRectangle(clipBounds);
        tileClip.orig.mul(2);
        tileClip.dims.mul(2);

        Iterables.forEach(tileLayers, layer -> layer.relocate(tileOffset, tileClip));
        Iterables.forEach(objectLayers, layer -> layer.relocate(offset));
        Iterables.forEach(decalLayers, layer -> layer.relocate(offset));
        Iterables.forEach(wallLayers, layer -> layer.relocate(tileOffset, tileClip));
        Iterables.forEach(spriteLayers, layer -> layer.relocate(offset));
        Iterables.forEach(effectSpriteLayers, layer -> layer.relocate(offset));
        Iterables.forEach(lightLayers, layer -> layer.relocate(offset));

        // The same vector is reset only after the tile and wall layers have been relocated with
        // the finer value.
        tileOffset.set(offset.x / 32, offset.y / 32);
        collisionLayer.relocate(tileOffset, clipBounds, offset);

        moduleData.bounds.orig.add(tileOffset);
    }

    /**
     * Sums tilesXY sizes per set name across all tile layers. Example: one layer with grass 10 and
     * stone 4, and another with stone 8, gives stone 12, which wins.
     */
    public String getMostUsedTileSet()
    {
        ObjectIntMap<String> map = new ObjectIntMap<String>();

        for (TileLayerData layer : tileLayers) {
            layer.forEach((set, tiles) -> {
                String name = set.getName();
                int count = map.get(name, 0) + tiles.tilesXY.size;
                map.put(name, count);
            });
        }

        String bestName = null; int bestCount = 0;

        for (ObjectIntMap.Entry<String> entry : map) {
            // The comparison is strict, so on a tie the entry met first in ObjectIntMap's hash
            // order wins. Sets with zero tiles never win.
            if (bestCount < entry.value) {
                bestName = entry.key;
                bestCount = entry.value;
            }
        }

        // When there are no tile layers or every set is empty, this fallback name is returned
        // instead of null.
        if (bestName == null)
            bestName = "dummyTiles01";

        return bestName;
    }

    /**
     * Linear scan that returns the first layer with a matching sortIndex, or null.
     */
    private TileLayerData getTileLayerBySortIndex(int sortIndex)
    {
        for (int i = 0; i < tileLayers.size; ++i) {
            TileLayerData layer = tileLayers.get(i);
            if (layer.sortIndex == sortIndex)
                return layer;
        }
        return null;
    }

    private DecalLayerData getDecalLayerBySortIndex(int sortIndex)
    {
        for (int i = 0; i < decalLayers.size; ++i) {
            DecalLayerData layer = decalLayers.get(i);
            if (layer.sortIndex == sortIndex)
                return layer;
        }
        return null;
    }

    @Override
    public void onJsonWrite() {

    }

    @Override
    public void onJsonRead() {

    }

    /**
     * Adds one to the sortIndex of every layer at or above the given layer's index, opening a
     * slot. The given layer itself is not added to any list.
     */
    private void insertLayer(RoomLayerData layer)
    {
        Collection<RoomLayerData> layers = getSortedLayers(true);
        for (RoomLayerData l : layers) {
            if (l.sortIndex >= layer.sortIndex) {
                l.sortIndex++;
            }
        }
    }
}
