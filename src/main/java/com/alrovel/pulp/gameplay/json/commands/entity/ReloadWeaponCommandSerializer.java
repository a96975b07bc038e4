/*
 * Saves a ReloadWeaponCommand as a JSON object holding only its actor's entity index. Reading
 * rebuilds the command by passing that index to CommandJsonHandler.resolveEntity.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.ReloadWeaponCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class ReloadWeaponCommandSerializer implements Json.Serializer<ReloadWeaponCommand> {
        @Override
        public void write(Json json, ReloadWeaponCommand reloadWeaponCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(ReloadWeaponCommand.class);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(reloadWeaponCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public ReloadWeaponCommand read(Json json, JsonValue jsonData, Class type) {
                // Since the actor is the only stored value, the entity that the index resolves to
                // at load time fully decides which command comes back.
                return new ReloadWeaponCommand(
                        CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)));
        }
}
