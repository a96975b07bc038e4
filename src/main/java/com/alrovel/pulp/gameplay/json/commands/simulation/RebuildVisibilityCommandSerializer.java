/*
 * Saves a RebuildVisibilityCommand as its rebuild timing alone, and recreates it by pairing that
 * timing with the simulation returned by CommandJsonHandler.resolveSimulation.
 */
package com.alrovel.pulp.gameplay.json.commands.simulation;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.simulation.RebuildVisibilityCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;
import com.alrovel.pulp.gameplay.logic.SightManager;

public class RebuildVisibilityCommandSerializer implements Json.Serializer<RebuildVisibilityCommand>{
    @Override
    public void write(Json json, RebuildVisibilityCommand rebuildVisibilityCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(RebuildVisibilityCommand.class);
        // The timing is taken through getTiming() and read back as a SightManager.RebuildTiming
        // value under the same key.
        json.writeValue("timing", rebuildVisibilityCommand.getTiming());
        json.writeObjectEnd();
    }

    @Override
    public RebuildVisibilityCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new RebuildVisibilityCommand(
            CommandJsonHandler.resolveSimulation(),
            json.readValue("timing", SightManager.RebuildTiming.class, jsonData)
        );
    }
}
