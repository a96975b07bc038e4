/*
 * Converts an AddPinpointCommand to JSON that holds only the entity indices of its source and its
 * target. The simulation it acts on is not stored; when reading, it comes from
 * CommandJsonHandler.resolveSimulation.
 */
package com.alrovel.pulp.gameplay.json.commands.simulation;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.simulation.AddPinpointCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class AddPinpointCommandSerializer implements Json.Serializer<AddPinpointCommand> {
    @Override
    public void write(Json json, AddPinpointCommand addPinpointCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(AddPinpointCommand.class);
        json.writeValue("source", CommandJsonHandler.getEntityIndex(addPinpointCommand.source));
        json.writeValue("target", CommandJsonHandler.getEntityIndex(addPinpointCommand.target));
        json.writeObjectEnd();
    }

    @Override
    public AddPinpointCommand read(Json json, JsonValue jsonData, Class aClass) {
        // The constructor takes the simulation first, then the source and then the target, so the
        // two entity lookups must stay in this order.
        return new AddPinpointCommand(
                CommandJsonHandler.resolveSimulation(),
                CommandJsonHandler.resolveEntity(json.readValue("source", Integer.class, jsonData)),
                CommandJsonHandler.resolveEntity(json.readValue("target", Integer.class, jsonData))
        );
    }
}
