/*
 * Converts command trees to and from JSON through a single libGDX Json instance that is built
 * lazily on first use, with a dedicated serializer registered for each command class. write wraps
 * a CommandList in a SequenceCommand bound to the current simulation and pretty-prints it to a
 * file, while read and fromString always parse the root as a SequenceCommand and then attach the
 * current tactical simulation's timeline to it. The static resolve and index helpers map entities,
 * parties, covers and game event nodes to and from their positions in GameData.simulation or
 * GameEventNodes.members, so references can be stored as integers. Every helper reads global
 * state, so GameData.simulation must be set before any of these methods is called.
 */
package com.alrovel.pulp.gameplay.json;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.alrovel.pulp.gameplay.CommandList;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.BamCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeDirectionCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeEntityStateCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeSneakStateCommand;
import com.alrovel.pulp.gameplay.commands.entity.ConsumeAmmoCommand;
import com.alrovel.pulp.gameplay.commands.entity.DiveRollCommand;
import com.alrovel.pulp.gameplay.commands.entity.FollowPathCommand;
import com.alrovel.pulp.gameplay.commands.entity.MeditationCommand;
import com.alrovel.pulp.gameplay.commands.entity.MultiShotAttackCommand;
import com.alrovel.pulp.gameplay.commands.entity.PeekCommand;
import com.alrovel.pulp.gameplay.commands.entity.ReloadWeaponCommand;
import com.alrovel.pulp.gameplay.commands.entity.RemoveFromPartyCommand;
import com.alrovel.pulp.gameplay.commands.entity.SetAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.ShootWeaponCommand;
import com.alrovel.pulp.gameplay.commands.entity.SidestepCommand;
import com.alrovel.pulp.gameplay.commands.entity.SimpleCoverAttackCommand;
import com.alrovel.pulp.gameplay.commands.entity.ThrowGrenadeCommand;
import com.alrovel.pulp.gameplay.commands.entity.UseMedkitCommand;
import com.alrovel.pulp.gameplay.commands.simulation.AddAmbushCommand;
import com.alrovel.pulp.gameplay.commands.simulation.AddPinpointCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateAmbushesCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidatePinpointsCommand;
import com.alrovel.pulp.gameplay.commands.simulation.RebuildVisibilityCommand;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.json.commands.ParallelCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.SequenceCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.AdjustAttributeCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.BamCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.ChangeDirectionCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.ChangeEntityStateCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.ChangeSneakStateCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.ConsumeAmmoCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.DiveRollCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.FollowPathCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.MeditationCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.MultiShotAttackCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.PeekCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.ReloadWeaponCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.RemoveFromPartyCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.SetAttributeCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.ShootRifleCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.SidestepCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.SimpleCoverAttackCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.ThrowGrenadeCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.entity.UseMedkitCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.simulation.AddAmbushCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.simulation.AddPinpointCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.simulation.BlockSimulationCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.simulation.ChangeGameEventNodeCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.simulation.InvalidateAmbushesCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.simulation.InvalidatePinpointsCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.simulation.RebuildVisibilityCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.simulation.SelectEntityCommandSerializer;
import com.alrovel.pulp.gameplay.json.commands.simulation.UnblockSimulationCommandSerializer;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

import java.io.IOException;

public class CommandJsonHandler {

    /**
     * Shared by all methods; it stays null until the first public call runs setup, and each public
     * method checks for that before using it.
     */
    static Json json;

    public static void write(FileHandle file, CommandList commands) {

        if (json == null) {
            setup();
        }

        // The list is wrapped in a SequenceCommand root so that read and fromString can parse the
        // output back as a SequenceCommand; its simulation is GameData.simulation at the time of
        // writing.
        SequenceCommand<TacticalSimulation> serializedCommands =
                new SequenceCommand<TacticalSimulation>(resolveSimulation());

        // Commands are copied in list order, so replay order is preserved; an empty list produces
        // an empty sequence.
        for (int i = 0; i < commands.size; i++) {
            Command command = commands.get(i);
            serializedCommands.addCommand(command);
        }

        // The root is written by the SequenceCommandSerializer registered in setup.
        String prettyPrint = json.prettyPrint(serializedCommands);
        // Passing false overwrites the file rather than appending, and the text is always encoded
        // as UTF-8.
        file.writeString(prettyPrint, false, "UTF-8");
    }



    /**
     * Failures raised while parsing come out as RuntimeExceptions and are rethrown wrapped in an
     * IOException, so callers handle malformed files and I/O errors in one place.
     */
    public static SequenceCommand<TacticalSimulation> read(FileHandle file) throws IOException {
        if (json == null) {
            setup();
        }

        try {
            SequenceCommand<TacticalSimulation> command = json.fromJson(SequenceCommand.class, file);
            // The parsed root is given the timeline of the tactical simulation returned by Queries
            // at load time, not one read from the file.
            command.setTimeLine(Queries.getTacticalSimulation().getTimeLine());
            return command;
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    /**
     * The parameter name shadows the static field, so the field is reached as
     * CommandJsonHandler.json. Unlike read, parse errors here propagate as unchecked exceptions.
     */
    public static Command fromString(String json) {
        if (CommandJsonHandler.json == null) {
            setup();
        }

        // The text is always parsed as a SequenceCommand root, whichever command produced it.
        Command command = (Command) CommandJsonHandler.json.fromJson(SequenceCommand.class, json);
        command.setTimeLine(Queries.getTacticalSimulation().getTimeLine());
        return command;
    }

    /**
     * Pretty-prints any command through the registered serializers; no timeline is involved in
     * this direction.
     */
    public static String toString(Command command) {
        if (json == null) {
            setup();
        }

        return json.prettyPrint(command);
    }


    /**
     * Serializers are registered per concrete class; a command class left out here falls back to
     * libGDX's default reflective serialization.
     */
    private static void setup() {
        json = new Json();

        // setup all the serializers here

        json.setSerializer(SequenceCommand.class, new SequenceCommandSerializer());
        json.setSerializer(ParallelCommand.class, new ParallelCommandSerializer());

        json.setSerializer(ChangeDirectionCommand.class, new ChangeDirectionCommandSerializer());
        json.setSerializer(FollowPathCommand.class, new FollowPathCommandSerializer());
        json.setSerializer(AdjustAttributeCommand.class, new AdjustAttributeCommandSerializer());
        json.setSerializer(ShootWeaponCommand.class, new ShootRifleCommandSerializer());
        json.setSerializer(ConsumeAmmoCommand.class, new ConsumeAmmoCommandSerializer());
        json.setSerializer(ChangeSneakStateCommand.class, new ChangeSneakStateCommandSerializer());
        json.setSerializer(SidestepCommand.class, new SidestepCommandSerializer());
        json.setSerializer(BamCommand.class, new BamCommandSerializer());
        json.setSerializer(SimpleCoverAttackCommand.class, new SimpleCoverAttackCommandSerializer());
        json.setSerializer(DiveRollCommand.class, new DiveRollCommandSerializer());
        json.setSerializer(PeekCommand.class, new PeekCommandSerializer());
        json.setSerializer(ReloadWeaponCommand.class, new ReloadWeaponCommandSerializer());
        json.setSerializer(MeditationCommand.class, new MeditationCommandSerializer());
        json.setSerializer(MultiShotAttackCommand.class, new MultiShotAttackCommandSerializer());
        json.setSerializer(SetAttributeCommand.class, new SetAttributeCommandSerializer());
        json.setSerializer(ThrowGrenadeCommand.class, new ThrowGrenadeCommandSerializer());
        json.setSerializer(UseMedkitCommand.class, new UseMedkitCommandSerializer());
        json.setSerializer(ChangeEntityStateCommand.class, new ChangeEntityStateCommandSerializer());
        json.setSerializer(RemoveFromPartyCommand.class, new RemoveFromPartyCommandSerializer());


        // simulation commands
        json.setSerializer(SelectEntityCommand.class, new SelectEntityCommandSerializer());
        json.setSerializer(ChangeGameEventNodeCommand.class, new ChangeGameEventNodeCommandSerializer());
        json.setSerializer(AddPinpointCommand.class, new AddPinpointCommandSerializer());
        json.setSerializer(AddAmbushCommand.class, new AddAmbushCommandSerializer());
        json.setSerializer(InvalidatePinpointsCommand.class, new InvalidatePinpointsCommandSerializer());
        json.setSerializer(InvalidateAmbushesCommand.class, new InvalidateAmbushesCommandSerializer());
        json.setSerializer(BlockSimulationCommand.class, new BlockSimulationCommandSerializer());
        json.setSerializer(UnblockSimulationCommand.class, new UnblockSimulationCommandSerializer());
        json.setSerializer(RebuildVisibilityCommand.class, new RebuildVisibilityCommandSerializer());



    }

    /**
     * Pairs with getEntityIndex, which yields -1 for an entity not found in the list, so that case
     * reads back as null; any other id goes straight to get without a range check.
     */
    public static Entity resolveEntity(int entityId) {
        // -1 indicates null
        if (entityId == -1) return null;

        return GameData.simulation.getEntities().get(entityId);
    }

    /**
     * Matches by identity, so only the exact instance held in the list is found. The number is the
     * entity's position: an entity stored at position 3 is written as 3 and resolved to whatever
     * sits at position 3 when loading, so the list order must match between writing and reading.
     */
    public static int getEntityIndex(Entity entity) {
        return GameData.simulation.getEntities().indexOf(entity, true);
    }

    /**
     * Unlike resolveEntity there is no -1 handling, so an id of -1 from getPartyIndex for an
     * unknown party is passed straight to get.
     */
    public static Party resolveParty(int partyId) {
        return GameData.simulation.getParties().get(partyId);
    }

    /**
     * Identity match; returns -1 when the party is not in the simulation's party list.
     */
    public static int getPartyIndex(Party party) {
        return GameData.simulation.getParties().indexOf(party, true);
    }

    /**
     * The index counts every object in the cover layer, not only half covers, and it is the
     * position resolveHalfCover expects.
     */
    public static int getHalfCoverIndex(Cover cover) {
        return GameData.simulation.currentMap.getCoverLayer().getObjects().indexOf(cover, true);
    }

    /**
     * The object at that position is cast to Cover, which throws ClassCastException if some other
     * kind of object sits there.
     */
    public static Cover resolveHalfCover(int halfCoverId) {
        return (Cover) GameData.simulation.currentMap.getCoverLayer().getObjects().get(halfCoverId);
    }

    public static GameEventNode resolveGameEventNode(int nodeId) {
        return GameEventNodes.members.get(nodeId);
    }

    /**
     * Identity match against the static GameEventNodes.members list; returns -1 when the node is
     * absent.
     */
    public static int getGameEventNodeIndex(GameEventNode node) {
        return GameEventNodes.members.indexOf(node, true);
    }

    /**
     * Returns the global simulation; write uses it to bind the wrapping sequence, so the result is
     * null if no simulation has been set.
     */
    public static TacticalSimulation resolveSimulation() {
        return GameData.simulation;
    }

}
