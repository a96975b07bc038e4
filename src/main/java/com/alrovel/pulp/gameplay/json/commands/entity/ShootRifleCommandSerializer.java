/*
 * Converts a ShootWeaponCommand to and from a JSON object in which the actor and target entities
 * are stored as integer indices from CommandJsonHandler rather than as nested objects. write
 * always records the actor, the target and the target tile. read turns the indices back into
 * entities and then picks one of two ShootWeaponCommand constructors, depending on whether a
 * target entity came back.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.entity.ShootWeaponCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;
import com.alrovel.pulp.gameplay.objects.Entity;

public class ShootRifleCommandSerializer implements Json.Serializer<ShootWeaponCommand> {

    public void write (Json json, ShootWeaponCommand shootWeaponCommand, Class knownType) {
        json.writeObjectStart();
        json.writeType(ShootWeaponCommand.class);
        json.writeValue("actor", CommandJsonHandler.getEntityIndex(shootWeaponCommand.actor));
        json.writeValue("target", CommandJsonHandler.getEntityIndex(shootWeaponCommand.target));
        // Both tile coordinates are written even when a target entity is set, but read only uses
        // them when the target resolves to null.
        json.writeValue("targetTileX", shootWeaponCommand.targetTileX);
        json.writeValue("targetTileY", shootWeaponCommand.targetTileY);
        json.writeObjectEnd();
    }

    /**
     * The third constructor argument and the attack type are not stored in the JSON, so every
     * command read back gets null and AttackCommandType.Default for them.
     */
    @Override
    public ShootWeaponCommand read(Json json, JsonValue jsonData, Class type) {
        Entity actor = CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData));
        Entity target = CommandJsonHandler.resolveEntity(json.readValue("target", Integer.class, jsonData));
        // Without a target entity the shot is aimed at a tile
        if(target != null)
            return new ShootWeaponCommand(actor, target, null, AttackCommand.AttackCommandType.Default);
        else
            return new ShootWeaponCommand(actor, json.readValue("targetTileX", Integer.class, jsonData), json.readValue("targetTileY", Integer.class, jsonData),
                    null, AttackCommand.AttackCommandType.Default);
    }
}
