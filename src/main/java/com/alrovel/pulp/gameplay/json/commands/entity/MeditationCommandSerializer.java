/*
 * Saves a MeditationCommand as a JSON object holding only its actor's entity index, and rebuilds
 * the command by resolving that index back to an entity through CommandJsonHandler.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.entity.MeditationCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class MeditationCommandSerializer implements Json.Serializer<MeditationCommand> {
        @Override
        public void write(Json json, MeditationCommand meditationCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(MeditationCommand.class);
                json.writeValue("actor", CommandJsonHandler.getEntityIndex(meditationCommand.actor));
                json.writeObjectEnd();
        }

        @Override
        public MeditationCommand read(Json json, JsonValue jsonData, Class type) {
                // The key "actor" must match the one used in write, or the index read here will
                // not be the one that was saved.
                return new MeditationCommand(CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)));
        }
}
