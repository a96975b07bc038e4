/*
 * Holds all shader program resources, keyed by the CRC32 of their id. It reads them from a JSON
 * file and reloads them on request. reloadAll only signals an event. The observer subscribed in
 * the constructor then reloads each resource and logs how many succeeded. dispose unsubscribes and
 * unregisters that event before disposing each resource.
 */
package com.alrovel.pulp.graphics.resources;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.event.Observer;
import com.alrovel.game.resources.ResourceTable;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.resources.events.ShaderProgramResourcesReloadEvent;

import java.io.IOException;

public class ShaderProgramResources extends ResourceTable<ShaderProgramResource> implements Disposable {

    @JsonSerializable
    public static class JsonData {

        @JsonSerialize(name = "shaderPrograms", array = @JsonArray(ShaderProgramResourceConfiguration.class))
        public Array<ShaderProgramResourceConfiguration> configurations;
    }

    public ShaderProgramResources() {
        GameStatics.events.register(ShaderProgramResourcesReloadEvent.class);
        GameStatics.events.subscribe(reloadObserver, ShaderProgramResourcesReloadEvent.class);
    }

    /**
     * Each configuration is loaded and compiled as soon as it is read. The first shader that fails
     * stops the loop with a runtime exception naming its id, and resources added before it stay in
     * the table. A failure to read the file itself is reported with the file path.
     */
    public void load(FileHandle configurationPath) {
        try {
            JsonData jsonData = AnnotatedJson.read(configurationPath, JsonData.class, json -> {});
            Box.withInteger(count -> {
                count.set(0);
                Iterables.forEach(jsonData.configurations, configuration -> {
                    try {
                        ShaderProgramResource program = new ShaderProgramResource(configuration);
                        put(CRC32.calculateString(configuration.id), program);
                        count.add(program.getNumVariations());
                    } catch(IOException ioe) {
                        throw new GdxRuntimeExceptionWithLog(Graphics.log, "Error loading shader '{}'", configuration.id);
                    }
                });
            });
        } catch(IOException e) {
            throw new GdxRuntimeExceptionWithLog(Graphics.log, "Error loading {}", configurationPath);
        }
    }

    @Override
    public void dispose() {
        GameStatics.events.unsubscribe(reloadObserver, ShaderProgramResourcesReloadEvent.class);
        GameStatics.events.unregister(ShaderProgramResourcesReloadEvent.class);
        forEachValue(ShaderProgramResource::dispose);
    }

    /**
     * Only signals the event. The reloading itself happens in reloadObserver.
     */
    public void reloadAll() {
        GameStatics.events.signal(ShaderProgramResourcesReloadEvent.class, EventHandler.SignalMode.DEFERRED);
    }

    private final Observer<ShaderProgramResourcesReloadEvent> reloadObserver = event -> {
        // The lambda adds one to the running count for each resource whose reload returns true.
        // For example, three resources with only two allowing reload, both compiling, log "2
        // shaders reloaded".
        int result = forEachValueWithResult((resource, count) -> resource.reload() ? count.intValue() + 1 : count.intValue());
        Graphics.log.info("{} shaders reloaded", result);
    };
}
