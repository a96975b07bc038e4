/*
 * Saves a RemoveFromPartyCommand as JSON with its actor's entity index and its keepAssetAlive
 * flag. Reading resolves the index back to an entity and reads the flag as a Boolean.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.RemoveFromPartyCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class RemoveFromPartyCommandSerializer implements Json.Serializer<RemoveFromPartyCommand> {
        @Override
        public void write(Json json, RemoveFromPartyCommand command, Class aClass) {
                json.writeObjectStart();
                json.writeType(RemoveFromPartyCommand.class);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(command.actor));
                json.writeValue("keepAssetAlive", command.keepAssetAlive);
                json.writeObjectEnd();
        }

        @Override
        public RemoveFromPartyCommand read(Json json, JsonValue jsonData, Class type) {
                // The constructor takes the actor first and the flag second; the key
                // "keepAssetAlive" must match write exactly.
                return new RemoveFromPartyCommand(
                        CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)), json.readValue("keepAssetAlive", Boolean.class, jsonData));
        }
}
