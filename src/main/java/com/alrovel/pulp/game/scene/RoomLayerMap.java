/*
 * Matches the layers of a source RoomData onto an existing target Room, then bakes the source
 * content into the matched target layers. mapRoomLayers must run first: it fills layerMap with one
 * Item per source sortIndex, saying whether to link to an existing target layer, append a new one,
 * or insert one after a named layer. bakeRoomData reads only that map, bakes wall layers first,
 * and then handles all other layers in ascending sortIndex order.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.TileLayerData;
import com.alrovel.pulp.graphics.scene.TimeOfDayLayerData;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.TileLayer;

public class RoomLayerMap {

    private final Room target;
    private final RoomData sourceData;

    /**
     * One mapping decision. targetLayerName names the layer to link into or insert after, and is
     * empty for APPEND.
     */
    public static class Item {
        enum Type { LINK, APPEND, INSERT };

        final Class<? extends RoomLayerData> layerType;
        final Type linkType;
        final int sourceLayerIndex;
        String targetLayerName;

        Item(Class<? extends RoomLayerData> layerType, Type linkType, int sourceLayerIndex, String targetLayerName) {
            this.layerType = layerType;
            this.linkType = linkType;
            this.sourceLayerIndex = sourceLayerIndex;
            this.targetLayerName = targetLayerName;
        }
    }

    /**
     * Keyed by source sortIndex. Two source layers with the same index overwrite each other's
     * entry.
     */
    private final IntMap<Item> layerMap = new IntMap<>();

    public RoomLayerMap(Room target, RoomData sourceData) {
        this.target = target;
        this.sourceData = sourceData;
    }

    public Room getTarget() {
        return target;
    }

    /**
     * Walks the source layers in ascending order. It returns true whenever it finishes and throws
     * if a precondition fails. Example: source floor, "rugs" (tile), walls against target floor,
     * "decor" (object), walls. "rugs" backtracks to floor and cannot merge with "decor". It then
     * meets walls and becomes INSERT after "decor".
     */
    public boolean mapRoomLayers() {
        layerMap.clear();

        /*
            - if it's system layer, it must exist. Its name can be changed, though.
            - else if we can append it (all layers bellow are system level)
                - else, we must find a layer to insert it over
            - else
                - we can merge it with another layer
            - note that this is all layers, if layers are hidden, they still count.
         */

        Array<RoomLayerData> sourceLayers = sourceData.getSortedLayersArray(false);

        for (int i = 0; i < sourceLayers.size; ++i) {
            RoomLayerData sourceLayerData = sourceLayers.get(i);

            RoomLayerType sourceLayerType = sourceLayerData.layerType;
            // Every type except UserDefined is a system layer. It must exist in the target with
            // the same data class and is always linked.
            if (RoomLayerType.isImmutable(sourceLayerType)) {
                RoomLayer targetLayer = target.getRoomLayerByLayerType(sourceLayerType);

                if (!targetLayer.getLayerData().canMergeWith(sourceLayerData)) {
                    throw new RuntimeException("This is unexpected.");
                }

                Item item = new Item(sourceLayerData.getClass(), Item.Type.LINK, sourceLayerData.sortIndex, targetLayer.getLayerName());
                layerMap.put(sourceLayerData.sortIndex, item);
            } else {

                //Backtrack to the previous system layer.
                RoomLayerType previousTypedSourceLayerType = null;
                int j;
                // Finds the nearest earlier system layer in the source. A user layer with no
                // system layer below it throws.
                for (j = i - 1; j >= 0; --j) {
                    previousTypedSourceLayerType = sourceLayers.get(j).layerType;
                    if (RoomLayerType.isImmutable(previousTypedSourceLayerType)) {
                        break;
                    }
                }

                if (j < 0 || previousTypedSourceLayerType == null) {
                    throw new RuntimeException("This is unexpected.");
                }

                //Get the target layer. This must be available.
                RoomLayer previousTypedTargetLayer = target.getRoomLayerByLayerType(previousTypedSourceLayerType);

                //Iterate forward until we find a system target layer.
                //At this point, try to see if we can merge.
                //If we can merge, we link.
                //If we run out of target layers, we append.
                //If we find a system layer, we insert after the layer before it.

                RoomLayer currentTargetLayer = previousTypedTargetLayer, nextTargetLayer = target.getFirstRoomLayerAfter(previousTypedTargetLayer);
                while (nextTargetLayer != null) {
                    // The system-layer check comes before the merge check. A later system layer
                    // therefore stops the search rather than being merged into.
                    if (RoomLayerType.isImmutable(nextTargetLayer.getLayerType())) {
                        Item item = new Item(sourceLayerData.getClass(), Item.Type.INSERT, sourceLayerData.sortIndex, currentTargetLayer.getLayerName());
                        layerMap.put(sourceLayerData.sortIndex, item);
                        break;
                    } else if (nextTargetLayer.getLayerData().canMergeWith(sourceLayerData)) {
                        Item item = new Item(sourceLayerData.getClass(), Item.Type.LINK, sourceLayerData.sortIndex, nextTargetLayer.getLayerName());
                        layerMap.put(sourceLayerData.sortIndex, item);
                        break;
                    }
                    currentTargetLayer = nextTargetLayer;
                    nextTargetLayer = target.getFirstRoomLayerAfter(nextTargetLayer);
                }

                // Reaching the end of the target without a system layer or a merge candidate means
                // the layer is appended.
                if (nextTargetLayer == null) {
                    Item item = new Item(sourceLayerData.getClass(), Item.Type.APPEND, sourceLayerData.sortIndex, "");
                    layerMap.put(sourceLayerData.sortIndex, item);
                }
            }
        }

        return true;
    }

    /**
     * Only layers chosen by mustEnforceLayer and present in layerMap are baked. The result is true
     * if any target bake reported an update.
     */
    public boolean bakeRoomData(GraphicsScenes sceneType, int offsetX, int offsetY)
    {
        boolean updated = false;

        target.resetShadowIdRemap();

        // isOfType compares exact classes, so only the Walls and ChasmWalls types are selected
        // here. A UserDefined wall layer falls through to the later loop.
        Array<RoomLayerData> sourceWallLayers = sourceData.getSortedLayersArray(false, layerData -> layerData.layerType.isOfType(WallLayerData.class));
        for (RoomLayerData sourceLayer : sourceWallLayers) {
            if (!mustEnforceLayer(sourceLayer))
                continue;

            Item mapping = layerMap.get(sourceLayer.sortIndex);

            if (mapping == null) continue;

            if (mapping.linkType != Item.Type.LINK) {
                throw new RuntimeException("This is bad!");
            }

            RoomLayer<?> targetLayer = target.getRoomLayerByName(mapping.targetLayerName, WallLayerData.class);
            int targetLayerIndex = targetLayer.getSortIndex();

            target.prebakeWallData(sceneType, targetLayerIndex, sourceLayer, offsetX, offsetY);
        }

        // Every wall layer is prebaked before any wall layer is baked. Both passes require a LINK
        // mapping.
        for (RoomLayerData sourceLayer : sourceWallLayers) {
            if (!mustEnforceLayer(sourceLayer))
                continue;

            Item mapping = layerMap.get(sourceLayer.sortIndex);

            if (mapping == null) continue;

            if (mapping.linkType != Item.Type.LINK) {
                throw new RuntimeException("This is bad!");
            }

            RoomLayer<?> targetLayer = target.getRoomLayerByName(mapping.targetLayerName, WallLayerData.class);
            int targetLayerIndex = targetLayer.getSortIndex();

            target.bakeWallData(sceneType, targetLayerIndex, sourceLayer, offsetX, offsetY);
        }

        Array<RoomLayerData> sourceNoWallLayers = sourceData.getSortedLayersArray(false, layerData -> !layerData.layerType.isOfType(WallLayerData.class));

        // Tile positions collected from all bakes. They are removed from every target tile layer
        // at the end.
        Array<IntVector2> removeTiles = new Array<>();

        // Last layer inserted after each named target layer, so later inserts keep source order.
        ObjectMap<String, RoomLayer<?>> lastInsertedLayers = new ObjectMap<>();

        for (RoomLayerData sourceLayer : sourceNoWallLayers) {
            if (!mustEnforceLayer(sourceLayer))
                continue;

            RoomLayer<?> targetLayer; String layerName;

            Item mapping = layerMap.get(sourceLayer.sortIndex);

            if (mapping == null) continue;

            switch (mapping.linkType) {
                case LINK:
                    targetLayer = target.getRoomLayerByName(mapping.targetLayerName, mapping.layerType);
                    updated |= target.bakeRoomData(sceneType, targetLayer, sourceLayer, offsetX, offsetY, removeTiles);
                    break;
                case APPEND:
                    layerName = sourceLayer.layerName + " (A)";
                    targetLayer = target.appendNewLayer(sourceLayer.getClass(), layerName);
                    targetLayer.copyMetaLayerData(sourceLayer);
                    updated |= target.bakeRoomData(sceneType, targetLayer, sourceLayer, offsetX, offsetY, removeTiles);
                    break;
                case INSERT:
                    layerName = sourceLayer.layerName + " (I)";
                    // Chaining from the last layer inserted after the same anchor keeps the anchor
                    // first, then the inserts in source order. Each insert would otherwise land
                    // directly after the anchor, which reverses them.
                    RoomLayer<?> insertAfterLayer = lastInsertedLayers.get(mapping.targetLayerName);
                    if (insertAfterLayer == null)
                        insertAfterLayer = target.getRoomLayerByName(mapping.targetLayerName, null);
                    targetLayer = target.insertNewLayer(sourceLayer.getClass(), insertAfterLayer.getSortIndex(), layerName);
                    lastInsertedLayers.put(mapping.targetLayerName, targetLayer);
                    targetLayer.copyMetaLayerData(sourceLayer);
                    updated |= target.bakeRoomData(sceneType, targetLayer, sourceLayer, offsetX, offsetY, removeTiles);
                    break;
                default:
                    throw new RuntimeException("Implement this type!");
            }
        }

        // Removals are queued per tile layer and then flushed. This happens only if some bake
        // reported an update.
        if (updated && removeTiles.size > 0) {
            for (TileLayer tileLayer : target.tileLayers) {
                Iterables.forEach(removeTiles, tileXY -> tileLayer.queueRemoveTile(tileXY.x, tileXY.y));
                tileLayer.flushQueue();
            }
        }

        return updated;
    }

    /**
     * Visible layers are always baked. A hidden tile layer is baked only if every non-special set
     * is empty. Other hidden layers are skipped unless they are TimeOfDay layers.
     */
    private boolean mustEnforceLayer(RoomLayerData sourceLayer)
    {
        if (sourceLayer.visible) return true;

        if (sourceLayer instanceof TileLayerData) {
            TileLayerData tileLayerData = (TileLayerData)sourceLayer;
            for (TileLayerData.Set set : tileLayerData.sets) {
                if (!TileLayerData.Set.isSpecialType(set.setName) && set.getContentCount() > 0)
                    return false;
            }
            return true;
        }

        if (sourceLayer instanceof TimeOfDayLayerData) {
            return true; //TimeOfDay layers are always enforced, even when hidden.
        }

        return false;
    }

}
