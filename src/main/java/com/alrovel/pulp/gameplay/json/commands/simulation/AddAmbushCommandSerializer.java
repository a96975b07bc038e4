/*
 * Serializes an AddAmbushCommand as the source entity's index and its angle range. The simulation
 * reference is never written. read attaches whichever simulation
 * CommandJsonHandler.resolveSimulation returns at that moment, together with the resolved source
 * and the angle range.
 */
package com.alrovel.pulp.gameplay.json.commands.simulation;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.simulation.AddAmbushCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;
import com.alrovel.pulp.gameplay.queries.EntityQueries;

public class AddAmbushCommandSerializer implements Json.Serializer<AddAmbushCommand> {
    @Override
    public void write(Json json, AddAmbushCommand addAmbushCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(AddAmbushCommand.class);
        json.writeValue("source", CommandJsonHandler.getEntityIndex(addAmbushCommand.source));
        // The AngleRange object is written as a nested value under the key angle, and read asks
        // for the same class back from that key.
        json.writeValue("angle", addAmbushCommand.angleRange);
        json.writeObjectEnd();
    }

    @Override
    public AddAmbushCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new AddAmbushCommand(
                CommandJsonHandler.resolveSimulation(),
                CommandJsonHandler.resolveEntity(json.readValue("source", Integer.class, jsonData)),
                json.readValue("angle", EntityQueries.AngleRange.class, jsonData)
        );
    }
}
