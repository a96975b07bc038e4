/*
 * Turns one RoomData into editable runtime layers: the constructor wraps every tile, object,
 * decal, wall, sprite, light and effect layer entry, plus an optional collision layer, and the add
 * and remove methods change the runtime lists and the RoomData lists together so the two stay
 * aligned. Layer order comes from each layer's sortIndex, and the sorted views merge all the
 * per-type lists into one array. The bake methods copy content from another layer's data into a
 * target layer here, shifting it by a pixel offset; tile-based content first divides that offset
 * by a tile size. A single RoomQueries instance, handed to tile and wall layers, lets them look up
 * sibling layers, the room name and the module bounds. Shadow id remapping keeps state between
 * bake calls until resetShadowIdRemap rebuilds it.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.badlogic.gdx.utils.IntIntMap;
import com.alrovel.game.graphics.voxel.VoxelDecalInstance;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.EntitySpawn;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomLayerData;
import com.alrovel.pulp.game.scene.RoomLayerType;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;
import com.alrovel.pulp.game.scene.WallGridData;
import com.alrovel.pulp.game.scene.WallLayerData;
import com.alrovel.pulp.gameplay.objects.AreaEffectSpawn;
import com.alrovel.pulp.gameplay.objects.CameraFocusPoint;
import com.alrovel.pulp.gameplay.objects.TriggerArea;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.DecalLayerData;
import com.alrovel.pulp.graphics.scene.EffectSpriteLayerData;
import com.alrovel.pulp.graphics.scene.LightLayerData;
import com.alrovel.pulp.graphics.scene.ObjectLayerData;
import com.alrovel.pulp.graphics.scene.SpriteLayerData;
import com.alrovel.pulp.graphics.scene.TileLayerData;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;
import com.alrovel.pulp.graphics.voxel.ObjectInstanceData;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;

import java.util.Collection;
import java.util.Comparator;

/**
 * Rooms hold all of the objects/sprites in a Room as well as accessors for level data.
 * <br/>
 * Rooms are created from {@link RoomData}.
 */
public class Room {
    /**
     * Backing data for the room; the layer add and remove methods mutate its lists in step with
     * the runtime arrays below, and compactRoomData returns this same object.
     */
    private RoomData roomData;

    /**
     * Runtime wrappers, filled by the constructor in the same order as the matching roomData
     * lists; each wrapper's layerData is the element it was built from.
     */
    public final Array<TileLayer> tileLayers = new Array<>();
    public final Array<ObjectLayer> objectLayers = new Array<>();
    public final Array<DecalLayer> decalLayers = new Array<>();
    public final Array<WallLayer> wallLayers = new Array<>();
    public final Array<SpriteLayer> spriteLayers = new Array<>();
    public final Array<EffectSpriteLayer> effectSpriteLayers = new Array<>();
    public final Array<LightLayer> lightLayers = new Array<>();
    /**
     * Stays null when the room data has no collision layer; the sorted views and the size count
     * then leave it out.
     */
    public CollisionLayer collisionLayer;
    /**
     * Built from a one-element array holding only this room's data, and passed to every wall
     * layer, so all wall layers share one grid.
     */
    public final WallGridData grid;

    /**
     * Maps an incoming shared shadow id to the id used in this room; identity entries seeded by
     * resetShadowIdRemap mark ids that are already taken.
     */
    private final IntIntMap shadowIdRemap = new IntIntMap();
    /**
     * Scratch vector for removeAllTiles; the bake methods declare their own local of the same name
     * instead.
     */
    private final IntVector2 tmpIVec2 = new IntVector2();


    public Room(RoomData roomData) {
        this.roomData = roomData;
        this.grid = new WallGridData(new Array<>(new RoomData[]{roomData}), null);

        Iterables.forEach(roomData.tileLayers, layerData -> {
            // queries is a field initializer, so it is already set when the constructor body runs,
            // even though it is declared further down.
            TileLayer tileLayer = new TileLayer(layerData, queries);
            tileLayers.add(tileLayer);
        });
        Iterables.forEach(roomData.objectLayers, layerData -> objectLayers.add(new ObjectLayer(layerData)));
        Iterables.forEach(roomData.decalLayers, layerData -> decalLayers.add(new DecalLayer(layerData)));
        Iterables.forEach(roomData.wallLayers, layerData -> wallLayers.add(new WallLayer(layerData, grid, queries)));
        Iterables.forEach(roomData.spriteLayers, layerData -> spriteLayers.add(new SpriteLayer(layerData)));
        Iterables.forEach(roomData.lightLayers, layerData -> lightLayers.add(new LightLayer(layerData)));
        Iterables.forEach(roomData.effectSpriteLayers, layerData -> effectSpriteLayers.add(new EffectSpriteLayer(layerData)));
        // Absence of collision data is allowed; every other layer kind is simply iterated, so an
        // empty list yields no layers.
        if (roomData.collisionLayer != null) {
            this.collisionLayer = new CollisionLayer(roomData.collisionLayer);
        }

        validateRoomData();
    }

    public RoomData getRoomData() {
        return roomData;
    }

    /**
     * Wraps the freshly built array from getSortedLayersArray, so callers may iterate it while
     * changing sort indices without affecting the order they see.
     */
    public Collection<RoomLayer> getSortedLayers(boolean descending) {
        return ArrayUtils.asCollection(getSortedLayersArray(descending));
    }

    public Array<RoomLayer> getSortedLayersArray(boolean descending) {
        // Exact element count, so the array is allocated once; the extra one counts the collision
        // layer only when it exists.
        int size = tileLayers.size + objectLayers.size + decalLayers.size + wallLayers.size + spriteLayers.size +
                lightLayers.size + effectSpriteLayers.size + (collisionLayer != null ? 1 : 0);
        Array<RoomLayer> layers = new Array<>(size);
        Iterables.forEach(tileLayers, layers::add);
        Iterables.forEach(objectLayers, layers::add);
        Iterables.forEach(decalLayers, layers::add);
        Iterables.forEach(wallLayers, layers::add);
        Iterables.forEach(spriteLayers, layers::add);
        Iterables.forEach(lightLayers, layers::add);
        Iterables.forEach(effectSpriteLayers, layers::add);
        if (collisionLayer != null) {
            layers.add(collisionLayer);
        }
        // Order is by layerData.sortIndex only; the layer kind plays no part once the lists are
        // merged.
        layers.sort(descending ? descendingIndexSorter : ascendingIndexSorter);
        return layers;
    }

    /**
     * Both comparators read sortIndex straight from the layer data, so a sort index changed
     * through a layer setter is seen on the next sort.
     */
    private static final Comparator<RoomLayer> ascendingIndexSorter = Functions.comparingInt(l -> l.layerData.sortIndex);
    private static final Comparator<RoomLayer> descendingIndexSorter = Functions.comparingIntDescending(l -> l.layerData.sortIndex);

    /**
     * Creates a blank data object of the requested class, wraps it, names it and gives it the sort
     * index, then registers it in both the runtime list and roomData. Only the six listed data
     * classes are accepted; a wall or collision data class, or anything else, throws. The tile
     * layer is registered through addTileLayer before it is named, because that method builds the
     * wrapper itself with queries; the other kinds are built here and registered afterwards.
     */
    private RoomLayer<?> addEmptyLayer(int layerSortIndex, String layerName, Class<? extends RoomLayerData> layerType) {
        if (layerType.equals(TileLayerData.class)) {
            TileLayer layer = addTileLayer(new TileLayerData());
            layer.setLayerName(layerName);
            layer.setSortIndex(layerSortIndex);
            layer.resetLayerType(); // Start using unique layer type
            return layer;
        } else if (layerType.equals(ObjectLayerData.class)) {
            ObjectLayer layer = new ObjectLayer(new ObjectLayerData());
            layer.setLayerName(layerName);
            layer.setSortIndex(layerSortIndex);
            layer.resetLayerType(); // Start using unique layer type
            addObjectLayer(layer);
            return layer;
        } else if (layerType.equals(DecalLayerData.class)) {
            DecalLayer layer = new DecalLayer(new DecalLayerData());
            layer.setLayerName(layerName);
            layer.setSortIndex(layerSortIndex);
            layer.resetLayerType(); // Start using unique layer type
            addDecalLayer(layer);
            return layer;

        } else if (layerType.equals(SpriteLayerData.class)) {
            SpriteLayer layer = new SpriteLayer(new SpriteLayerData());
            layer.setLayerName(layerName);
            layer.setSortIndex(layerSortIndex);
            layer.resetLayerType(); // Start using unique layer type
            addSpriteLayer(layer);
            return layer;

        } else if (layerType.equals(EffectSpriteLayerData.class)) {
            EffectSpriteLayer layer = new EffectSpriteLayer(new EffectSpriteLayerData());
            layer.setLayerName(layerName);
            layer.setSortIndex(layerSortIndex);
            layer.resetLayerType(); // Start using unique layer type
            addEffectSpriteLayer(layer);
            return layer;
        }  else if (layerType.equals(LightLayerData.class)) {
            LightLayer layer = new LightLayer(new LightLayerData());
            layer.setLayerName(layerName);
            layer.setSortIndex(layerSortIndex);
            layer.resetLayerType(); // Start using unique layer type
            addLightLayer(layer);
            return layer;
        } else {
            throw new RuntimeException("Invalid layer type");
        }
    }

    /**
     * Builds the wrapper with the shared queries and appends it and its data to the two parallel
     * lists; the other add methods take a ready-made layer and do the same append without queries.
     */
    public TileLayer addTileLayer(TileLayerData layerData) {
        TileLayer layer = new TileLayer(layerData, queries);
        tileLayers.add(layer);
        roomData.tileLayers.add(layer.layerData);
        return layer;
    }

    public void addObjectLayer(ObjectLayer layer) {
        objectLayers.add(layer);
        roomData.objectLayers.add(layer.layerData);
    }

    public void addDecalLayer(DecalLayer layer) {
        decalLayers.add(layer);
        roomData.decalLayers.add(layer.layerData);
    }

    public void addSpriteLayer(SpriteLayer layer) {
        spriteLayers.add(layer);
        roomData.spriteLayers.add(layer.layerData);
    }

    public void addEffectSpriteLayer(EffectSpriteLayer layer) {
        effectSpriteLayers.add(layer);
        roomData.effectSpriteLayers.add(layer.layerData);
    }

    public void addLightLayer(LightLayer layer) {
        lightLayers.add(layer);
        roomData.lightLayers.add(layer.layerData);
    }

    /**
     * Tries each per-type list in turn and stops at the first that held the layer; a collision
     * layer or a layer not in this room returns false.
     */
    public boolean removeLayer(RoomLayer layer) {
        // Removes the layer, returns true if this layer was found/destroyed
        // Wall layers are never removed, and the last layer of each type is kept
        return removeLayer(tileLayers, roomData.tileLayers, layer) ||
               removeLayer(objectLayers, roomData.objectLayers, layer) ||
               removeLayer(decalLayers, roomData.decalLayers, layer) ||
               removeLayer(spriteLayers, roomData.spriteLayers, layer) ||
               removeLayer(lightLayers, roomData.lightLayers, layer) ||
               removeLayer(effectSpriteLayers, roomData.effectSpriteLayers, layer);
    }

    /**
     * The size check is per list, so a layer that is the only one of its type is never removed and
     * false is returned. Matching is by reference, scanning from the end, and the data entry is
     * removed by identity too, keeping the runtime and data lists aligned.
     */
    private <T extends RoomLayer<T2>, T2 extends RoomLayerData> boolean removeLayer(Array<T> layers, Array<T2> dataLayers, RoomLayer layer) {
        if (layers.size < 2)
            return false;

        for (int i = layers.size-1; i >= 0; i--) {
            if (layers.get(i) == layer) {
                layers.removeIndex(i);

                T2 layerData = (T2)layer.layerData;
                dataLayers.removeValue(layerData, true);

                return true;
            }
        }
        return false;
    }

    public RoomLayer<?> appendNewLayer(Class<? extends RoomLayerData> layerDataType, String layerName) {
        // getMaxLayerSortIndex returns -1 for a room with no layers, so the first appended layer
        // gets sort index 0.
        int sortIndex = getMaxLayerSortIndex() + 1;
        return addEmptyLayer(sortIndex, layerName, layerDataType);
    }

    /**
     * Makes room for the new layer right after afterLayerSortIndex by bumping every layer at or
     * above the target index up by one. For example, with layers at 0, 1 and 2 and
     * afterLayerSortIndex 0, the layers at 1 and 2 move to 2 and 3 and the new layer takes 1.
     */
    public RoomLayer<?> insertNewLayer(Class<? extends RoomLayerData> layerDataType,
                                       int afterLayerSortIndex, String layerName) {
        int sortIndex = afterLayerSortIndex + 1;
        // The sorted collection is built before the loop, so raising indices inside it does not
        // change which layers are visited; each layer is bumped at most once.
        for (RoomLayer layer : getSortedLayers(true)) {
            if (layer.getSortIndex() >= sortIndex) {
                layer.setSortIndex(layer.getSortIndex() + 1); // Insert new layer by adjusting sort indices
            }
        }
        return addEmptyLayer(sortIndex, layerName, layerDataType);
    }

    /**
     * Clears the target area before walls are baked: for every source wall tile with a non-zero
     * height it removes the walls and attached tiles at the shifted position here.
     */
    public void prebakeWallData(GraphicsScenes sceneType, int layerSortIndex, RoomLayerData sourceLayerData, int sourceOffsetX, int sourceOffsetY) {
        final IntVector2 tmpIVec2 = new IntVector2();
        // Tile size comes from the first wall layer, so at least one wall layer must exist; the
        // pixel offset becomes whole tiles by integer division, e.g. offset 64 with width 32 gives
        // 2.
        int tileWidth = wallLayers.get(0).tileWidth;
        int tileHeight = wallLayers.get(0).tileHeight;
        WallLayerData sourceData = (WallLayerData)sourceLayerData;

        sourceData.forEach((set, tile) -> {
            // Zero-height entries carry no wall and clear nothing.
            if (set.height == 0) return;
            tmpIVec2.set(tile.position).add(sourceOffsetX / tileWidth, sourceOffsetY / tileHeight);
            removeAllTiles(tmpIVec2.x, tmpIVec2.y);
        });
    }

    /**
     * Queues removal of a wall and every tile drawn for it, first on the chasm layers and then on
     * the normal wall layers. Each lookup through queries throws if that immutable layer is
     * missing. Removals are only queued on the tile layers; the wall entries themselves are
     * removed at once.
     */
    private void removeAllTiles(int tileX, int tileY) {
        WallLayer chasmWalls = queries.getWallLayer(RoomLayerType.ChasmWalls);
        TileLayer chasmFloorTiles = queries.getTileLayer(RoomLayerType.ChasmFloorTiles);
        TileLayer chasmFloorBorders = queries.getTileLayer(RoomLayerType.ChasmFloorBorderTiles);
        TileLayer chasmWallTiles = queries.getTileLayer(RoomLayerType.ChasmWallTiles);
        TileLayer chasmWallBorders = queries.getTileLayer(RoomLayerType.ChasmWallBorderTiles);

        // Chasm logic places tiles along the floor
        int height = chasmWalls.getWallHeightForXY(tileX, tileY, WallLayer.EMPTY_GRID_HEIGHT);
        // Chasm tiles are laid from the floor depth up to the wall height. For example, height 3
        // with height 1 at the tile below queues the floor at y+1, wall tiles y+1 to y+3, and the
        // border at y-1.
        if (height != WallLayer.EMPTY_GRID_HEIGHT) {
            // This is a wall, we want to remove the wall and all tiles attached to it

            // Remove wall tile data
            chasmWalls.removeWall(tmpIVec2.set(tileX, tileY));

            // Now remove all wall tiles
            int depth = chasmWalls.getWallHeightForXY(tileX, tileY-1, height); // Remove down to floor
            // When the tile below gives no lower depth, only the wall entry is removed and no
            // chasm tiles are queued.
            if (depth < height) {
                // Remove floors
                chasmFloorTiles.queueRemoveTile(tileX, tileY + depth);
                chasmFloorBorders.queueRemoveTile(tileX, tileY + depth);

                // Remove wall tiles from the depth up to the wall height
                for (int h=depth; h<=height; h++) {
                    chasmWallTiles.queueRemoveTile(tileX, tileY + h);
                }
                // Bottom border is top-row at the depth under the wall
                chasmWallBorders.queueRemoveTile(tileX, tileY-1);
            }
        }


        WallLayer walls = queries.getWallLayer(RoomLayerType.Walls);
        TileLayer floorTiles = queries.getTileLayer(RoomLayerType.FloorTiles);
        TileLayer floorBorders = queries.getTileLayer(RoomLayerType.FloorBorderTiles);
        TileLayer wallTiles = queries.getTileLayer(RoomLayerType.WallTiles);
        TileLayer wallBorders = queries.getTileLayer(RoomLayerType.WallBorderTiles);


        // Normal wall logic places tiles down from a height
        // Always remove underneath wall
        floorTiles.queueRemoveTile(tileX, tileY);
        // The chasm wall border at the tile itself is cleared here, in addition to the one at y-1
        // cleared above for chasm walls.
        chasmWallBorders.queueRemoveTile(tileX, tileY);
        floorBorders.queueRemoveTile(tileX,tileY);

        // height is reused for the normal wall layer; walls here are drawn upward from the tile,
        // so the range starts at 0.
        height = walls.getWallHeightForXY(tileX, tileY, WallLayer.EMPTY_GRID_HEIGHT);
        if (height != WallLayer.EMPTY_GRID_HEIGHT) {
            // This is a wall, we want to remove the wall and all tiles attached to it

            // Remove wall tile data
            walls.removeWall(tmpIVec2.set(tileX, tileY));

            // Remove all wall tiles
            wallBorders.queueRemoveTile(tileX, tileY + height);
            // Inclusive range: height 2 queues wall tiles at y, y+1 and y+2, matching the border
            // queued at y+height.
            for (int h=0; h<=height; h++) {
                wallTiles.queueRemoveTile(tileX, tileY + h);
            }
        }
    }

    /**
     * Adds each non-zero-height source wall to the wall layer whose sort index equals
     * layerSortIndex, shifted by the offset in that layer's tile units. A missing layer is turned
     * into an exception here, since the queries lookup by index returns null.
     */
    public void bakeWallData(GraphicsScenes sceneType, int layerSortIndex, RoomLayerData sourceLayerData, int sourceOffsetX, int sourceOffsetY) {
        final IntVector2 tmpIVec2 = new IntVector2();
        WallLayer wallLayer = queries.getWallLayer(layerSortIndex);
        if (wallLayer == null) throw new RuntimeException();

        int tileWidth = wallLayer.tileWidth;
        int tileHeight = wallLayer.tileHeight;
        WallLayerData sourceData = (WallLayerData)sourceLayerData;

        sourceData.forEach((set, tile) -> {
            if (set.height == 0) return;
            tmpIVec2.set(tile.position).add(sourceOffsetX / tileWidth, sourceOffsetY / tileHeight);
            wallLayer.addWall(tmpIVec2, set.height);
        });
    }

    /**
     * Copies everything in sourceLayerData into targetLayer, shifting positions by the pixel
     * offset; source and target data must be the same class, otherwise it logs and returns false.
     * Tiles, collision tiles, spawns, trigger areas, drop zones and module slots shift by the
     * offset divided by a tile size. Objects, decals, sprites, effect sprites, lights, camera
     * focus points and area effect spawns shift by the raw offset. Only the tile, object and decal
     * branches set updated, so only those return true. Delete-marker tile positions are appended
     * to removeTiles for the caller.
     */
    public boolean bakeRoomData(GraphicsScenes sceneType, RoomLayer<?> targetLayer, RoomLayerData sourceLayerData,
                                int sourceOffsetX, int sourceOffsetY, Array<IntVector2> removeTiles) {
        boolean updated = false;
        final IntVector3 tmpIVec3 = new IntVector3();
        final IntVector2 tmpIVec2 = new IntVector2();

        if (!targetLayer.getLayerData().getClass().equals(sourceLayerData.getClass())) {
            PulpHero.log.error("Layer types do not match for baking!");
            return false;
        }

        if (sourceLayerData instanceof TileLayerData) {
            TileLayer tileLayer = (TileLayer) targetLayer;
            TileLayerData tileLayerData = (TileLayerData)sourceLayerData;

            boolean isChasmWallLayer = tileLayerData.layerType == RoomLayerType.ChasmWallTiles;
            // The chasm wall layer is looked up only for the chasm wall tile layer, because only
            // that layer filters tiles by height.
            WallLayer chasmWalls = isChasmWallLayer ? queries.getWallLayer(RoomLayerType.ChasmWalls) : null;

            tileLayerData.forEach((set, tiles) -> {
                // Decided once per set group, so every tile in a Delete-marker group is collected
                // rather than placed.
                boolean isSpecialRemoveTile = TileLayerData.Set.isSpecialType(set.getName(), TileLayerData.Set.SpecialType.Delete, tiles.setXY);

                Iterables.forEach(tiles.tilesXY, tileXY -> {
                    // The offset is divided by the set's own tile size, e.g. offset 48 with
                    // 16-pixel tiles moves the tile by 3.
                    int tileX = tileXY.position.x + sourceOffsetX / set.getTileWidth();
                    int tileY = tileXY.position.y + sourceOffsetY / set.getTileHeight();

                    if (isSpecialRemoveTile) {
                        removeTiles.add(new IntVector2(tileX, tileY));
                        return;
                    }


                    // No chasm walls above 0-height regions
                    if (isChasmWallLayer) {
                        // With -3 as the fallback, the tile is placed only when the height below
                        // is -2, -1 or 0; any positive height, or -3 or lower, skips it.
                        int heightBelowTile = chasmWalls.getHeightBelowTile(tileX, tileY, -3);
                        if (heightBelowTile <= -3 || heightBelowTile > 0) {
                            return;
                        }
                    }

                    tileLayer.queueAddTile(set, tiles.setXY, tileX, tileY, 0);
                });
            });

            // Adds are queued per tile and applied once after all sets are processed.
            tileLayer.flushQueue();
            updated = true;
        } else if (sourceLayerData instanceof ObjectLayerData) {
            ObjectLayer objectLayer = (ObjectLayer) targetLayer;
            ObjectLayerData objectLayerData = (ObjectLayerData)sourceLayerData;
            objectLayerData.forEach((sprite, instances) -> {
                Iterables.forEach(instances, instance -> {
                    // Offset goes to x and y only; z is kept. The copy is moved rather than the
                    // source instance, so the source data keeps its position.
                    tmpIVec3.set(instance.position).add(sourceOffsetX, sourceOffsetY, 0);

                    // Create an instance and manually add it to the new layer
                    ObjectInstanceData tmpInstance = new ObjectInstanceData(instance);
                    tmpInstance.position.set(tmpIVec3);
                    objectLayer.addObject(sprite, tmpInstance);
                });
            });
            updated = true;
        } else if (sourceLayerData instanceof DecalLayerData) {
            DecalLayer decalLayer = (DecalLayer) targetLayer;
            DecalLayerData decalLayerData = (DecalLayerData)sourceLayerData;
            decalLayerData.forEach((decal, instance) -> {
                // Create an instance and manually add it to the new layer
                VoxelDecalInstance tmpInstance = new VoxelDecalInstance(instance);
                tmpInstance.position.add(sourceOffsetX, sourceOffsetY);
                decalLayer.addDecal(decal, tmpInstance);
            });
            updated = true;
        } else if (sourceLayerData instanceof SpriteLayerData) {
            SpriteLayer spriteLayer = (SpriteLayer) targetLayer;
            SpriteLayerData spriteLayerData = (SpriteLayerData)sourceLayerData;
            spriteLayerData.forEach((sprite, instances) -> {
                Iterables.forEach(instances, instance -> {
                    // The remapped id is written back onto the source instance before it is
                    // copied, so the source data changes and the copy carries the new id.
                    instance.sharedShadowId = remapShadowId(instance.sharedShadowId);
                    // Create an instance and manually add it to the new layer
                    SpriteInstanceData tmpInstance = new SpriteInstanceData(instance);
                    tmpInstance.position.add(sourceOffsetX, sourceOffsetY, 0);
                    spriteLayer.addSprite(sceneType, sprite, tmpInstance);
                });
            });
        } else if (sourceLayerData instanceof EffectSpriteLayerData) {
            EffectSpriteLayer effectLayer = (EffectSpriteLayer) targetLayer;
            EffectSpriteLayerData effectLayerData = (EffectSpriteLayerData)sourceLayerData;
            effectLayerData.forEach((sprite, instances) -> {
                Iterables.forEach(instances, instance -> {
                    // Create an instance and manually add it to the new layer
                    EffectSpriteInstanceData tmpInstance = new EffectSpriteInstanceData(instance);
                    tmpInstance.position.add(sourceOffsetX, sourceOffsetY);
                    effectLayer.addSprite(sceneType, sprite, tmpInstance);
                });
            });
        } else if (sourceLayerData instanceof LightLayerData) {
            LightLayer lightLayer = (LightLayer) targetLayer;
            LightLayerData lightLayerData = (LightLayerData)sourceLayerData;
            lightLayerData.forEachPointLight(pointLight -> {
                // getCopy keeps the source light in place while the copy is moved.
                PointLightData tmpPointLightData = pointLight.getCopy();
                tmpPointLightData.getPosition().add(sourceOffsetX, sourceOffsetY, 0);
                lightLayer.addPointLight(tmpPointLightData);
            });

        } else if (sourceLayerData instanceof CollisionLayerData) {
            CollisionLayer collisionLayer = (CollisionLayer) targetLayer;
            CollisionLayerData collisionLayerData = (CollisionLayerData) sourceLayerData;

            // Add collision tiles
            collisionLayerData.forEachCollisionTile((type, tileXY) -> {
                // Collision tiles use the collision layer's tile size to turn the pixel offset
                // into tile steps.
                tmpIVec2.set(tileXY).add(sourceOffsetX / collisionLayer.getTileWidth(), sourceOffsetY / collisionLayer.getTileHeight());
                collisionLayer.addCollision(tmpIVec2, type);
            });

            collisionLayerData.forEachTeamSpawn((team, tiles) -> {
                Iterables.forEach(tiles, spawn -> {
                    EntitySpawn tmpSpawn = new EntitySpawn(spawn);
                    tmpSpawn.position.add(sourceOffsetX / collisionLayer.getTileWidth(), sourceOffsetY / collisionLayer.getTileHeight());
                    collisionLayer.addSpawn(tmpSpawn, team);
                });
            });
            collisionLayerData.forEachTriggerArea(triggerArea -> {
                TriggerArea cpy = new TriggerArea();
                triggerArea.copy(cpy);
                // Trigger area origins are in collision tiles, while camera focus points below
                // shift by raw pixels.
                cpy.bounds.orig.add(sourceOffsetX / collisionLayer.getTileWidth(), sourceOffsetY / collisionLayer.getTileHeight());
                collisionLayer.addTriggerArea(cpy);
            });
            collisionLayerData.forEachCameraFocusPoint(point -> {
                CameraFocusPoint cpy = new CameraFocusPoint();
                point.copy(cpy);
                cpy.bounds.orig.add(sourceOffsetX, sourceOffsetY);
                collisionLayer.addCameraFocusPoint(cpy);
            });

            collisionLayerData.forEachAreaEffectSpawn(spawn -> {
                AreaEffectSpawn cpy = new AreaEffectSpawn();
                spawn.copy(cpy);
                cpy.position.add(sourceOffsetX, sourceOffsetY);
                collisionLayer.addAreaEffectSpawn(cpy);
            });


            collisionLayerData.forEachDropZoneSet((type, set) -> {
                Iterables.forEach(set.tiles, tile -> {
                    IntVector2 dropZoneCpy = new IntVector2(tile);
                    dropZoneCpy.add(sourceOffsetX / collisionLayer.getTileWidth(), sourceOffsetY / collisionLayer.getTileHeight());
                    collisionLayer.addDropZone(dropZoneCpy, type);
                });
            });

            // Add module slots, and adjust event slot connections to match: sourceSlotIndex => newSlotIndex
            IntIntMap slotIndexMap = new IntIntMap();
            for (int i=0; i<collisionLayerData.moduleSlots.size; i++) {
                RoomModuleSlotData srcData = collisionLayerData.moduleSlots.get(i);
                if (srcData.type != RoomModuleSlotType.ExplorationEvent) continue;

                IntRectangle bounds = new IntRectangle(srcData.bounds);
                bounds.orig.add(sourceOffsetX / collisionLayer.getTileWidth(), sourceOffsetY / collisionLayer.getTileHeight());

                RoomModuleSlotData newSlot = collisionLayer.addModuleSlot(srcData.type, srcData.groups, bounds);
                newSlot.eventName = srcData.eventName;
                newSlot.sector = srcData.sector;
                // Copied element by element into the new slot's existing array, which must be at
                // least as long as the source's.
                for (int j=0; j<srcData.connectableDirections.length; j++) {
                    newSlot.connectableDirections[j] = srcData.connectableDirections[j];
                }

                slotIndexMap.put(i, collisionLayer.getLayerData().moduleSlots.size-1);
            }
            // Connections are wired in a second pass so that a slot may point to one copied later.
            // For example, source slots 1 and 2 are events and 2 connects to 1; in a target that
            // already had 5 slots they become 5 and 6, and slot 6 is connected to slot 5.
            for (int i=0; i<collisionLayerData.moduleSlots.size; i++) {
                RoomModuleSlotData srcData = collisionLayerData.moduleSlots.get(i);
                if (srcData.type != RoomModuleSlotType.ExplorationEvent ||
                        srcData.eventConnections == null) {
                    continue;
                }

                int dstIndex = slotIndexMap.get(i, -1);
                RoomModuleSlotData dstData = collisionLayer.getLayerData().moduleSlots.get(dstIndex);
                for (int connection : srcData.eventConnections) {
                    // A connection to a slot that was not copied, such as a non-event slot, has no
                    // map entry and is skipped with a warning.
                    int dstConnIndex = slotIndexMap.get(connection, -1);
                    if (dstConnIndex == -1) {
                        PulpHero.log.warn("invalid event node connection found, ignored");
                        continue;
                    }
                    RoomModuleSlotData dstConnData = collisionLayer.getLayerData().moduleSlots.get(dstConnIndex);
                    dstData.connectTo(dstConnData);
                }
            }


        } else {
            // Unhandled data classes leave the target untouched and return false.
            PulpHero.log.error("Not implemented to bake layer type {}", sourceLayerData.getClass().getName());
        }

        return updated;
    }

    private void removeWall(IntVector2 tileXY) {
        for (WallLayer layer : wallLayers) {
            layer.removeWall(tileXY);
        }
    }

    /**
     * Picks the tile set used most in the room data, fills the room with auto tiles from it, then
     * flushes every tile layer so the queued changes take effect.
     */
    public void refreshAutoTiles() {
        String tileSetName = roomData.getMostUsedTileSet();
        VoxelTileSet tileSet = Graphics.assets.tileSetData.get(tileSetName);

        EditorProxy.autoTiles.fillRoomWithAutoTiles(this, tileSet);
        Iterables.forEach(tileLayers, TileLayer::flushQueue);
    }

    /**
     * Seeds identity entries for every positive shared shadow id already in the room's sprite
     * data. remapShadowId then avoids those ids and treats them as not yet remapped. Without a
     * reset, mappings from earlier bakes carry over, and a repeated incoming id keeps its previous
     * target.
     */
    public void resetShadowIdRemap() {
        shadowIdRemap.clear();
        for (SpriteLayerData layerData : roomData.spriteLayers) {
            for (SpriteLayerData.Set set : layerData.sets) {
                for (SpriteInstanceData instance : set.sprites) {
                    if (instance.sharedShadowId > 0) {
                        shadowIdRemap.put(instance.sharedShadowId, instance.sharedShadowId);
                    }
                }
            }
        }

    }

    /**
     * Maps an incoming shared shadow id to a fresh even id so that pasted sprites do not share
     * shadows with sprites already in the room. 0 means no shared shadow and passes through
     * unchanged. An identity entry from resetShadowIdRemap, or a missing entry, counts as not yet
     * remapped. The search then starts at 2 and steps by 2 past every id already used as a key or
     * value.
     * For example, with existing ids {2, 4}, incoming 2 becomes 6, and every later incoming 2
     * reuses 6. An incoming 7 would then become 8.
     */
    private int remapShadowId(int sharedShadowId) {
        if (sharedShadowId == 0) return 0;

        int remapId = shadowIdRemap.get(sharedShadowId, -1);
        if (remapId == -1 || remapId == sharedShadowId) {
            remapId = 0;
            do {
                remapId += 2;
            } while (shadowIdRemap.containsValue(remapId) || shadowIdRemap.containsKey(remapId));

            shadowIdRemap.put(sharedShadowId, remapId);
        }
        return remapId;
    }


    private void validateRoomData() {
    }

    /**
     * Compacts every layer in ascending sort order, then returns the live room data, not a copy.
     */
    public RoomData compactRoomData() {
        Iterables.forEach(getSortedLayers(false), RoomLayer::compact);
        return roomData;
    }

    /**
     * Scans the data layers rather than the runtime lists, starting from -1 so an empty room
     * yields -1.
     */
    private int getMaxLayerSortIndex() {
        int index = -1;
        for (RoomLayerData layer : roomData.getSortedLayers(true)) {
            index = Math.max(index, layer.sortIndex);
        }
        return index;
    }

    /**
     * Delegates to queries, which reads the room name from the module data.
     */
    public String getRoomName() {
        return queries.getName();
    }

    /* returns the first room layer with provided layer type */
    public RoomLayer<?> getRoomLayerByLayerType(RoomLayerType layerType) {
        // Ascending order, so the layer with the lowest sort index wins when several share the
        // type; a missing type throws.
        for (RoomLayer layer : getSortedLayers(false)) {
            if (layer.getLayerType() != layerType) continue;
            return layer;
        }
        throw new RuntimeException("Unable to locate layer type: " + layerType.name());
    }

    /**
     * The name must match exactly; a null layerType accepts any class, otherwise the data class
     * must be equal, not a subclass. The lowest sort index wins, and no match throws.
     */
    public RoomLayer<?> getRoomLayerByName(String name, Class<? extends RoomLayerData> layerType) {
        for (RoomLayer layer : getSortedLayers(false)) {
            if (!name.equals(layer.getLayerName())) continue;
            if (layerType != null && !layerType.equals(layer.getLayerData().getClass())) continue;

            return layer;
        }
        throw new RuntimeException("Unable to locate layer name: " + name);
    }

    /**
     * Returns the next layer above after's sort index; layers with an equal index are skipped, and
     * null means nothing lies above.
     */
    public RoomLayer<?> getFirstRoomLayerAfter(RoomLayer<?> after) {
        for (RoomLayer layer : getSortedLayers(false)) {
            if (layer.getSortIndex() <= after.getSortIndex()) continue;
            return layer;
        }
        return null;
    }

    public RoomQueries queries() {
        return queries;
    }

    /**
     * Single shared instance handed to tile and wall layers; its methods read roomData and the
     * layer lists live, so they reflect later additions and removals.
     */
    private final RoomQueries queries = new RoomQueries() {
        @Override
        public String getName() {
            return Room.this.roomData.moduleData.roomName;
        }

        @Override
        public boolean isTileInBounds(int tileX, int tileY, int tileSize) {
            // A zero-area module bounds means the room is unbounded, so every tile passes.
            if (Room.this.roomData.moduleData.bounds.area() == 0)
                return true; // assume no bounds = unbounded

            // Bounds are in 32-unit cells; scale tile coordinates accordingly
            // Round down to ensure lower tiles in each axis are allowed
            int x = (tileX * tileSize) / 32;
            // Example: with 16-pixel tiles, tile (5, 3) becomes cell (2, 1) because 80/32 is 2 and
            // 48/32 is 1.
            int y = (tileY * tileSize) / 32;
            return Room.this.roomData.moduleData.bounds.contains(x, y);
        }

        @Override
        public IntRectangle getTileBounds(IntRectangle out, int tileSize) {
            // Converts module bounds from 32-unit cells to tiles of tileSize, e.g. origin (1, 2)
            // and size (3, 1) with 16-pixel tiles become origin (2, 4) and size (6, 2).
            out.orig.set(Room.this.roomData.moduleData.bounds.orig).mul(32).div(tileSize);
            out.dims.set(Room.this.roomData.moduleData.bounds.dims).mul(32).div(tileSize);
            // We do not round since we want to keep all partial tiles for these rectangles.
            // Means that dims may need to be rounded up by users of this function
            return out;
        }

        @Override
        public boolean hasLayer(RoomLayer<?> layer) {
            // Builds the full sorted layer list on every call and checks it for the layer.
            return Room.this.getSortedLayers(false).contains(layer);
        }

        @Override
        public TileLayer getTileLayer(RoomLayerType layerType) {
            // Only immutable layer types may be looked up; any other type throws, as does an
            // immutable type with no matching tile layer.
            if (!RoomLayerType.isImmutable(layerType))
                throw new RuntimeException();

            for (TileLayer layer : Room.this.tileLayers) {
                if (layer.getLayerType() == layerType) {
                    return layer;
                }
            }

            throw new RuntimeException();
        }

        @Override
        public WallLayer getWallLayer(int layerSortIndex) {
            // Unlike the lookup by type, a missing sort index yields null instead of throwing.
            for (WallLayer layer : Room.this.wallLayers) {
                if (layer.getSortIndex() == layerSortIndex) {
                    return layer;
                }
            }
            return null;
        }

        @Override
        public WallLayer getWallLayer(RoomLayerType layerType) {
            // Same contract as the tile lookup: the type must be immutable and present, otherwise
            // it throws.
            if (!RoomLayerType.isImmutable(layerType))
                throw new RuntimeException();

            for (WallLayer layer : Room.this.wallLayers) {
                if (layer.getLayerType() == layerType) {
                    return layer;
                }
            }

            throw new RuntimeException();
        }

        @Override
        public CollisionLayer getCollisionLayer() {
            // May be null when the room data had no collision layer.
            return Room.this.collisionLayer;
        }

    };
}
