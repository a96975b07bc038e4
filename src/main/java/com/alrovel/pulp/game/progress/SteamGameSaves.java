package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.codedisaster.steamworks.SteamException;
import com.codedisaster.steamworks.SteamRemoteStorage;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronization logic between local {@link GameSaveSlot}s and Steam Cloud saved data.
 */
public class SteamGameSaves {

    private final SteamRemoteStorage api;

    // mapping between Steam cloud saves and data
    // index is cloud save slot from interface in [0..MAX_CLOUD_SAVES)
    private final IntMap<GameSaveSlotData> cloudSaves;

    // mapping between local slots and Steam cloud saves
    private final ObjectIntMap<GameSaveSlotIndex> cloudSavesBySlot;

    /**
     * Valid cloud indexes are 0 to 19, stored as files save00.bin to save19.bin.
     */
    private static final int MAX_CLOUD_SAVES = 20;
    /**
     * Size of the stack buffer that each save() serializes into, which caps the size of one
     * written cloud save.
     */
    private static final int MAX_GZIP_OUTPUT_SIZE = 64 * 1024; // 64KB

    private static final Logger LOG = LoggerFactory.getLogger("Steam");

    /**
     * Creates a new {@code SteamGameSaves} object with access to the cloud {@link SteamRemoteStorage} API.
     *
     * The constructor only creates empty mappings; calling {@link #synchronizeSaves}
     * should be executed before access to other methods.
     */
    public SteamGameSaves(SteamRemoteStorage api) {
        this.api = api;
        this.cloudSaves = new IntMap<>(MAX_CLOUD_SAVES);
        this.cloudSavesBySlot = new ObjectIntMap<>(GameSaveSlotIndex.values.length);
    }

    /**
     * Synchronizes and matches existing local game saves and Steam cloud saves.
     *
     * Cloud saves are matched to local slots by name and world creation timestamp.
     * More recent cloud saves overwrite older local slots. Unmatched cloud saves claim
     * free local slots based on the order of creation. As long as there are free slots
     * remaining, a single cloud game is synchronized to the same local slot.
     *
     * @return Number of cloud slots synchronized to local.
     */
    public int synchronizeSaves() {
        // The cache is rebuilt from storage on every call, so calling this again drops entries
        // that no longer exist.
        cloudSaves.clear();

        // load preexisting cloud saves, if any
        for (int i = 0; i < MAX_CLOUD_SAVES; ++i) {
            final String fileName = getStorageFileName(i);

            // Missing files leave gaps, so the cached indexes need not be contiguous.
            if (!api.fileExists(fileName)) {
                continue;
            }

            int fileSize = api.getFileSize(fileName);

            // Empty files are skipped as if absent, which also avoids a zero-byte stack
            // allocation.
            if (fileSize == 0) {
                continue;
            }

            // The buffer is released when this block closes, so it is parsed here before the next
            // iteration reuses the stack.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                ByteBuffer buffer = stack.malloc(fileSize);

                try {
                    // A file that fails to read or parse is not cached, so getFreeIndex() treats
                    // its index as free and save() may later overwrite it.
                    boolean success = api.fileRead(fileName, buffer);
                    if (success) {
                        GameSaveSlotData jsonData = GameSaveSlotData.read(buffer);
                        cloudSaves.put(i, jsonData);
                    } else {
                        LOG.error("failed to read cloud save '{}'", fileName);
                    }
                } catch (SteamException ex) {
                    LOG.error("failed to read cloud save", ex);
                } catch (IOException ex) {
                    LOG.error("failed to parse cloud save", ex);
                }
            }
        }

        LOG.info("{} existing cloud saves found", cloudSaves.size);

        // map local slots to cloud saves and synchronize cloud data to local
        cloudSavesBySlot.clear();

        for (GameSaveSlotIndex slotIndex : GameSaveSlotIndex.values) {
            if (slotIndex == GameSaveSlotIndex.NONE || !slotIndex.exists()) {
                continue;
            }

            // Matching uses name and creation timestamp only; generation decides which side is
            // newer.
            final int index = getIndexOf(slotIndex.getHeaderData());

            if (index != -1) {
                cloudSavesBySlot.put(slotIndex, index);
                GameSaveSlotData jsonData = cloudSaves.get(index);

                final long localGeneration = slotIndex.getHeaderData().generation;
                final long cloudGeneration = jsonData.header.generation;

                // A higher generation wins. For example, local 3 and cloud 5 copies cloud to
                // local. Equal generations do nothing. When local is newer, the cloud copy is only
                // replaced by the next save() of that slot.
                if ( localGeneration < cloudGeneration ) {
                    LOG.info("cloud save #{} more recent than {}, syncing to local", index, slotIndex.name());
                    try {
                        // The mapping above is kept even if this local write fails.
                        slotIndex.save(jsonData);
                    } catch (IOException ex) {
                        LOG.error("failed to sync cloud save to local", ex);
                    }
                } else if ( localGeneration != cloudGeneration ) {
                    LOG.warn("{} more recent than cloud save #{}, using local", slotIndex.name(), index);
                }
            }
        }

        LOG.info("{} local slots mapped to cloud saves", cloudSavesBySlot.size);

        // select unmatched cloud saves and map them to free slots

        final int numFreeLocalSlots = GameSaveSlotIndex.getNumFree();
        // Counts cloud saves that found no local slot in the loop above.
        final int numUnmatchedCloudSaves = cloudSaves.size - cloudSavesBySlot.size;
        int numSynchronized = 0;

        // Nothing to do without both a free local slot and an unmatched cloud save; returns 0.
        if (numFreeLocalSlots <= 0 || numUnmatchedCloudSaves <= 0) {
            return numSynchronized;
        }

        // collect cloud slots not yet mapped to local, and sort them by creation date

        Array<Integer> unmatched = new Array<>(numUnmatchedCloudSaves);

        for (int i = 0; i < MAX_CLOUD_SAVES; ++i) {
            if (cloudSaves.containsKey(i) && !cloudSavesBySlot.containsValue(i))
                unmatched.add(i);
        }

        // Sorted newest first by unsigned creation timestamp, and pop() takes from the end, so the
        // oldest is assigned first. Timestamps 30, 10, 20 sort to [30, 20, 10] and are assigned as
        // 10, then 20.
        unmatched.sort((first, second) -> {
            GameSaveSlotData firstData = cloudSaves.get(first);
            GameSaveSlotData secondData = cloudSaves.get(second);
            return Long.compareUnsigned(secondData.header.creationTimestamp, firstData.header.creationTimestamp);
        });

        // assign cloud slots to local saves up until available capacity

        for ( int avail = numFreeLocalSlots; (avail > 0) && (unmatched.size > 0); --avail) {
            int index = unmatched.pop();
            GameSaveSlotData jsonData = cloudSaves.get(index);

            // NONE means no free local slot remains, even though numFreeLocalSlots said there was
            // one.
            GameSaveSlotIndex slotIndex = GameSaveSlotIndex.getNextFree();
            if (slotIndex == GameSaveSlotIndex.NONE) {
                LOG.error("failed to assign free local slot");
                return numSynchronized;
            }

            LOG.info("synchronizing cloud save #{} to {}", index, slotIndex.name());

            // The mapping is stored before the write, so a failed local save still links the slot.
            // Only successful writes are counted.
            cloudSavesBySlot.put(slotIndex, index);
            try {
                slotIndex.save(jsonData);
                numSynchronized += 1;
            } catch (IOException ex) {
                LOG.error("failed to sync cloud save to local", ex);
            }
        }

        return numSynchronized;
    }

    /**
     * Overwrite the Steam cloud storage data matching the save slot provided.
     *
     * Attempts to assign and overwrite any mapped cloud save to the specified local slot
     * index. If no mapping is found, attempts to claim a free cloud save slot.
     * Does nothing if all cloud saves are in use by other local slots.
     *
     * @param slot Source {@code GameSaveSlot} object used to create cloud save data.
     */
    public void save(GameSaveSlot slot) {
        // note: assuming `slot` contains any new data/generation updates

        final GameSaveSlotIndex slotIndex = slot.getSlotIndex();
        final GameSaveSlotData jsonData = slot.getJsonData();

        // -1 means this local slot has no cloud save yet.
        int cloudIndex = cloudSavesBySlot.get(slotIndex, -1);

        if (cloudIndex == -1) {
            // An index counts as taken once its data is cached or once it is mapped to a
            // local slot.
            int freeIndex = getFreeIndex();

            if (freeIndex == -1) {
                LOG.error("cloud storage full");
                return;
            }

            cloudIndex = freeIndex;
            cloudSavesBySlot.put(slotIndex, cloudIndex);
            LOG.info("assigned {} to cloud save #{}", slotIndex.name(), cloudIndex);
        }

        LOG.info("saving {} to cloud save #{}", slotIndex.name(), cloudIndex);

        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Serialized data must fit in MAX_GZIP_OUTPUT_SIZE bytes.
            ByteBuffer buffer = stack.malloc(MAX_GZIP_OUTPUT_SIZE);

            try {
                GameSaveSlotData.write(buffer, jsonData);
                // flip() sets limit to the bytes written and position to 0, so fileWrite() sends
                // only the serialized data.
                buffer.flip();

                String fileName = getStorageFileName(cloudIndex);

                // A failed write is only logged; the cache below is still updated.
                if (!api.fileWrite(fileName, buffer)) {
                    LOG.error("failed to write cloud save '{}'", fileName);
                }

                // The cache holds data parsed back from the serialized bytes, not the caller's
                // jsonData object.
                GameSaveSlotData jsonDataCopy = GameSaveSlotData.read(buffer);
                cloudSaves.put(cloudIndex, jsonDataCopy);

            } catch (IOException ex) {
                LOG.error("failed to serialize cloud save", ex);
            } catch (SteamException ex) {
                LOG.error("failed to write cloud save", ex);
            }
        }
    }

    /**
     * Deletes the Steam cloud save mapped to the specified local slot index.
     *
     * @param slotIndex Local slot index.
     * @return Returns {@code true} if the file was deleted.
     */
    public boolean delete(GameSaveSlotIndex slotIndex) {
        // The mapping is removed before any check, so it is gone even when the delete aborts
        // below.
        int cloudIndex = cloudSavesBySlot.remove(slotIndex, -1);

        // try to find matching Steam cloud data, and attempt delete

        if (cloudIndex == -1) {
            LOG.warn("no cloud save registered for {}", slotIndex.name());
            return false;
        }

        // verify slot cloud save mapping by name and creation timestamp
        final int cloudIndexAlt = getIndexOf(slotIndex.getHeaderData());
        // On mismatch, the file and its cache entry are kept.
        if (cloudIndex != cloudIndexAlt) {
            LOG.warn("cloud save #{} and {} (#{}) do not match - abort delete", cloudIndex, slotIndex.name(), cloudIndexAlt);
            return false;
        }

        final String fileName = getStorageFileName(cloudIndex);
        final boolean success = api.fileDelete(fileName);

        if (!success) {
            LOG.error("failed to delete cloud save '{}'", fileName);
        }

        // The cache entry is dropped even if fileDelete() failed, which frees the index for
        // getFreeIndex().
        cloudSaves.remove(cloudIndex);
        return success;
    }

    /**
     * Returns a filename based on the cloud index.
     *
     * This format is used internally and is not visible to the user.
     */
    private String getStorageFileName(int cloudIndex) {
        // Index 7 gives "save07.bin"; two digits cover all MAX_CLOUD_SAVES indexes.
        return String.format("%s%02d%s", "save", cloudIndex, ".bin");
    }

    /**
     * Searches matching index of the provided {@link GameSaveSlotData.HeaderData} object.
     *
     * Matching is determined by comparing name and creation timestamp.
     *
     * @return The {@code IntMap} index, or {@code -1} if unable to find.
     */
    private int getIndexOf(GameSaveSlotData.HeaderData headerData) {
        // Returns the first match in IntMap order. headerData.name must not be null.
        for (IntMap.Entry<GameSaveSlotData> save : cloudSaves) {
            GameSaveSlotData.HeaderData cloudHeaderData = save.value.header;

            // save name and creation timestamp match cloud
            if (headerData.name.equals(cloudHeaderData.name)
                    && ( headerData.creationTimestamp == cloudHeaderData.creationTimestamp ))
                return save.key;
        }

        return -1;
    }

    /**
     * Lowest index with no cached or mapped cloud save, or -1 when all 20 are in use.
     */
    private int getFreeIndex() {
        for (int i = 0; i < MAX_CLOUD_SAVES; ++i)
            if (!cloudSaves.containsKey(i) && !cloudSavesBySlot.containsValue(i))
                return i;

        return -1;
    }
}
