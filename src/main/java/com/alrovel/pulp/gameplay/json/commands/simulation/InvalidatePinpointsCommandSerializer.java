/*
 * Serializes an InvalidatePinpointsCommand as the target entity's index plus its mode, in the same
 * shape as the ambush version. read supplies the simulation through
 * CommandJsonHandler.resolveSimulation, because the simulation is never written.
 */
package com.alrovel.pulp.gameplay.json.commands.simulation;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidatePinpointsCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class InvalidatePinpointsCommandSerializer implements Json.Serializer<InvalidatePinpointsCommand> {
    @Override
    public void write(Json json, InvalidatePinpointsCommand invalidatePinpointsCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(InvalidatePinpointsCommand.class);
        json.writeValue("target", CommandJsonHandler.getEntityIndex(invalidatePinpointsCommand.target));
        // The mode is an InvalidatePinpointsMode enum value; read must request that same enum
        // class, because the key name mode is shared with the ambush serializer and gives no type
        // of its own.
        json.writeValue("mode", invalidatePinpointsCommand.mode);
        json.writeObjectEnd();
    }

    @Override
    public InvalidatePinpointsCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new InvalidatePinpointsCommand(
                CommandJsonHandler.resolveSimulation(),
                CommandJsonHandler.resolveEntity(json.readValue("target", Integer.class, jsonData)),
                json.readValue("mode", InvalidatePinpointsCommand.InvalidatePinpointsMode.class, jsonData)
        );
    }
}
