/*
 * Saves a FollowPathCommand as JSON with its path, its cost flag and its actor's entity index.
 * Reading resolves the actor and reads the path back as an Array.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.FollowPathCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class FollowPathCommandSerializer implements Json.Serializer<FollowPathCommand> {
        @Override
        public void write(Json json, FollowPathCommand followPathCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(FollowPathCommand.class);
                json.writeValue("path", followPathCommand.path);
                // The field costsMP is stored under the key "costs-ap", and read must use that
                // same key.
                json.writeValue("costs-ap", followPathCommand.costsMP);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(followPathCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public FollowPathCommand read(Json json, JsonValue jsonData, Class type) {
                // The path is read as a raw Array with no element type given, so each element's
                // type comes only from what the JSON itself records.
                return new FollowPathCommand(CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                        json.readValue("path", Array.class, jsonData),
                        json.readValue("costs-ap", Boolean.class, jsonData));
        }
}
