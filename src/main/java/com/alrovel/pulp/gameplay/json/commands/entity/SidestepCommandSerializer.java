/*
 * Serializes a SidestepCommand as a JSON object holding its direction, its sight-update flag, the
 * actor's entity index and a nested sandwich command. read rebuilds the command by passing actor,
 * direction, flag and nested command to the constructor in that order.
 */
package com.alrovel.pulp.gameplay.json.commands.entity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.entity.SidestepCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class SidestepCommandSerializer  implements Json.Serializer<SidestepCommand>{
    @Override
    public void write(Json json, SidestepCommand sidestepCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(SidestepCommand.class);
        // The nested command goes back through the same Json instance, which writes it with
        // whatever serializer is registered for its class; read asks for it only as the base
        // Command type.
        json.writeValue("sandwich-command", sidestepCommand.sandwichCommand);
        json.writeValue("direction", sidestepCommand.direction);
        json.writeValue("update-sight-on-sidestep", sidestepCommand.updateSightOnSidestep);
        json.writeValue("actor", CommandJsonHandler.getEntityIndex(sidestepCommand.actor));
        json.writeObjectEnd();
    }

    @Override
    public SidestepCommand read(Json json, JsonValue jsonData, Class aClass) {
        // Each value is looked up by its key, so the order of the fields in the JSON does not
        // matter.
        return new SidestepCommand(
                CommandJsonHandler.resolveEntity(json.readValue("actor", Integer.class, jsonData)),
                json.readValue("direction", Integer.class, jsonData),
                json.readValue("update-sight-on-sidestep", boolean.class, jsonData),
                json.readValue("sandwich-command", Command.class, jsonData)
        );
    }
}
