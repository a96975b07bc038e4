/*
 * Saves a ChangeEntityStateCommand as JSON with its new state and its actor's entity index.
 * Reading resolves the index back to an entity through CommandJsonHandler and reads the state as
 * an Entity.EntityState.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.ChangeEntityStateCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;
import com.alrovel.pulp.gameplay.objects.Entity;

public class ChangeEntityStateCommandSerializer implements Json.Serializer<ChangeEntityStateCommand> {
        @Override
        public void write(Json json, ChangeEntityStateCommand command, Class aClass) {
                json.writeObjectStart();
                json.writeType(ChangeEntityStateCommand.class);
                // The field newState goes under the key "state", which is the key read looks up
                // with the EntityState type.
                json.writeValue("state", command.newState);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(command.actor));
                json.writeObjectEnd();
        }

        @Override
        public ChangeEntityStateCommand read(Json json, JsonValue jsonData, Class type) {
                return new ChangeEntityStateCommand(
                        CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                             json.readValue("state", Entity.EntityState.class, jsonData));
        }
}
