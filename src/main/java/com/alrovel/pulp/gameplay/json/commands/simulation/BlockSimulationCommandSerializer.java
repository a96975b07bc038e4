/*
 * Writes a BlockSimulationCommand as an object that carries only its type tag, because no field of
 * the command is saved. Reading builds a fresh command bound to the simulation returned by
 * CommandJsonHandler.resolveSimulation.
 */
package com.alrovel.pulp.gameplay.json.commands.simulation;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class BlockSimulationCommandSerializer implements Json.Serializer<BlockSimulationCommand>{

    @Override
    public void write(Json json, BlockSimulationCommand blockSimulationCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(BlockSimulationCommand.class);
        json.writeObjectEnd();
    }

    @Override
    public BlockSimulationCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new BlockSimulationCommand(CommandJsonHandler.resolveSimulation());
    }
}
