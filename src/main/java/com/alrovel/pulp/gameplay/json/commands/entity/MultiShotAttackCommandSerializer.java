/*
 * Saves a MultiShotAttackCommand as JSON and rebuilds it. Two entities take part, the actor and
 * the target, and each is stored as an index from CommandJsonHandler.getEntityIndex and turned
 * back into an entity by resolveEntity. The damage modifier, AP flag, shot count and shot delay
 * are stored as plain values.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.MultiShotAttackCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class MultiShotAttackCommandSerializer implements Json.Serializer<MultiShotAttackCommand> {
        @Override
        public void write(Json json, MultiShotAttackCommand multiShotAttackCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(MultiShotAttackCommand.class);
                json.writeValue("target", CommandJsonHandler.getEntityIndex(multiShotAttackCommand.target));
                json.writeValue("damage-modifier", multiShotAttackCommand.damageModifier);
                json.writeValue("consume-ap", multiShotAttackCommand.consumeAP);
                json.writeValue("number-of-shots", multiShotAttackCommand.numberOfShots);
                json.writeValue("shot-delay", multiShotAttackCommand.shotDelay);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(multiShotAttackCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public MultiShotAttackCommand read(Json json, JsonValue jsonData, Class type) {
                // Keys are read by name, so the constructor can take actor first and target second
                // even though write puts the target first. Mixing up the two resolveEntity calls
                // would make the target shoot at the actor.
                return new MultiShotAttackCommand(CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),CommandJsonHandler.resolveEntity(json.readValue("target", Integer.class, jsonData)),
                        json.readValue("damage-modifier", Float.class, jsonData),
                        json.readValue("consume-ap", Boolean.class, jsonData),
                        json.readValue("number-of-shots", Integer.class, jsonData),
                        json.readValue("shot-delay", Float.class, jsonData));
        }
}
