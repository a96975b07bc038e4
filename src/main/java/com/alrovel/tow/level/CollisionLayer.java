/*
 * Edits one room layer's collision data held in layerData. That data covers blocked tiles grouped
 * by collision type, spawns grouped by team and drop zones grouped by type, plus camera focus
 * points, area effects, module slots, connected map slots, trigger areas and an optional map
 * boundary. The tile-keyed add methods first clear that tile, so adding a tile through them never
 * leaves it in two sets of the same kind. Grouping sets are created on first use and found by
 * linear search. frameWithBlocking uses the collision sets to sort a rectangle's free tiles by
 * whether they connect to its edge.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.EntitySpawn;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;
import com.alrovel.pulp.gameplay.objects.AreaEffectSpawn;
import com.alrovel.pulp.gameplay.objects.CameraFocusPoint;
import com.alrovel.pulp.gameplay.objects.TriggerArea;

public class CollisionLayer extends TileableRoomLayer<CollisionLayerData> {

    /**
     * Out-parameter for getSpawnForXY: the team whose set holds the spawn, and the spawn's index
     * within that set.
     */
    public static class EntitySpawnInfo {
        public CollisionLayerData.Team team;
        public int indexInTeam;
    }

    public CollisionLayer(CollisionLayerData layerData) {
        super(layerData, 32, 32, null);
    }

    // TileableRoomLayer override

    @Override
    protected void forEachTilePosition(Consumer<IntVector2> tileXY) {
        // Reports every collision tile position, whatever its type.
        layerData.forEachCollisionTile((type, position) -> {
            tileXY.accept(position);
        });
    }

    @Override
    public void compact() {
        // Walks backwards so that removing an index does not shift sets not yet visited. Only
        // empty collision type sets are dropped; spawn and drop zone sets stay even when empty.
        for (int i = layerData.sets.size-1; i >= 0; --i) {
            if (layerData.sets.get(i).tiles.size == 0) {
                layerData.sets.removeIndex(i);
            }
        }
    }

    // Collision

    public void addCollision(IntVector2 tileXY, CollisionLayerData.Type type) {
        // Clearing the tile first means that re-adding a tile with a new type moves it rather than
        // duplicating it. The position is copied, so later changes to the caller's vector do not
        // move the collision.
        removeCollisionForXY(tileXY);
        CollisionLayerData.TypeSet typeSet = findCollisionsForType(type);
        if (typeSet == null) {
            typeSet = addCollisionsTypeSet(type);
        }

        IntVector2 tile = new IntVector2(tileXY);
        typeSet.tiles.add(tile);
    }

    public void removeCollision(IntVector2 tileXY) {
        removeCollisionForXY(tileXY);
    }

    /**
     * Removes by swapping: the matched tile takes the last tile's coordinates and the last entry
     * is dropped. Nothing shifts, but tile order is lost and the matched vector object now holds
     * other coordinates. Returning right after the removal stops the for-each loop from going on
     * over the changed array. Returns the set that held the tile, or null.
     */
    private CollisionLayerData.TypeSet removeCollisionForXY(IntVector2 tileXY) {
        for (CollisionLayerData.TypeSet set : layerData.sets) {
            for (IntVector2 tile : set.tiles) {
                if (tile.equals(tileXY)) {
                    tile.set(set.tiles.get(set.tiles.size-1));
                    set.tiles.removeIndex(set.tiles.size-1);
                    return set;
                }
            }
        }
        return null;
    }

    private CollisionLayerData.TypeSet findCollisionsForType(CollisionLayerData.Type type) {
        for (CollisionLayerData.TypeSet set : layerData.sets) {
            if (set.type == type) {
                return set;
            }
        }
        return null;
    }

    /**
     * Returns the type of the first set holding the tile, or null for a free tile;
     * frameWithBlocking and checkOuter treat null as free.
     */
    public CollisionLayerData.Type findCollisionForXY(int tileX, int tileY) {
        for (CollisionLayerData.TypeSet set : layerData.sets) {
            for (IntVector2 tile : set.tiles) {
                if (tile.equals(tileX, tileY)) {
                    return set.type;
                }
            }
        }
        return null;
    }

    private CollisionLayerData.TypeSet addCollisionsTypeSet(CollisionLayerData.Type type) {
        CollisionLayerData.TypeSet set = new CollisionLayerData.TypeSet();
        set.type = type;
        layerData.sets.add(set);
        return set;
    }

    // Spawns

    public void addSpawn(IntVector2 tileXY, CollisionLayerData.Team team) {
        EntitySpawn spawn = new EntitySpawn();
        spawn.position.set(tileXY);
        addSpawn(spawn, team);
    }

    public void addSpawn(EntitySpawn spawn, CollisionLayerData.Team team) {
        // A spawn already at that position, in any team, is removed first, so placing on an
        // occupied tile replaces it and can move it to another team.
        removeSpawnForXY(spawn.position);
        CollisionLayerData.TeamSpawnSet teamSpawnSet = findSpawnSetForTeam(team);
        if (teamSpawnSet == null) {
            teamSpawnSet = addSpawnSet(team);
        }
        teamSpawnSet.spawns.add(spawn);
    }

    public void removeSpawn(IntVector2 tileXY) {
        removeSpawnForXY(tileXY);
    }

    private CollisionLayerData.TeamSpawnSet removeSpawnForXY(IntVector2 tileXY) {
        for (CollisionLayerData.TeamSpawnSet set : layerData.spawnSets) {
            for (int i = 0; i < set.spawns.size; ++i) {
                EntitySpawn spawn = set.spawns.get(i);
                if (spawn.position.equals(tileXY)) {
                    set.spawns.removeIndex(i);
                    return set;
                }
            }
        }
        return null;
    }

    /**
     * Fills info only on a match; when nothing is found it returns null and leaves info as it was.
     */
    public EntitySpawn getSpawnForXY(IntVector2 tileXY, EntitySpawnInfo info) {
        for (CollisionLayerData.TeamSpawnSet set : layerData.spawnSets) {
            for (int i = 0; i < set.spawns.size; ++i) {
                EntitySpawn spawn = set.spawns.get(i);
                if (spawn.position.equals(tileXY)) {
                    info.team = set.team;
                    info.indexInTeam = i;
                    return spawn;
                }
            }
        }
        return null;
    }

    // Drop Zone

    public void addDropZone(IntVector2 tileXY, CollisionLayerData.DropZoneType type) {
        removeDropZone(tileXY);
        CollisionLayerData.DropZoneSet set = findDropZoneSetForType(type);
        if (set == null) {
            set = new CollisionLayerData.DropZoneSet();
            set.type = type;
            layerData.dropZones.add(set);
        }

        // Stores the caller's vector instance itself, unlike addCollision, which stores a copy.
        set.tiles.add(tileXY);
    }

    public void removeDropZone(IntVector2 tileXY) {
        for (CollisionLayerData.DropZoneSet set : layerData.dropZones) {
            for (int i = 0; i < set.tiles.size; ++i) {
                IntVector2 tile = set.tiles.get(i);
                if (tile.equals(tileXY)) {
                    set.tiles.removeIndex(i);
                    return;
                }
            }
        }
    }

    // Camera Focus Points

    public void addCameraFocusPoint(IntRectangle bounds) {
        CameraFocusPoint point = new CameraFocusPoint();
        point.bounds.set(bounds);
        layerData.cameraFocusPoints.add(point);
    }

    public void addCameraFocusPoint(CameraFocusPoint point) {
        layerData.cameraFocusPoints.add(point);
    }

    public void removeCameraFocusPoint(CameraFocusPoint point) {
        // Removal is by identity, not equals, as in the other list removals below.
        layerData.cameraFocusPoints.removeValue(point, true);
    }

    /**
     * Returns the first point in list order whose bounds contain the position, so where points
     * overlap the earliest added wins.
     */
    public CameraFocusPoint findCameraFocusPointAt(IntVector2 position) {
        for (int i = 0; i < layerData.cameraFocusPoints.size; ++i) {
            CameraFocusPoint point = layerData.cameraFocusPoints.get(i);
            if (point.isInside(position.x, position.y)) {
                return point;
            }
        }
        return null;
    }

    // Area Effects

    public void addAreaEffectSpawn(AreaEffectSpawn spawn) {
        layerData.areaEffectSpawns.add(spawn);
    }

    public void removeAreaEffectSpawn(AreaEffectSpawn spawn) {
        layerData.areaEffectSpawns.removeValue(spawn, true);
    }

    // Map Boundaries

    public void setMapBoundary(IntRectangle bounds) {
        // The boundary is optional: it is created on first use, then updated in place by copying
        // the given bounds.
        if (layerData.mapBoundaries == null) {
            layerData.mapBoundaries = new IntRectangle();
        }
        layerData.mapBoundaries.set(bounds);
    }

    // Private Set Helpers

    private CollisionLayerData.TeamSpawnSet findSpawnSetForTeam(CollisionLayerData.Team team) {
        for (CollisionLayerData.TeamSpawnSet set : layerData.spawnSets) {
            if (set.team == team) {
                return set;
            }
        }

        return null;
    }

    private CollisionLayerData.DropZoneSet findDropZoneSetForType(CollisionLayerData.DropZoneType type) {
        for (CollisionLayerData.DropZoneSet set : layerData.dropZones) {
            if (set.type == type) {
                return set;
            }
        }

        return null;
    }

    private CollisionLayerData.TeamSpawnSet addSpawnSet(CollisionLayerData.Team team) {
        CollisionLayerData.TeamSpawnSet set = new CollisionLayerData.TeamSpawnSet();
        set.team = team;
        layerData.spawnSets.add(set);
        return set;
    }

    /**
     * Adds each formation name not yet in the team's set, comparing with equals and creating the
     * set if needed. A name repeated in the argument is added once.
     */
    public void addSpawnFormations(CollisionLayerData.Team team, Array<String> unitFormations) {
        CollisionLayerData.TeamSpawnSet set = findSpawnSetForTeam(team);
        if (set == null) {
            set = addSpawnSet(team);
        }

        for (String formation : unitFormations) {
            if (set.formations.contains(formation, false)) continue; // if contains already, SKIP
            else set.formations.add(formation);
        }
    }

    /**
     * Splits the free tiles of the rectangle (x, y, width, height) into two lists; tiles with a
     * collision go in neither. A free tile is marked outer (1 in fillOuterTiles) when it lies on
     * the rectangle's border or touches, diagonals included, a free tile already marked outer. The
     * consumer gets the unmarked list with false, then the outer list with true.
     */
    public void frameWithBlocking(int x, int y, int width, int height, BiConsumer<Array<IntVector2>,Boolean> blockTilesConsumer) {
        final IntRectangle bounds = new IntRectangle(x,y,width,height);
        final byte[][] fillOuterTiles = new byte[width][height];

        int x0 = x, y0 = y, x1 = x+width-1, y1 = y+height-1;
        // Peels rings from the outside in, so when checkOuter looks at a tile its neighbours in
        // outer rings already carry their final marks. Each ring covers rows y0 and y1 fully and
        // columns x0 and x1 between them, then shrinks by one on each side, clamped so the bounds
        // never cross. Example: a 5 by 5 rectangle at (0,0) does ring 0..4, then ring 1..3, then
        // stops with x0 = x1 = y0 = y1 = 2, and the check after the loop handles that centre tile.
        while(x0 < x1 || y0 < y1) {
            for(int tx = x0; tx <= x1; ++tx) {
                checkOuter(fillOuterTiles, tx, y0, bounds);
                checkOuter(fillOuterTiles, tx, y1, bounds);
            }
            for(int ty = y0+1; ty < y1; ++ty) {
                checkOuter(fillOuterTiles, x0, ty, bounds);
                checkOuter(fillOuterTiles, x1, ty, bounds);
            }

            x0 = Math.min(x0+1,x1);
            x1 = Math.max(x0,  x1-1);
            y0 = Math.min(y0+1,y1);
            y1 = Math.max(y0,  y1-1);
        }
        if (x0 == x1 && y0 == y1) checkOuter(fillOuterTiles, x0, y0, bounds);

        Array<IntVector2> blockTiles = new Array<>();
        Array<IntVector2> blockOuterTiles = new Array<>();
        // Reuses x0 and y0 as loop counters; fillOuterTiles is indexed by offset from the
        // rectangle's corner.
        for(y0 = y; y0 < y+height; y0++) {
            for(x0 = x; x0 < x+width; x0++) {
                if(findCollisionForXY(x0,y0) == null) {
                    boolean outer = fillOuterTiles[x0-x][y0-y]!=0;
                    if(outer) blockOuterTiles.add(new IntVector2(x0,y0));
                    else blockTiles.add(new IntVector2(x0,y0));
                }
            }
        }

        blockTilesConsumer.accept(blockTiles, false);
        blockTilesConsumer.accept(blockOuterTiles, true);
    }

    /**
     * Occupied tiles are left at 0. The border test runs first and ends the neighbour loop early,
     * so the neighbour indexing only runs for interior tiles, whose eight neighbours all lie
     * inside the array.
     */
    private void checkOuter(byte[][] fillOuter, int tileX, int tileY, IntRectangle bounds) {
        if(findCollisionForXY(tileX,tileY) != null) return;

        boolean outer = tileX == bounds.orig.x ||
                tileX == bounds.orig.x + bounds.dims.x - 1 ||
                tileY == bounds.orig.y ||
                tileY == bounds.orig.y + bounds.dims.y - 1;
        for(int ny = tileY-1; !outer && ny <= tileY+1; ++ny)
            for(int nx = tileX-1; !outer && nx <= tileX+1; ++nx) {
                if(nx == tileX && ny == tileY) continue;
                if(findCollisionForXY(nx, ny) == null) {
                    // Neighbours not yet visited still read 0, which is why the ring order in
                    // frameWithBlocking matters.
                    outer = fillOuter[nx - bounds.orig.x][ny - bounds.orig.y] != 0;
                }
            }

        fillOuter[tileX-bounds.orig.x][tileY-bounds.orig.y] = (byte)(outer ? 1 : 0);
    }

    // Common Slots

    public RoomModuleSlotData addModuleSlot(RoomModuleSlotType type, Iterable<String> groups, IntRectangle bounds) {
        // Builds a new rectangle from bounds and a new group array, so the slot shares neither the
        // rectangle nor the group array with the caller.
        final RoomModuleSlotData slot = new RoomModuleSlotData();
        slot.bounds = new IntRectangle(bounds);
        slot.type = type;
        slot.groups = new Array<>();
        Iterables.forEach(groups, group -> {
            slot.groups.add(group);
        });
        layerData.moduleSlots.add(slot);
        return slot;
    }

    public void removeModuleSlot(RoomModuleSlotData slot) {
        // disconnectAll runs only when the slot was actually in the list.
        if (layerData.moduleSlots.removeValue(slot, true)) {
            slot.disconnectAll();
        }
    }

    // Map Slots Links to other Slots

    public Slot addConnectedMapSlot(Slot slot) {
        layerData.connectedMapSlots.add(slot);
        return slot;
    }

    public void removeConnectMapSlot(Slot slot) {
        if (layerData.connectedMapSlots.removeValue(slot, true)) {
            slot.disconnectAll();
        }
    }

    // Trigger Area

    public void addTriggerArea(TriggerArea area) {
        layerData.triggerAreas.add(area);
    }

    public void removeTriggerArea(TriggerArea area) {
        layerData.triggerAreas.removeValue(area, true);
    }

    // Get Center of Slot

    public void getCenterOfSlot(IntVector2 out, RoomModuleSlotData slot) {
        // Centre of the slot's tile bounds, scaled by tileWidth and tileHeight. The multiply
        // happens before the halving, so an odd size keeps its half tile: bounds at (2,3) with
        // size (3,2) and 32-unit tiles give (64+48, 96+32) = (112, 128).
        out.set(
            slot.bounds.orig.x*tileWidth + slot.bounds.dims.x*tileWidth/2,
            slot.bounds.orig.y*tileHeight + slot.bounds.dims.y*tileHeight/2
        );
    }
}
