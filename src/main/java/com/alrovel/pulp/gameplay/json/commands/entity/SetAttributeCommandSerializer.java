/*
 * Maps a SetAttributeCommand to a JSON object with its attribute, amount and actor, and builds a
 * new command from one. Its layout matches the adjust-attribute serializer, and the actor is
 * stored as the index from CommandJsonHandler.getEntityIndex and turned back into an entity by
 * resolveEntity.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.SetAttributeCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;
import com.alrovel.pulp.gameplay.objects.Entity;

public class SetAttributeCommandSerializer implements Json.Serializer<SetAttributeCommand> {
        @Override
        public void write(Json json, SetAttributeCommand setAttributeCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(SetAttributeCommand.class);
                json.writeValue("attribute", setAttributeCommand.attribute);
                json.writeValue("amount", setAttributeCommand.amount);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(setAttributeCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public SetAttributeCommand read(Json json, JsonValue jsonData, Class type) {

                // The attribute is read with the EntityAttribute type and the amount as an
                // Integer, found by the keys write used.
                return new SetAttributeCommand(
                        CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                        json.readValue("attribute", Entity.EntityAttribute.class, jsonData),
                        json.readValue("amount", Integer.class, jsonData));
        }
}
