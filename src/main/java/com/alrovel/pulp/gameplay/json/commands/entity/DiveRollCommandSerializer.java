/*
 * Saves a DiveRollCommand as JSON with its target tile coordinates and its actor's entity index.
 * Reading resolves the actor through CommandJsonHandler and reads both coordinates as Integers.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.DiveRollCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class DiveRollCommandSerializer implements Json.Serializer<DiveRollCommand> {
        @Override
        public void write(Json json, DiveRollCommand diveRollCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(DiveRollCommand.class);
                json.writeValue("tile-x", diveRollCommand.tileX);
                json.writeValue("tile-y", diveRollCommand.tileY);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(diveRollCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public DiveRollCommand read(Json json, JsonValue jsonData, Class type) {
                // The constructor receives the actor, then x, then y; swapping the "tile-x" and
                // "tile-y" reads would mirror the target across the diagonal, for example tile 3,7
                // would become 7,3.
                return new DiveRollCommand(
                        CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                             json.readValue("tile-x", Integer.class, jsonData),
                             json.readValue("tile-y", Integer.class, jsonData));
        }
}
