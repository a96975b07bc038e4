/*
 * Converts a ParallelCommand to and from a JSON object whose "commands" field holds its child
 * commands. Writing hands the children list to the Json instance, which writes each child with the
 * serializer set for its type. Reading rebuilds that list as a CommandList, makes a new parallel
 * command on the simulation from CommandJsonHandler.resolveSimulation, and adds the children back
 * in stored order.
 */
package com.alrovel.pulp.gameplay.json.commands;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.CommandList;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class ParallelCommandSerializer implements Json.Serializer<ParallelCommand> {
        @Override
        public void write(Json json, ParallelCommand parallelCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(ParallelCommand.class);
                json.writeValue("commands", parallelCommand.getChildren());
                json.writeObjectEnd();
        }

        @Override
        public ParallelCommand read(Json json, JsonValue jsonData, Class type) {
                Array<Command> commands = json.readValue("commands", CommandList.class, jsonData);

                ParallelCommand parallel = new ParallelCommand(CommandJsonHandler.resolveSimulation());
                // An empty "commands" list skips this loop and yields a parallel command with no
                // children.
                for(int i = 0; i < commands.size; i++) {
                        Command command = commands.get(i);
                        parallel.addCommand(command);
                }
                return parallel;
        }

}
