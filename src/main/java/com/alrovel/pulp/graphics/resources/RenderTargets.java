/*
 * Loads render target descriptions from a JSON file and keeps one RenderTarget per entry in a
 * table keyed by the CRC32 of its id. Each target creates its frame buffer when it is constructed,
 * so loading needs a working graphics context. resize forwards to every target, and each one
 * ignores the call unless the group matches its own.
 */
package com.alrovel.pulp.graphics.resources;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.game.resources.ResourceTable;
import com.alrovel.pulp.graphics.Graphics;

import java.io.IOException;

public class RenderTargets extends ResourceTable<RenderTarget> implements Disposable {
    @JsonSerializable
    public static class JsonData {
        @JsonSerialize(name="renderTargets", array = @JsonArray(RenderTargetConfiguration.class))
        public Array<RenderTargetConfiguration> configurations;
    }

    public RenderTargets(FileHandle configurationPath, int initialDisplayWidth, int initialDisplayHeight) {
        try {
            JsonData jsonData = AnnotatedJson.read(configurationPath, JsonData.class, json -> {});
            Iterables.forEach(jsonData.configurations, configuration -> {
                RenderTarget renderTarget = new RenderTarget(configuration);
                put(CRC32.calculateString(configuration.id), renderTarget);
            });
        } catch (IOException e) {
            // A file that cannot be read ends construction with a runtime exception that carries
            // only the message of the IOException.
            throw new GdxRuntimeExceptionWithLog(Graphics.log, "Error loading {}:\n{}", configurationPath, e.getMessage());
        }
    }

    @Override
    public void dispose() {
        // Disposes each target's fields marked for auto-disposal, which releases its frame buffer.
        forEachValue(AutoDisposer::dispose);
    }

    /** @param allowResizeRenderTargets whether render targets may recreate their frame buffers with a new size */
    public void resize(int group, int renderWidth, int renderHeight, boolean clearOnResize, boolean allowResizeRenderTargets) {
        // Targets in other groups keep their size; targets in the group may recreate their frame
        // buffer only when allowResizeRenderTargets is true.
        forEachValue(renderTarget -> renderTarget.setVirtualSize(group, renderWidth, renderHeight, clearOnResize, allowResizeRenderTargets));
    }
}
