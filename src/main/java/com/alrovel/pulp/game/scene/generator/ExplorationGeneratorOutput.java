/*
 * Holds the result of generating an exploration map: module slots, nodes and the first node,
 * collision data, special events, and the time, player and party state, plus the risk history and
 * seed. The factories fill time, player and party from PulpHero.currentSaveSlot, either for fresh
 * content or by rebuilding a saved map. prepareMergeSlots gathers all rooms' module slots and
 * collision tiles into the first room and keeps slot links valid by turning them into indices and
 * back. replaceSceneModuleSlots then puts this object's slots list into that first room.
 */
package com.alrovel.pulp.game.scene.generator;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationTimeSerializeData;

public class ExplorationGeneratorOutput {
    public Array<RoomModuleSlotData> slots = new Array<>();
    public Array<ExplorationNode> nodes = new Array<>();
    public ExplorationNode firstNode;
    public CollisionLayerData collisionLayerData;

    public ExplorationEvent outOfFuelEvent;
    public ExplorationEvent teamDiedEvent;
    public ExplorationEvent helpNeededEvent;
    public ExplorationEvent helpDiedEvent;
    public ExplorationEvent rescueNeededEvent;
    public ExplorationEvent teamDiedDogEvent;

    public boolean isNewGame = false;
    public ExplorationTimeSerializeData time = new ExplorationTimeSerializeData();
    public ExplorationPlayerSerializeData player = new ExplorationPlayerSerializeData();
    public Array<ExplorationMemberSerializeData> party = new Array<>();

    public Array<ExplorationEvent> dynamicEventsList = new Array<>();
    public Array<ExplorationEvent> jeepBackupList = new Array<>();
    public Array<String> usedEventsList = new Array<>();
    public Array<Float> riskQuotientHistory = new Array<>();

    /**
     * Starting value for a new output; the name is used as it stands.
     */
    public float currenRistkQuotient = 1.5f;
    /**
     * Two zeros until a generator or save slot fills it.
     */
    public long[] seed = new long[2];

    /**
     * Needs a current save slot. The player is copied out of the slot and then pushed into the
     * global PulpHero.currentPlayerData, so both hold the same values.
     */
    public static ExplorationGeneratorOutput createEmpty() {
        ExplorationGeneratorOutput output = new ExplorationGeneratorOutput();
        GameSaveSlot saveSlot = PulpHero.currentSaveSlot;

        saveSlot.getCopyOfExplorationTime(output.time);
        saveSlot.fetchGlobalResources();

        saveSlot.getCopyOfExplorationPlayer(output.player);
        output.player.copyTo(PulpHero.currentPlayerData);

        saveSlot.getCopyOfExplorationParty(output.party);

        return output;
    }

    /**
     * Used for reconstructing a new generator output object from save slot
     */
    public static ExplorationGeneratorOutput createFromSaveSlot(boolean restorePlayerFromGlobalState, boolean successfulCombat) {
        // Restoring the snapshot comes first so that all later copies read the snapshot state.
        GameSaveSlot saveSlot = PulpHero.currentSaveSlot;

        if (!restorePlayerFromGlobalState) {
            saveSlot.restoreExplorationStateFromSnapshot();
        }

        ExplorationGeneratorOutput output = new ExplorationGeneratorOutput();
        saveSlot.getCopyOfExplorationTime(output.time);
        saveSlot.populateExplorationMapState(output);
        // Depends on populateExplorationMapState having set firstNode.
        output.firstNode.setUseSuccessIndex(successfulCombat);

        // The copy direction depends on the flag: when true, global player data flows into the
        // output; when false, the save slot's player goes into the output and then into the global
        // data.
        if (restorePlayerFromGlobalState) {
            // Get the current player resources and copy into generator output
            PulpHero.currentPlayerData.copyTo(output.player);
        } else {
            // Just restore the current player directly
            saveSlot.getCopyOfExplorationPlayer(output.player);
            output.player.copyTo(PulpHero.currentPlayerData);
        }

        saveSlot.getCopyOfExplorationParty(output.party);

        return output;
    }

    /**
     * Merges the module slots and collision tiles of all rooms into the first room
     */
    public void prepareMergeSlots(SceneData sceneData) {
        // First room in map
        RoomData room = sceneData.rooms.get(0);
        // Start index in the merged list for the next room's slots; with 5 slots in room 0, room
        // 1's local index 2 becomes 7.
        int connectionOffset = room.collisionLayer.moduleSlots.size;

        for (int i=1;i<sceneData.rooms.size;++i) {
            RoomData other = sceneData.rooms.get(i);
            Array<RoomModuleSlotData> slots = other.collisionLayer.moduleSlots;

            // Serialize connection indices
            for (RoomModuleSlotData slot : slots) {
                // Turns connections into indices within this room's own slot list, before the
                // slots are moved.
                slot.serializeConnections(s -> slots.indexOf(s, true));
            }

            // Increment all connectionns, to account for the new slots being added to the main array
            for (RoomModuleSlotData slot : slots) {
                for (int c = 0; c < slot.eventConnections.length; ++c) {
                    // Shifts the indices into the merged list's range.
                    slot.eventConnections[c]+=connectionOffset;
                }
            }

            for (RoomModuleSlotData slot : slots) {
                // Tags each slot with its source room index, which ChaoticSpanningTree uses to
                // skip links within one room.
                slot.originRoom = i;
            }

            // With room 1 holding 3 slots, the offset grows from 5 to 8 for room 2.
            connectionOffset += slots.size;
            room.collisionLayer.moduleSlots.addAll(other.collisionLayer.moduleSlots);
            other.collisionLayer.moduleSlots.clear();

            // Moves each collision set's tiles into the first room's set of the same type and
            // empties the source set.
            other.collisionLayer.forEachCollisionSet(set -> {
                CollisionLayerData.TypeSet roomSet = room.collisionLayer.findCollisionSet(set.type);
                for (IntVector2 tile : set.tiles) {
                    roomSet.tiles.add(tile);
                }
                set.tiles.clear();
            });
        }

        // This local name hides the slots field; it refers to the merged list in the first room.
        Array<RoomModuleSlotData> slots = room.collisionLayer.moduleSlots;
        //Deserialize
        for (RoomModuleSlotData slot : room.collisionLayer.moduleSlots) {
            // Turns stored indices back into references into the merged list, covering every slot
            // in it, including room 0's own.
            slot.deserializeConnections((index) -> slots.get(index));
        }
    }

    /**
     * Drops the first room's current slots and puts in this output's slots list.
     */
    public void replaceSceneModuleSlots(SceneData sceneData) {
        RoomData room = sceneData.rooms.first();
        room.collisionLayer.moduleSlots.clear();
        room.collisionLayer.moduleSlots.addAll(slots);
    }
}
