/*
 * Saves a ChangeDirectionCommand as JSON with its new direction and its actor's entity index.
 * Reading resolves that index back to an entity and reads the direction as an Integer to build a
 * new command.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.ChangeDirectionCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class ChangeDirectionCommandSerializer implements Json.Serializer<ChangeDirectionCommand> {
        @Override
        public void write(Json json, ChangeDirectionCommand changeDirectionCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(ChangeDirectionCommand.class);
                // The direction is stored as a plain number under "newDirection", and read must
                // use the same key.
                json.writeValue("newDirection", changeDirectionCommand.newDirection);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(changeDirectionCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public ChangeDirectionCommand read(Json json, JsonValue jsonData, Class type) {
                return new ChangeDirectionCommand(
                        CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                             json.readValue("newDirection", Integer.class, jsonData));
        }
}
