/*
 * Fills a scene's module slots with randomly chosen room modules. placeRandomModules gathers every
 * slot from every room's collision layer and picks a module file for each through
 * selectRandomModule and filter. It then groups the slots by chosen file, and placeModules loads
 * each file and appends one relocated room per slot to the scene. The candidate lists, slot list
 * and scratch rectangle are instance fields reused by every call, so one instance cannot run two
 * placements at once. Wall decoration slots are widened by getAdjustedSlotBounds before both size
 * matching and positioning.
 */
package com.alrovel.pulp.graphics.scene.modules;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.BiPredicate;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomModuleBakeData;
import com.alrovel.pulp.game.scene.RoomModuleData;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.graphics.Graphics;

public class ModuleTable {
    private Array<FileHandle> matches = new Array<>();
    private Array<FileHandle> oneSidedMatches = new Array<>();
    private Array<FileHandle> twoSidedMatches = new Array<>();
    private Array<RoomModuleSlotData> slots = new Array<>(false, 16);

    private final IntRectangle tmpBound = new IntRectangle();
    /**
     * Returns the number of rooms added, and slots with no suitable module are logged and skipped.
     * A non-null seed draws numbers from the save slot's random seeded with it, and a null seed
     * uses random(false) instead.
     */
    public int placeRandomModules(SceneData scene, String[] groupNames, long[] seed, boolean checkBounds) {
        slots.clear();
        Iterables.forEach(scene.rooms, room -> room.collisionLayer.forEachModuleSlot(slot -> slots.add(slot)));

        RandomNumbers random = seed != null ? PulpHero.currentSaveSlot.random(seed) : PulpHero.currentSaveSlot.random(false);
        ObjectMap<FileHandle, Array<RoomModuleSlotData>> modules = new ObjectMap<>();

        while (slots.size > 0) {
            // Taking from the end means removal shifts nothing, so slots are handled from last to
            // first.
            RoomModuleSlotData slot = slots.removeIndex(slots.size-1);

            FileHandle modulePath = selectRandomModule(checkBounds, random, slot, (slotData, moduleData) -> filter(slotData, moduleData, groupNames));
            if (modulePath == null) {
                PulpHero.log.error("No suitable module found for slot type {}, groups [{}], size {}",
                        slot.type.name(),
                        slot.groups.toString(", "),
                        slot.bounds.dims);
                continue;
            }

            // Grouping the slots by module file lets placeModules parse each file only once.
            if (!modules.containsKey(modulePath)) modules.put(modulePath, new Array<>());
            modules.get(modulePath).add(slot);
        }

        int count = 0;
        for (ObjectMap.Entry<FileHandle, Array<RoomModuleSlotData>> entry : modules) {
            count += placeModules(scene, entry.key, entry.value, random);
        }
        return count;
    }

    /**
     * A module must first accept the slot's groups. After that, a null or empty groupNames admits
     * it, and otherwise it needs membership in at least one listed group, so groupNames {a, b}
     * admits a module that is only in b.
     */
    private boolean filter(RoomModuleSlotData slotData, RoomModuleData moduleData, String[] groupNames) {
        if (!moduleData.test(slotData.groups)) return false;
        if (groupNames == null || groupNames.length == 0) return true;
        for (String groupName : groupNames) {
            if (moduleData.isInGroup(groupName)) return true;
        }
        return false;
    }

    private FileHandle selectRandomModule(boolean checkBounds, RandomNumbers random, RoomModuleSlotData slot, BiPredicate<RoomModuleSlotData, RoomModuleData> filter) {
        matches.clear();
        oneSidedMatches.clear();
        twoSidedMatches.clear();

        // A preset path bypasses both the filter and the size checks.
        if (slot.presetModulePath != null) {
            matches.add(slot.presetModulePath);
        } else {
            Graphics.assets.moduleGroups.forEachModule(slot.type.serializeName(), (path, moduleData) -> {
                if (!filter.test(slot, moduleData)) return;

                if (!checkBounds) {
                    matches.add(path);
                    return;
                }

                IntRectangle bounds = moduleData.bounds;

                getAdjustedSlotBounds(slot, tmpBound);

                // Modules larger than the adjusted slot on either axis are rejected, and the
                // fitting ones are ranked by size. For a 4x3 slot, a 4x3 module goes into
                // twoSidedMatches, a 4x2 into oneSidedMatches, and a 3x2 only into matches.
                if (bounds.dims.x > tmpBound.dims.x || bounds.dims.y > tmpBound.dims.y) return;

                matches.add(path);
                if (bounds.dims.x == tmpBound.dims.x && bounds.dims.y == tmpBound.dims.y)
                    twoSidedMatches.add(path);
                else if (bounds.dims.x == tmpBound.dims.x || bounds.dims.y == tmpBound.dims.y)
                    oneSidedMatches.add(path);
            });
        }

        if (matches.size == 0) return null;

        FileHandle selected;
        // Exact fits on both axes are preferred, then fits on one axis, then any module that fits.
        if (twoSidedMatches.size > 0) selected = twoSidedMatches.get(random.nextInt(twoSidedMatches.size-1));
        else if (oneSidedMatches.size > 0)selected = oneSidedMatches.get(random.nextInt(oneSidedMatches.size-1));
        else selected = matches.get(random.nextInt(matches.size-1));
        // For story core slots, the chosen module's name is recorded as the previous core module
        // in PulpHero.progress.
        if (slot.groups.contains("storyCoreModule", false)) {
            String moduleName = Graphics.assets.moduleGroups.getModuleNameByPath(selected);
            PulpHero.progress.setPreviousCoreModule(moduleName);
        }
        return selected;
    }

    /**
     * The slots parameter shadows the field of the same name. Each slot needs its own room object
     * because that room is moved into scene.rooms and relocated. The file is parsed once, and when
     * several slots share it, the scene is written to bytes that are parsed again for each later
     * slot.
     */
    private int placeModules(SceneData scene, FileHandle path, Array<RoomModuleSlotData> slots, RandomNumbers random) {
        RoomModuleData selectedModule = Graphics.assets.moduleGroups.getModuleByPath(path);
        IntRectangle selectedBounds = selectedModule.bounds;
        SceneData moduleScene = SceneData.readJson(path);
        byte[] gzipScene = slots.size > 1? SceneData.writeJson(moduleScene) : null;
        for (int i = slots.size - 1; i >= 0; i--) {
            RoomModuleSlotData slot = slots.get(i);
            getAdjustedSlotBounds(slot, tmpBound);

            int offsetRangeX = tmpBound.dims.x - selectedBounds.dims.x;
            int offsetRangeY = tmpBound.dims.y - selectedBounds.dims.y;

            int offsetX = offsetRangeX * random.nextInt(1);
            int offsetY = offsetRangeY * random.nextInt(1);
            // The module is shifted so its bounds origin lands on the slot origin plus an offset
            // within the spare space, and the result is scaled by 32 for relocate. For example, a
            // slot origin of (10,5) with a module origin of (0,0) and zero offset gives (320,160).
            IntVector2 offset = new IntVector2(tmpBound.orig.x + offsetX - selectedBounds.orig.x, tmpBound.orig.y + offsetY - selectedBounds.orig.y);
            offset.mul(32);

            RoomData module = moduleScene.rooms.first();
            module.relocate(offset, selectedBounds);
            scene.rooms.add(module);
            module.moduleBakeData = new RoomModuleBakeData(slot);
            // The bytes are re-parsed only while another slot remains, so the last slot uses the
            // instance that is already loaded.
            if (i > 0) moduleScene = SceneData.readJson(gzipScene);
        }
        return slots.size;
    }

    /**
     * Copies the slot bounds into bounds. For WallDeco slots, it then grows them by one toward
     * each wall side the slot belongs to. For example, a WallSouth slot at origin (2,3) with size
     * (4,1) becomes origin (2,2) with size (4,2).
     */
    private void getAdjustedSlotBounds(RoomModuleSlotData slot, IntRectangle bounds) {
        bounds.set(slot.bounds);
        //correction of deco slots
        if (slot.type != RoomModuleSlotType.WallDeco) return;

        if (slot.isInGroup(RoomModuleSlotType.WallNorth)) bounds.dims.y++;
        if (slot.isInGroup(RoomModuleSlotType.WallEast)) bounds.dims.x++;
        if (slot.isInGroup(RoomModuleSlotType.WallSouth)) {
            bounds.orig.y--;
            bounds.dims.y++;
        }
        if (slot.isInGroup(RoomModuleSlotType.WallWest)) {
            bounds.orig.x--;
            bounds.dims.x++;
        }
    }
}
