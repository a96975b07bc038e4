/*
 * Stores a UseMedkitCommand as the entity indices of its actor and its target. On read, both
 * indices are resolved back to entities through CommandJsonHandler.resolveEntity and passed to the
 * constructor in that order.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.UseMedkitCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class UseMedkitCommandSerializer implements Json.Serializer<UseMedkitCommand> {
    @Override
    public void write(Json json, UseMedkitCommand useMedkitCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(UseMedkitCommand.class);
        json.writeValue("actor", CommandJsonHandler.getEntityIndex(useMedkitCommand.actor));
        json.writeValue("target", CommandJsonHandler.getEntityIndex(useMedkitCommand.target));
        json.writeObjectEnd();
    }

    /**
     * The third constructor argument is not part of the JSON, so a command read back always
     * receives true for it.
     */
    @Override
    public UseMedkitCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new UseMedkitCommand(
                CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                CommandJsonHandler.resolveEntity(json.readValue("target", Integer.class, jsonData)),
                true
        );
    }
}
