/*
 * Round-trips a SimpleCoverAttackCommand through JSON. The attacking entity and the half-cover it
 * targets are stored as CommandJsonHandler indices, and the damage modifier is stored as a plain
 * float. read looks each index up again and passes actor, target and modifier to the constructor.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.SimpleCoverAttackCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class SimpleCoverAttackCommandSerializer implements Json.Serializer<SimpleCoverAttackCommand> {
    @Override
    public void write(Json json, SimpleCoverAttackCommand simpleCoverAttackCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(SimpleCoverAttackCommand.class);
        json.writeValue("damage-modifier", simpleCoverAttackCommand.damageModifier);
        // The target is a half-cover object rather than an entity, so it is stored in the
        // half-cover index space, and read must use resolveHalfCover to match.
        json.writeValue("target", CommandJsonHandler.getHalfCoverIndex(simpleCoverAttackCommand.target));
        json.writeValue("actor", CommandJsonHandler.getEntityIndex(simpleCoverAttackCommand.actor));
        json.writeObjectEnd();
    }

    @Override
    public SimpleCoverAttackCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new SimpleCoverAttackCommand(
                CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                CommandJsonHandler.resolveHalfCover(json.readValue("target", Integer.class, jsonData)),
                json.readValue("damage-modifier", Float.class, jsonData)
        );
    }
}
