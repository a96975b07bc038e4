/*
 * Saves a MoveToCommand as JSON with its target tile, its duration and its actor's entity index.
 * Reading resolves the actor through CommandJsonHandler and passes the values to the constructor
 * in the order actor, x, y, duration.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.MoveToCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class MoveToCommandSerializer implements Json.Serializer<MoveToCommand> {
        @Override
        public void write(Json json, MoveToCommand moveToCommand, Class type) {
                json.writeObjectStart();
                // The tag comes from a fixed class literal, as in the other serializers, so the
                // tag written does not depend on the caller.
                json.writeType(MoveToCommand.class);
                // The fields endX and endY are stored under the keys "targetX" and "targetY", and
                // read looks them up by those names.
                json.writeValue("targetX", moveToCommand.endX);
                json.writeValue("targetY", moveToCommand.endY);
                json.writeValue("duration", moveToCommand.duration);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(moveToCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public MoveToCommand read(Json json, JsonValue jsonData, Class type) {
                // The duration is read as a Float, so a fractional value such as 0.5 survives the
                // round trip.
                return new MoveToCommand(CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                        json.readValue("targetX", Integer.class, jsonData),
                        json.readValue("targetY", Integer.class, jsonData),
                        json.readValue("duration", Float.class, jsonData));
        }
}
