/*
 * Saves a PeekCommand as JSON with the tile coordinates and its actor's entity index. Reading
 * resolves the actor and reads the x and y values as Integers.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.PeekCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class PeekCommandSerializer implements Json.Serializer<PeekCommand> {
        @Override
        public void write(Json json, PeekCommand peekCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(PeekCommand.class);
                json.writeValue("tile-x", peekCommand.tileX);
                json.writeValue("tile-y", peekCommand.tileY);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(peekCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public PeekCommand read(Json json, JsonValue jsonData, Class type) {
                // Arguments go in the order actor, x, y; the tile keys are the same hyphenated
                // names used by write.
                return new PeekCommand(
                        CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                             json.readValue("tile-x", Integer.class, jsonData),
                             json.readValue("tile-y", Integer.class, jsonData));
        }
}
