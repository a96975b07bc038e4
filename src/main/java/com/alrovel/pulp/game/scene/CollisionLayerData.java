/*
 * Holds the gameplay data of a room's collision layer as JSON-serialized arrays: tiles grouped by
 * collision type, team spawn points, module and map slots, trigger areas, drop zones, camera focus
 * points and area-effect spawns. relocate() shifts all of these in place and drops collision tiles
 * outside a clip rectangle. The forEach and find helpers give read access by category. The JSON
 * hooks turn slot-to-slot references into list indices on write and back into references on read.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.gameplay.objects.AreaEffectSpawn;
import com.alrovel.pulp.gameplay.objects.CameraFocusPoint;
import com.alrovel.pulp.gameplay.objects.TriggerArea;

public class CollisionLayerData extends RoomLayerData {

  public enum Type {
    Free,
    Blocked,
    LargeCover,
    MediumCover,
    SmallCover,
    Void,
  }

  public enum Team {
    TeamOne,
    TeamTwo,
  }

  public enum DropZoneType {
    Exclusive,
    Level0,
    Level1,
    @Deprecated Level2,
  }

  @JsonSerializable
  public static class TypeSet {
    @JsonSerialize
    public Type type;

    @JsonSerialize(array = @JsonArray(value = IntVector2.class, ordered = false))
    public Array<IntVector2> tiles = new Array<>();
  }

  @JsonSerializable
  public static class TeamSpawnSet {
    @JsonSerialize
    public Team team;

    @JsonSerialize(array = @JsonArray(value = EntitySpawn.class, ordered = false))
    public Array<EntitySpawn> spawns = new Array<>();

    @JsonSerialize(array = @JsonArray(value = String.class, ordered = false))
    public Array<String> formations = new Array<>();
  }

  @JsonSerializable
  public static class DropZoneSet {
    @JsonSerialize
    public DropZoneType type;

    @JsonSerialize(array = @JsonArray(value = IntVector2.class, ordered = false))
    public Array<IntVector2> tiles = new Array<>();
  }

  @JsonSerialize(name = "collision-sets", array = @JsonArray(value = TypeSet.class, ordered = false))
  public Array<TypeSet> sets = new Array<>();

  @JsonSerialize(name = "spawn-sets", array = @JsonArray(value = TeamSpawnSet.class, ordered = false))
  public Array<TeamSpawnSet> spawnSets = new Array<>();

  @JsonSerialize(name = "module-slots", array = @JsonArray(value = RoomModuleSlotData.class, ordered = false))
  public Array<RoomModuleSlotData> moduleSlots = new Array<>();

  @JsonSerialize(name = "connected-map-slots", array = @JsonArray(value = Slot.class))
  public Array<Slot> connectedMapSlots = new Array<>();

  @JsonSerialize(name = "trigger-areas", array = @JsonArray(value = TriggerArea.class, ordered = false))
  public Array<TriggerArea> triggerAreas = new Array<>();

  @JsonSerialize(name = "drop-zone-sets", array = @JsonArray(value = DropZoneSet.class, ordered = false))
  public Array<DropZoneSet> dropZones = new Array<>();

  @JsonSerialize(name = "camera-focus-points", array = @JsonArray(value = CameraFocusPoint.class, ordered = false))
  public Array<CameraFocusPoint> cameraFocusPoints = new Array<>();

  @JsonSerialize(name = "area-effect-spawns", array = @JsonArray(value = AreaEffectSpawn.class, ordered = false))
  public Array<AreaEffectSpawn> areaEffectSpawns = new Array<>();

  /**
   * relocate() leaves this rectangle untouched, and it may be null.
   */
  @JsonSerialize(name = "map-boundaries", createIfNull = false)
  public IntRectangle mapBoundaries;

  /**
   * Tile-based entries move by tileOffset, while camera focus points and area-effect spawns move
   * by pixelOffset. Only collision tiles are clipped; spawns, slots, trigger areas and drop-zone
   * tiles are shifted even if they lie outside clipBounds.
   */
  public void relocate(IntVector2 tileOffset, IntRectangle clipBounds, IntVector2 pixelOffset) {
    for (TypeSet set : sets) {
      // Iterating backwards keeps removeIndex from skipping entries. Removing index 2 of 5 only
      // shifts indices 3 and 4, which have already been visited.
      for (int i = set.tiles.size - 1; i >= 0; i--) {
        IntVector2 tileXY = set.tiles.get(i);
        // The clip test uses the tile's position before the offset. Kept tiles are changed in
        // place.
        if (clipBounds.contains(tileXY)) {
          tileXY.add(tileOffset);
        } else {
          set.tiles.removeIndex(i);
        }
      }
    }
    forEachTeamSpawn((t, s) -> Iterables.forEach(s, sp -> sp.position.add(tileOffset)));
    forEachModuleSlot(s -> s.bounds.orig.add(tileOffset));
    forEachConnectedMapSlot(s -> s.bounds.orig.add(tileOffset));
    forEachTriggerArea(a -> a.bounds.orig.add(tileOffset));
    forEachDropZoneTile((t, p) -> p.add(tileOffset));
    forEachCameraFocusPoint(p -> p.bounds.orig.add(pixelOffset));
    forEachAreaEffectSpawn(s -> s.position.add(pixelOffset));
  }

  /**
   * Each tile is passed together with the type of the set that holds it.
   */
  public void forEachCollisionTile(BiConsumer<Type, IntVector2> action) {
    Iterables.forEach(sets, set -> Iterables.forEach(set.tiles, tile -> action.accept(set.type, tile)));
  }

  public void forEachCollisionSet(Consumer<TypeSet> action) {
    Iterables.forEach(sets, action);
  }

  public void forEachTeamSpawn(BiConsumer<Team, Array<EntitySpawn>> action) {
    for (int i = 0; i < spawnSets.size; i++) {
      TeamSpawnSet set = spawnSets.get(i);
      action.accept(set.team, set.spawns);
    }
  }

  public void forEachModuleSlot(Consumer<RoomModuleSlotData> action) {
    Iterables.forEach(moduleSlots, action);
  }

  public void forEachModuleSlotConnection(BiConsumer<RoomModuleSlotData, RoomModuleSlotData> action) {
    Iterables.forEach(moduleSlots, slot -> {
      // Slots whose connectedSlots is null are skipped rather than visited with nothing.
      if (slot.connectedSlots == null) {
        return;
      }
      Iterables.forEach(slot.connectedSlots, other -> action.accept(slot, other));
    });
  }

  public void forEachConnectedMapSlot(Consumer<Slot> action) {
    Iterables.forEach(connectedMapSlots, action);
  }

  public void forEachConnectedMapSlotConnection(BiConsumer<Slot, Slot> action) {
    Iterables.forEach(connectedMapSlots, slot -> {
      if (slot.connectedSlots == null) {
        return;
      }
      Iterables.forEach(slot.connectedSlots, other -> action.accept(slot, other));
    });
  }

  public void forEachTriggerArea(Consumer<TriggerArea> action) {
    Iterables.forEach(triggerAreas, action);
  }

  public void forEachDropZoneTile(BiConsumer<DropZoneType, IntVector2> action) {
    Iterables.forEach(dropZones, set -> Iterables.forEach(set.tiles, tile -> action.accept(set.type, tile)));
  }

  public void forEachDropZoneSet(BiConsumer<DropZoneType, DropZoneSet> action) {
    Iterables.forEach(dropZones, set -> action.accept(set.type, set));
  }

  public void forEachCameraFocusPoint(Consumer<CameraFocusPoint> action) {
    Iterables.forEach(cameraFocusPoints, action);
  }

  public void forEachAreaEffectSpawn(Consumer<AreaEffectSpawn> action) {
    Iterables.forEach(areaEffectSpawns, action);
  }

  /**
   * Returns the first set with the given type, or null if there is none. Later sets of the same
   * type are never found.
   */
  public DropZoneSet findDropZoneSet(DropZoneType type) {
    for (DropZoneSet set : dropZones) {
      if (set.type == type) {
        return set;
      }
    }
    return null;
  }

  /**
   * Same first-match rule as findDropZoneSet, applied to collision sets.
   */
  public TypeSet findCollisionSet(Type type) {
    for (TypeSet set : sets) {
      if (set.type == type) {
        return set;
      }
    }
    return null;
  }

  @Override
  public void onJsonWrite() {
    // The superclass hook runs first, then connections are stored as indices.
    super.onJsonWrite();
    for (RoomModuleSlotData slot : moduleSlots) {
      // indexOf with identity true matches the same object rather than an equal one. A connected
      // slot that is not in moduleSlots gives -1.
      slot.serializeConnections(s -> moduleSlots.indexOf(s, true));
    }
    for (Slot slot : connectedMapSlots) {
      slot.serializeConnections(s -> connectedMapSlots.indexOf(s, true));
    }
  }

  @Override
  public void onJsonRead() {
    // Connections can be resolved only after both arrays are read, and the stored indices assume
    // the same order as at write time.
    super.onJsonRead();
    for (RoomModuleSlotData slot : moduleSlots) {
      slot.deserializeConnections(idx -> moduleSlots.get(idx));
    }
    for (Slot slot : connectedMapSlots) {
      slot.deserializeConnections(idx -> connectedMapSlots.get(idx));
    }
  }

}
