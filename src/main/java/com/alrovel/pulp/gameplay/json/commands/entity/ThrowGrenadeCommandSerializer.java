/*
 * Writes a ThrowGrenadeCommand as its two target coordinates plus the actor's entity index, and
 * rebuilds the command from those three values on read.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.ThrowGrenadeCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class ThrowGrenadeCommandSerializer implements Json.Serializer<ThrowGrenadeCommand>{
    @Override
    public void write(Json json, ThrowGrenadeCommand throwGrenadeCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(ThrowGrenadeCommand.class);
        json.writeValue("targetX", throwGrenadeCommand.targetX);
        json.writeValue("targetY", throwGrenadeCommand.targetY);
        json.writeValue("actor", CommandJsonHandler.getEntityIndex(throwGrenadeCommand.actor));
        json.writeObjectEnd();
    }

    /**
     * The constructor's final boolean is not written, so every command read from JSON gets true
     * for it, whatever the original held.
     */
    @Override
    public ThrowGrenadeCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new ThrowGrenadeCommand(
                CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                json.readValue("targetX", Integer.class, jsonData),
                json.readValue("targetY", Integer.class, jsonData),
                true
        );
    }
}
