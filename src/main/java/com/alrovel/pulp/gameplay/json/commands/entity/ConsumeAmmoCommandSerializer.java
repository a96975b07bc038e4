/*
 * Saves a ConsumeAmmoCommand as JSON with the ammo amount and its actor's entity index. Reading
 * turns the index back into an entity and reads the amount as an Integer.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.ConsumeAmmoCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class ConsumeAmmoCommandSerializer implements Json.Serializer<ConsumeAmmoCommand> {
        @Override
        public void write(Json json, ConsumeAmmoCommand consumeAmmoCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(ConsumeAmmoCommand.class);
                // The field ammoAmount is stored under the shorter key "amount", the key that read
                // looks up.
                json.writeValue("amount", consumeAmmoCommand.ammoAmount);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(consumeAmmoCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public ConsumeAmmoCommand read(Json json, JsonValue jsonData, Class type) {
                return new ConsumeAmmoCommand(
                        CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                             json.readValue("amount", Integer.class, jsonData));
        }
}
