/*
 * Keeps a list of deleted save slots, each identified by name and creation timestamp, and stores
 * it as gzipped JSON in one Steam Remote Storage file. Callers record a deletion with addDeletion,
 * check a slot header with hasBeenDeleted, and load or persist the whole list with read and write.
 * read returns an empty index whenever the file is missing, zero bytes, unreadable or unparsable,
 * rather than throwing. Both I/O paths allocate their buffer on the LWJGL MemoryStack, which is
 * released when the try-with-resources block exits.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.codedisaster.steamworks.SteamException;
import com.codedisaster.steamworks.SteamRemoteStorage;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonSerializable
public class SteamIndexData {
    @JsonSerializable
    public static class DeleteData {
        @JsonSerialize
        public String name;
        @JsonSerialize
        public long creationTimestamp;
    }

    @JsonSerialize(array = @JsonArray(DeleteData.class))
    public Array<DeleteData> deletions;

    {
        // Starts empty so a freshly constructed or fallback instance can be queried and appended
        // to without a null check.
        deletions = new Array<>(0);
    }

    void addDeletion(GameSaveSlotData.HeaderData headerData) {
        DeleteData data = new DeleteData();
        data.name = headerData.name;
        data.creationTimestamp = headerData.creationTimestamp;
        deletions.add(data);
    }

    boolean hasBeenDeleted(GameSaveSlotData.HeaderData headerData) {
        for(DeleteData deleteData : deletions) {
            // A match needs the name ignoring case and the exact timestamp, so "Slot1"/1000
            // matches "slot1"/1000 but not "slot1"/1001. A new slot reusing a deleted slot's name
            // is therefore not treated as deleted.
            if (deleteData.name.equalsIgnoreCase(headerData.name) &&
                    deleteData.creationTimestamp == headerData.creationTimestamp)
                return true;
        }
        return false;
    }

    private static final String FILE_NAME = "index.json";

    /**
     * Fixed 64 KiB capacity of the stack buffer in write, so the compressed output must fit within
     * it.
     */
    private static final int MAX_GZIP_OUTPUT_SIZE = 64*1024;
    private static final Json READER = AnnotatedJson.newReader(SteamIndexData.class, (json) -> {});
    private static final Json WRITER = AnnotatedJson.newWriter(SteamIndexData.class, (json) -> {});

    private static final Logger LOG = LoggerFactory.getLogger("Steam");

    static SteamIndexData read(SteamRemoteStorage api) {
        if (!api.fileExists(FILE_NAME)){
            LOG.warn("index data doesn't exist");
            return new SteamIndexData();
        }
        // The size is needed up front because the stack buffer below is allocated to exactly this
        // many bytes.
        int fileSize = api.getFileSize(FILE_NAME);
        if (fileSize == 0) {
            LOG.warn("index data file size is 0 bytes");
            return new SteamIndexData();
        }
        LOG.info("reading index data");
        try(MemoryStack stack = MemoryStack.stackPush()) {
            // read from Steam
            ByteBuffer jsonData = stack.malloc(fileSize);
            boolean success = false;
            try {
                success = api.fileRead(FILE_NAME, jsonData);
            } catch (SteamException e) {
                LOG.error("failed to read index data", e);
                return new SteamIndexData();
            }
            if (!success) {
                LOG.error("failed to read index data");
                return new SteamIndexData();
            }

            // conversion
            try {
                // Parsing must happen inside this block, because the stack memory holding jsonData
                // is released when the block closes.
                return AnnotatedJson.readGZip(jsonData, SteamIndexData.class, READER);
            } catch (IOException e) {
                LOG.error("failed to parse index data", e);
            }
        }
        return new SteamIndexData();
    }

    static void write(SteamRemoteStorage api, SteamIndexData jsonData) {
        LOG.info("writing index data");
        try(MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer jsonBuffer = stack.malloc(MAX_GZIP_OUTPUT_SIZE);
            try {
                AnnotatedJson.writeGZip(jsonBuffer, jsonData, WRITER);
                // Flip moves the limit to the end of what writeGZip wrote and resets the position,
                // so fileWrite sends only the compressed bytes rather than the whole buffer.
                jsonBuffer.flip();
                // A false return is only logged, and the caller is not told that the write failed.
                if (!api.fileWrite(FILE_NAME, jsonBuffer)) {
                    LOG.error("failed to write index data");
                }
            } catch (IOException e) {
                LOG.error("failed to serialize index data", e);
            } catch (SteamException e) {
                LOG.error("failed to write index data", e);
            }
        }
    }
}
