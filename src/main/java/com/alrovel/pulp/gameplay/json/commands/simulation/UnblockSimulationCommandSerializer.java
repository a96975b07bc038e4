/*
 * Writes an UnblockSimulationCommand as an object that holds only its type tag, since the command
 * keeps no saved fields. Reading creates a new command bound to the simulation from
 * CommandJsonHandler.resolveSimulation, mirroring the block command's serializer.
 */
package com.alrovel.pulp.gameplay.json.commands.simulation;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class UnblockSimulationCommandSerializer implements Json.Serializer<UnblockSimulationCommand>{
    @Override
    public void write(Json json, UnblockSimulationCommand unblockSimulationCommand, Class aClass) {
        json.writeObjectStart();
        json.writeType(UnblockSimulationCommand.class);
        json.writeObjectEnd();
    }

    @Override
    public UnblockSimulationCommand read(Json json, JsonValue jsonData, Class aClass) {
        return new UnblockSimulationCommand(CommandJsonHandler.resolveSimulation());
    }
}
