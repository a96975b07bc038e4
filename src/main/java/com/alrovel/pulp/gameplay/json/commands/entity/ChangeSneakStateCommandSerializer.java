/*
 * Saves a ChangeSneakStateCommand as JSON with its boolean new state and its actor's entity index.
 * Reading resolves that index to an entity and reads the flag back as a Boolean.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.ChangeSneakStateCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class ChangeSneakStateCommandSerializer implements Json.Serializer<ChangeSneakStateCommand> {
        @Override
        public void write(Json json, ChangeSneakStateCommand changeSneakStateCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(ChangeSneakStateCommand.class);
                // The key "new-state" is hyphenated, unlike the field name, and read must use
                // exactly this spelling.
                json.writeValue("new-state", changeSneakStateCommand.newState);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(changeSneakStateCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public ChangeSneakStateCommand read(Json json, JsonValue jsonData, Class type) {

                return new ChangeSneakStateCommand(
                        CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                             json.readValue("new-state", Boolean.class, jsonData));
        }
}
