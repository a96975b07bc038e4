/*
 * Maps an AdjustAttributeCommand to a JSON object with its attribute, amount and actor, and builds
 * a new command from such an object. The actor is stored as the index from
 * CommandJsonHandler.getEntityIndex and turned back into an entity by resolveEntity, so a restored
 * command points at whatever entity that index resolves to when it is read.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AdjustAttributeCommandSerializer implements Json.Serializer<AdjustAttributeCommand> {
        @Override
        public void write(Json json, AdjustAttributeCommand adjustAttributeCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(AdjustAttributeCommand.class);
                json.writeValue("attribute", adjustAttributeCommand.attribute);
                json.writeValue("amount", adjustAttributeCommand.amount);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(adjustAttributeCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public AdjustAttributeCommand read(Json json, JsonValue jsonData, Class type) {

                // Values are found by key, not position, so the write order does not matter, but
                // these keys must stay the same as those in write.
                return new AdjustAttributeCommand(
                        CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                        json.readValue("attribute", Entity.EntityAttribute.class, jsonData),
                        json.readValue("amount", Integer.class, jsonData));
        }
}
