/*
 * Stores a ChangeGameEventNodeCommand as the index of its game event node. It rebuilds the command
 * by resolving that index and the current simulation through CommandJsonHandler.
 */
package com.alrovel.pulp.gameplay.json.commands.simulation;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class ChangeGameEventNodeCommandSerializer implements Json.Serializer<ChangeGameEventNodeCommand> {
    @Override
    public void write(Json json, ChangeGameEventNodeCommand changeGameEventNodeCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(ChangeGameEventNodeCommand.class);
        // The key game-event-node must match the key that read looks up below, or the node index
        // written here is not the one read back.
        json.writeValue("game-event-node", CommandJsonHandler.getGameEventNodeIndex(changeGameEventNodeCommand.gameEventNode));
        json.writeObjectEnd();
    }

    @Override
    public ChangeGameEventNodeCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new ChangeGameEventNodeCommand(
            CommandJsonHandler.resolveSimulation(),
            CommandJsonHandler.resolveGameEventNode(json.readValue("game-event-node", Integer.class, jsonData))
        );
    }
}
