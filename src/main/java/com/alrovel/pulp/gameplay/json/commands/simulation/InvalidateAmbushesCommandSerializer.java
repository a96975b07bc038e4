/*
 * Serializes an InvalidateAmbushesCommand as the target entity's index plus its mode. read
 * rebuilds it against the simulation from CommandJsonHandler.resolveSimulation, so the simulation
 * itself is never part of the JSON.
 */
package com.alrovel.pulp.gameplay.json.commands.simulation;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateAmbushesCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class InvalidateAmbushesCommandSerializer implements Json.Serializer<InvalidateAmbushesCommand>{
    @Override
    public void write(Json json, InvalidateAmbushesCommand invalidateAmbushesCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(InvalidateAmbushesCommand.class);
        json.writeValue("target", CommandJsonHandler.getEntityIndex(invalidateAmbushesCommand.target));
        // The mode is an InvalidateAmbushesMode enum value; libGDX Json writes enums by name by
        // default, and read converts the value back by asking for that enum class.
        json.writeValue("mode", invalidateAmbushesCommand.mode);
        json.writeObjectEnd();
    }

    @Override
    public InvalidateAmbushesCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new InvalidateAmbushesCommand(
                CommandJsonHandler.resolveSimulation(),
                CommandJsonHandler.resolveEntity(json.readValue("target", Integer.class, jsonData)),
                json.readValue("mode", InvalidateAmbushesCommand.InvalidateAmbushesMode.class, jsonData)
        );
    }
}
