/*
 * Ten numbered save slots plus a NONE sentinel, each caching its save file's header, adventure id,
 * time and party entity ids so slot lists can be shown without loading the full save data. readAll
 * resets every slot's cache and refills it from disk. A version mismatch leaves a slot existing
 * but invalid, and an unreadable file gets a placeholder header. load, save, delete and createNew
 * act on one slot's file, whose path getPath builds. This cache is mutable state held by the enum
 * constants themselves, so every caller shares it.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Host;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationTimeSerializeData;

import java.io.IOException;

public enum GameSaveSlotIndex {
    SLOT_0(0),
    SLOT_1(1),
    SLOT_2(2),
    SLOT_3(3),
    SLOT_4(4),
    SLOT_5(5),
    SLOT_6(6),
    SLOT_7(7),
    SLOT_8(8),
    SLOT_9(9),
    NONE(-1)
    ;

    private final int idx;
    /**
     * True only after a version-checked read, createNew, or the first save into an empty slot;
     * readAll sets it false for corrupt or mismatched files.
     */
    private boolean isValid;
    /**
     * A non-null header is what makes exists() true; delete clears it, and readAll gives corrupt
     * files a placeholder, so a corrupt slot still exists.
     */
    private GameSaveSlotData.HeaderData jsonHeaderData;

    private String adventureId;
    private ExplorationTimeSerializeData adventureTime;
    private Array<String> partyEntityIds = new Array<>(4);

    GameSaveSlotIndex(int idx) {
        this.idx = idx;
    }

    GameSaveSlotData.HeaderData getHeaderData() {
        return this.jsonHeaderData;
    }

    public boolean exists() {
        return this.jsonHeaderData != null;
    }
    public boolean isValid() {
        return this.isValid;
    }

    public String getDisplayName() {
        return exists() ? this.jsonHeaderData.name : "";
    }
    public String getDisplayAdventureId() {
        return exists() ? this.adventureId : null;
    }
    /**
     * The stored day is zero-based, so a stored day 0 is shown as day 1.
     */
    public int getDisplayAdventureDay() {
        return exists() ? this.adventureTime.day + 1 : 0;
    }
    public Array<String> getDisplayPartyIds() {
        // Hands out the cached array itself when the slot exists, so callers see later readAll or
        // createNew changes.
        return exists() ? this.partyEntityIds : new Array<>(0);
    }
    public boolean hasActiveAdventure() {
        return exists() && this.jsonHeaderData.hasActiveAdventure;
    }

    GameSaveSlotData load() throws IOException {
        return GameSaveSlotData.read(getPath());
    }
    void save(GameSaveSlotData jsonData) throws IOException {
        // On the first save into an empty slot the data's own header object becomes the cache;
        // after that, only the generation is copied across.
        if (!exists()) {
            this.isValid = true;
            this.jsonHeaderData = jsonData.header;
        }

        this.jsonHeaderData.generation = jsonData.header.generation;

        GameSaveSlotData.write(getPath(), jsonData);
    }
    void delete() throws IOException {
        getPath().delete();
        // Only the header is cleared; the display getters return their defaults once exists() is
        // false.
        this.jsonHeaderData = null;
    }
    private FileHandle getPath() throws IOException {
        FileHandle folder;
        // With an unknown host OS the files go to a local "save" folder instead of the per-user
        // folder.
        if (Host.os != Host.OS.Unknown) {
            folder = FileUtils.getUserFolder("SampleStudio", "Pathway");
        }
        else {
            folder = Gdx.files.local("save");
        }

        // Slot 3, for example, maps to save3.bin in the chosen folder.
        return folder.child("save" + idx + ".bin");
    }
    private boolean existsPath() {
        try {
            return getPath().exists();
        }
        catch(IOException e) {
            return false;
        }
    }
    GameSaveSlotData createNew(String name) {
        GameSaveSlotData jsonData = GameSaveSlotData.createNew(name);

        this.isValid = true;
        this.jsonHeaderData = jsonData.header;

        // Resets the cached display data so nothing from a deleted or earlier save carries over.
        this.adventureId = null;
        this.adventureTime = jsonData.exploration.time;
        this.partyEntityIds.clear();
        return jsonData;
    }

    static final GameSaveSlotIndex[] values;
    static final String BASEFILENAME = "save";

    static {
        // A cached copy, so the loops below do not clone values() on each call.
        values = GameSaveSlotIndex.values();
    }

    public static void readAll() {
        for(GameSaveSlotIndex slot : values) {
            slot.isValid = false;
            slot.jsonHeaderData = null;

            // NONE is reset with the rest but has no file to read.
            if (slot != NONE) {
                if (slot.existsPath()) {
                    try {
                        GameSaveSlotData jsonData = GameSaveSlotData.read(slot.getPath());
                        boolean checkVersion = jsonData.isVersionValid();
                        if (!checkVersion) {
                            PulpHero.log.error("invalid version {} for save slot {}", jsonData.version.revision, slot.idx);
                        }
                        // A version mismatch still caches the header, so the slot exists but is
                        // invalid.
                        slot.isValid = checkVersion;
                        slot.jsonHeaderData = jsonData.header;

                        slot.adventureId = jsonData.exploration.adventureId;
                        slot.adventureTime = jsonData.exploration.time;
                        slot.partyEntityIds.clear();
                        for(ExplorationMemberSerializeData member : jsonData.exploration.party) {
                            slot.partyEntityIds.add(member.entityId);
                        }
                    } catch (IOException e) {
                        slot.isValid = false;
                        // An unreadable file still counts as existing, under this placeholder
                        // name, but stays invalid.
                        slot.jsonHeaderData = new GameSaveSlotData.HeaderData();
                        slot.jsonHeaderData.name = "[CORRUPT SAVE DATA]";

                        PulpHero.log.error("error reading save slot {}", slot.idx);
                    }
                }
            }
        }
    }
    public static int getNumExists() {
        int count = 0;
        for(GameSaveSlotIndex slot : values) {
            if (slot != NONE && slot.exists()) {
                count++;
            }
        }
        return count;
    }
    public static int getNumFree() {
        // Ten is the count of numbered slots; for example, 3 existing saves leave 7 free.
        return 10 - getNumExists();
    }
    public static GameSaveSlotIndex getNextFree() {
        for(GameSaveSlotIndex slot : values) {
            // Checks the disk rather than the cache and returns the first slot, in enum order,
            // whose file is absent.
            if (slot != NONE && !slot.existsPath()) {
                return slot;
            }
        }
        return GameSaveSlotIndex.NONE;
    }
    public static Array<GameSaveSlotIndex> getExistsSorted(boolean validSlotsOnly) {
        Array<GameSaveSlotIndex> result = new Array<>(values.length);
        for(GameSaveSlotIndex slot : values) {
            // When validSlotsOnly is true the filter uses the cached state; otherwise it uses file
            // presence on disk.
            if (slot != NONE && (validSlotsOnly ? slot.exists() && slot.isValid() : slot.existsPath())) {
                result.add(slot);
            }
        }

        // Orders the result by each header's creationTimestamp.
        result.sort(Functions.comparingLong(s -> s.jsonHeaderData.creationTimestamp));
        return result;
    }
}
