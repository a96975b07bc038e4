/*
 * Converts a SequenceCommand to and from a JSON object whose "commands" field holds its child
 * commands. Each child is written through the serializer set for its own type. Reading rebuilds
 * the list as a CommandList and adds each child to a new sequence on the simulation from
 * CommandJsonHandler.resolveSimulation.
 */
package com.alrovel.pulp.gameplay.json.commands;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.gameplay.CommandList;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.json.CommandJsonHandler;

public class SequenceCommandSerializer implements Json.Serializer<SequenceCommand> {
        @Override
        public void write(Json json, SequenceCommand sequenceCommand, Class aClass) {
                json.writeObjectStart();
                json.writeType(SequenceCommand.class);
                json.writeValue("commands", sequenceCommand.getChildren());
                json.writeObjectEnd();
        }

        @Override
        public SequenceCommand read(Json json, JsonValue jsonData, Class type) {
                Array<Command> commands = json.readValue("commands", CommandList.class, jsonData);

                SequenceCommand sequence = new SequenceCommand(CommandJsonHandler.resolveSimulation());
                // Children are added by ascending index, so the sequence keeps the order they were
                // written in; an empty list gives an empty sequence.
                for(int i = 0; i < commands.size; i++) {
                        Command command = commands.get(i);
                        sequence.addCommand(command);
                }
                return sequence;
        }

}
