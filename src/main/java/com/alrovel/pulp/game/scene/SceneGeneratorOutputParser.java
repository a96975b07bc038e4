/*
 * Turns the level generator's output into the contents of a Room. parse runs three passes in
 * order. parseShape writes the collision, chasm and wall layers from the stencil pixmap and frames
 * them, parseSlots turns generator slots into module slots on the collision layer, and parseUnits
 * registers spawn formations. parseShape resets the room's layers and tileset first, so it has to
 * run before the passes that add to the collision layer. Coordinates come in two scales: one
 * collision tile per stencil pixel, each covered by a 2x2 block of wall and chasm cells.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.generator.StencilColor;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotFunction;
import com.alrovel.pulp.game.generator.slot.SlotGroup;
import com.alrovel.pulp.game.generator.slot.SlotGroupManager;
import com.alrovel.pulp.game.generator.slot.SlotManager;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.TileLayer;
import com.alrovel.tow.level.WallGrid;
import com.alrovel.tow.level.WallLayer;

public class SceneGeneratorOutputParser {

    public static void parse(Room room, LevelGeneratorOutput generatorOutput, boolean canSkipAutoTiler) {
        parseShape(room, generatorOutput.pixmapShape, generatorOutput.bounds, generatorOutput.border,
                generatorOutput.tileset, generatorOutput.borderWallHeight, canSkipAutoTiler);
        parseSlots(room, generatorOutput.slots, generatorOutput.slotGroupManager, generatorOutput.moduleGroups, generatorOutput.coreModuleName, generatorOutput.bounds);
        parseUnits(room, generatorOutput.unitFormations);
    }

    /**
     * Reports the chosen settings name through consumer and returns true only when the preferred
     * name is present and used. Otherwise a name is drawn with the current save slot's random,
     * passed to consumer, and false is returned; with no settings the consumer is never called.
     */
    public static boolean selectSceneSettings(LevelGeneratorOutput generatorOutput, String preferredSettingName, Consumer<String> consumer) {
        int count = generatorOutput.sceneSettings.size;
        if (count > 0) {
            if (preferredSettingName != null && generatorOutput.sceneSettings.contains(preferredSettingName, false)) {
                consumer.accept(preferredSettingName);
                return true;
            }
            int randomIndex = PulpHero.currentSaveSlot.random(true).nextInt(count - 1);
            String settingsName = generatorOutput.sceneSettings.get(randomIndex);
            consumer.accept(settingsName);
        }
        return false;
    }

    private static void parseShape(Room room, Pixmap pixmapShape, IntRectangle bounds, IntVector2 border, String tileSetName,
                                   int borderWallHeight, boolean canSkipAutoTiler) {
        IntVector2 tmpIVec2 = new IntVector2();
        VoxelTileSet tileSet = Graphics.assets.tileSetData.get(tileSetName);
        // Clears the room's layers and sets the tileset before any cell is written; everything
        // below adds to those fresh layers.
        EditorProxy.autoTiles.resetLayersAndTileSet(room, tileSet);
        int x0 = bounds.orig.x;
        int y0 = bounds.orig.y;
        int sceneWidth = pixmapShape.getWidth();
        int sceneHeight = pixmapShape.getHeight();
        CollisionLayer collisions = room.collisionLayer;
        // Wall layer 0 takes chasm and floor cells, layer 1 takes wall cells.
        WallLayer chasms = room.wallLayers.get(0);
        WallLayer walls = room.wallLayers.get(1);
        for (int py = 0; py < sceneHeight; py++) {
            for (int px = 0; px < sceneWidth; px++) {
                int rgba = pixmapShape.getPixel(px, py);
                // Colours StencilColor does not know map to Unknown and fall to the default
                // branch.
                StencilColor color = StencilColor.get(rgba, StencilColor.Unknown);

                CollisionLayerData.Type collisionType;
                WallGrid.EditType chasmType, wallType;
                switch (color) {
                    case Open:
                        collisionType = CollisionLayerData.Type.Free;
                        chasmType = WallGrid.EditType.Floor;
                        wallType = WallGrid.EditType.Empty;
                        break;
                    case Void:
                        collisionType = CollisionLayerData.Type.Void;
                        chasmType = WallGrid.EditType.Chasm48px;
                        wallType = WallGrid.EditType.Empty;
                        break;
                    case Blocked:
                        collisionType = CollisionLayerData.Type.Blocked;
                        chasmType = WallGrid.EditType.Empty;
                        wallType = WallGrid.EditType.Wall48px;
                        break;
                    default:
                        // Both edit types stay Empty here, so the check below skips the pixel and
                        // the null collision type is never passed on.
                        collisionType = null;
                        chasmType = WallGrid.EditType.Empty;
                        wallType = WallGrid.EditType.Empty;
                        break;
                }

                if (chasmType != WallGrid.EditType.Empty || wallType != WallGrid.EditType.Empty) {
                    // Example: origin (10, 20) and pixel (3, 4) give collision tile (13, 24);
                    // doubling gives cell (26, 48), and the steps below visit (27, 48), (27, 49)
                    // and (26, 49), the 2x2 block of that tile.
                    tmpIVec2.set(x0 + px, y0 + py);
                    collisions.addCollision(tmpIVec2, collisionType);
                    tmpIVec2.mul(2);
                    // Both layers are written for every cell even when one type is Empty; an Open
                    // pixel writes Floor to chasms and Empty to walls.
                    addChasmOrFloor(chasms, chasmType, tileSet, tmpIVec2);
                    walls.addWall(tmpIVec2, wallType);
                    tmpIVec2.x++;
                    addChasmOrFloor(chasms, chasmType, tileSet, tmpIVec2);
                    walls.addWall(tmpIVec2, wallType);
                    tmpIVec2.y++;
                    addChasmOrFloor(chasms, chasmType, tileSet, tmpIVec2);
                    walls.addWall(tmpIVec2, wallType);
                    tmpIVec2.x--;
                    addChasmOrFloor(chasms, chasmType, tileSet, tmpIVec2);
                    walls.addWall(tmpIVec2, wallType);
                }
            }
        }

        // Grows the rectangle by one tile on every side so the frame lies just outside the stencil
        // area: width 30 starting at x0 becomes 32 starting at x0 - 1.
        x0--;
        y0--;
        sceneWidth += 2;
        sceneHeight += 2;
        room.collisionLayer.frameWithBlocking(x0, y0, sceneWidth, sceneHeight, (tiles, outer) -> {
            // Tiles flagged outer take borderWallHeight and the rest the Wall48px height; with a
            // height of 0 the tiles are still blocked for collision but get no wall cells.
            int height = outer ? borderWallHeight : WallGrid.EditType.Wall48px.getHeight();
            for (IntVector2 tileXY : tiles) {
                collisions.addCollision(tileXY, CollisionLayerData.Type.Blocked);
                if (height != 0) {
                    // Same 2x2 pattern as above: the collision tile doubled, then its three
                    // neighbouring wall cells.
                    tmpIVec2.set(tileXY).mul(2);
                    walls.addWall(tmpIVec2, height);
                    tmpIVec2.x++;
                    walls.addWall(tmpIVec2, height);
                    tmpIVec2.y++;
                    walls.addWall(tmpIVec2, height);
                    tmpIVec2.x--;
                    walls.addWall(tmpIVec2, height);
                }
            }
        });
        // For each cell the wall layer hands back, a wall of borderWallHeight is added when that
        // height is positive; otherwise the cell becomes floor, with its autotile preparation.
        walls.fillNonExistingWalls(x0, y0, sceneWidth, sceneHeight, border.x, border.y, tileXY -> {
            if (borderWallHeight > 0) {
                walls.addWall(tileXY, borderWallHeight);
            } else {
                addChasmOrFloor(chasms, WallGrid.EditType.Floor, tileSet, tileXY);
            }
        });

        // Passing canSkipAutoTiler skips only this full autotile pass; the floor and chasm
        // preparation above has already run.
        if (!canSkipAutoTiler) {
            EditorProxy.autoTiles.fillRoomWithAutoTiles(room, tileSet);
        }

        // Flushes each tile layer's queue only after all edits above, so the tile changes they
        // queued are applied together.
        Iterables.forEach(room.tileLayers, TileLayer::flushQueue);
    }

    private static void addChasmOrFloor(WallLayer chasms, WallGrid.EditType chasmType, VoxelTileSet tileSet, IntVector2 tileXY) {
        // The chasm layer is written for every type including Empty; autotile preparation runs
        // only for Floor or a chasm type, the latter using that type's height.
        chasms.addWall(tileXY, chasmType);

        if (chasmType != WallGrid.EditType.Empty) {
            if (chasmType == WallGrid.EditType.Floor) {
                EditorProxy.autoTiles.prepareDefaultFloorAutoTiles(tileSet, tileXY.x, tileXY.y);
            } else {
                EditorProxy.autoTiles.prepareDefaultChasmFloorAutoTiles(tileSet, tileXY.x, tileXY.y, chasmType.getHeight());
            }
        }
    }

    private static void parseSlots(Room room, SlotManager slotManager, SlotGroupManager groupManager,
                                   Array<String> generatorGroups, String coreModuleName, IntRectangle bounds) {
        ObjectSet<String> filterModuleGroups = new ObjectSet<>();

        IntMap<Array<Slot>> entries = slotManager.getSlotMap();
        for (IntMap.Entry<Array<Slot>> slots : entries) {
            for (Slot slot : slots.value) {
                SlotGroup group = slot.getSlotGroup();
                // Map boundary slots only set the boundary; they get no connection entry and no
                // module slot.
                if (group.slotFunction == SlotFunction.MapBoundary) {
                    room.collisionLayer.setMapBoundary(slot.bounds);
                    continue;
                }

                if (slot.connectedSlots.size > 0) {
                    room.collisionLayer.addConnectedMapSlot(slot);
                }

                // One set is reused for every slot: it is cleared, then filled with the generator,
                // slot group and slot's own group names, and duplicates collapse.
                filterModuleGroups.clear();
                filterModuleGroups.addAll(generatorGroups);
                filterModuleGroups.addAll(group.moduleGroups);
                filterModuleGroups.addAll(slot.moduleGroups);
                
                // translateSlotType removes the matched type names from the set, so the groups
                // given to addModuleSlot hold no type name.
                RoomModuleSlotType moduleSlotType = translateSlotType(filterModuleGroups);
                switch (moduleSlotType) {
                    case None:
                        // The returned data is kept only to preset the story core module.
                        RoomModuleSlotData slotData = room.collisionLayer.addModuleSlot(moduleSlotType, filterModuleGroups, slot.bounds);

                        // preset the story core module if its size fits the slot
                        if (filterModuleGroups.contains("storyCoreModule") && coreModuleName != null) {
                            RoomModuleGroups moduleGroups = Graphics.assets.moduleGroups;
                            RoomModuleData coreModuleData = moduleGroups.getModuleByName(coreModuleName);
                            // Dimensions must match exactly; on a mismatch the preset is cleared
                            // and an error is logged.
                            if (coreModuleData.bounds.dims.equals(slotData.bounds.dims)) {
                                slotData.presetModulePath = moduleGroups.getModulePathByName(coreModuleName);
                            } else {
                                slotData.presetModulePath = null;
                                PulpHero.log.error("preset core module '{}' does not match slot size {}", coreModuleName, slotData.bounds.dims);
                            }
                        }
                        break;
                    case Start:
                    case End:
                    case WallDeco:
                        room.collisionLayer.addModuleSlot(moduleSlotType, filterModuleGroups, slot.bounds);
                        break;
                    case Door:
                        // A door becomes DoorVertical for North or South and DoorHorizontal for
                        // East or West; any other direction is logged and adds no slot.
                        switch (slot.direction) {
                            case North:
                            case South:
                                room.collisionLayer.addModuleSlot(RoomModuleSlotType.DoorVertical, filterModuleGroups, slot.bounds);
                                break;
                            case East:
                            case West:
                                room.collisionLayer.addModuleSlot(RoomModuleSlotType.DoorHorizontal, filterModuleGroups, slot.bounds);
                                break;
                            default:
                                PulpHero.log.warn("Invalid slot direction: {}", slot.direction.name());
                                break;
                        }
                        break;
                    default:
                        PulpHero.log.warn("Unhandled slot for group: {}", group.name);
                }
            }
        }
    }

    private static RoomModuleSlotType translateSlotType(ObjectSet<String> moduleGroups) {
        // Checks run WallDeco, Door, End, Start and each later match overrides the earlier one, so
        // with several present Start wins; every matched name is removed either way. Example:
        // {Door, StartRoom, x} returns Start and leaves {x}.
        RoomModuleSlotType type = RoomModuleSlotType.None;
        type = removeGroupType(moduleGroups, RoomModuleSlotType.WallDeco, type);
        type = removeGroupType(moduleGroups, RoomModuleSlotType.Door, type);
        type = removeGroupType(moduleGroups, RoomModuleSlotType.End, type);
        type = removeGroupType(moduleGroups, RoomModuleSlotType.Start, type);
        return type;
    }

    private static RoomModuleSlotType removeGroupType(ObjectSet<String> moduleGroups, RoomModuleSlotType groupType, RoomModuleSlotType defaultGroupType) {
        // ObjectSet.remove returns true only when the name was present, so it doubles as the
        // membership test.
        if (moduleGroups.remove(groupType.serializeName())) {
            return groupType;
        }
        return defaultGroupType;
    }

    private static void parseUnits(Room room, Array<String> formations) {
        // Every generator formation is added for TeamTwo.
        room.collisionLayer.addSpawnFormations(CollisionLayerData.Team.TeamTwo, formations);
    }

}
