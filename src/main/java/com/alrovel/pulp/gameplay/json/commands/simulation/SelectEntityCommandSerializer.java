/*
 * Converts a SelectEntityCommand to JSON holding the index of its party and the index of the
 * entity it selects. Reading resolves both indices and the current simulation through
 * CommandJsonHandler.
 */
package com.alrovel.pulp.gameplay.json.commands.simulation;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class SelectEntityCommandSerializer implements  Json.Serializer<SelectEntityCommand> {
    @Override
    public void write(Json json, SelectEntityCommand selectEntityCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(SelectEntityCommand.class);
        // Party and entity each use their own lookup, getPartyIndex and getEntityIndex; the
        // command's newEntity field is saved under the shorter key entity.
        json.writeValue("party", CommandJsonHandler.getPartyIndex(selectEntityCommand.party));
        json.writeValue("entity", CommandJsonHandler.getEntityIndex(selectEntityCommand.newEntity));
        json.writeObjectEnd();
    }

    @Override
    public SelectEntityCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new SelectEntityCommand(
            CommandJsonHandler.resolveSimulation(),
            CommandJsonHandler.resolveParty(json.readValue("party", Integer.class, jsonData)),
            CommandJsonHandler.resolveEntity(json.readValue("entity", Integer.class, jsonData))
        );
    }
}
