/*
 * Saves a BamCommand as a JSON object that holds only its actor, stored as the index from
 * CommandJsonHandler.getEntityIndex. Reading passes that index to resolveEntity to get the entity
 * back and builds a new command from it.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.BamCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class BamCommandSerializer implements Json.Serializer<BamCommand> {
        @Override
        public void write(Json json, BamCommand command, Class aClass) {
                json.writeObjectStart();
                json.writeType(BamCommand.class);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(command.actor));
                json.writeObjectEnd();
        }

        @Override
        public BamCommand read(Json json, JsonValue jsonData, Class type) {
                return new BamCommand(CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)));
        }
}
