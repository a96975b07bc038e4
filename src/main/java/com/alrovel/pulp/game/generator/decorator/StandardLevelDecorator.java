/*
 * Places a random number of decoration stencils, each centred on a free door or connector slot in
 * a randomly chosen room of the level grid. getRoom samples grid cells until it finds a room that
 * still has an unmarked slot. The chosen slot is then marked, so later decorations can't reuse it.
 * Every placement is added to the level as a new room instance. Candidate slots are gathered in
 * the reused tmpSlots list.
 */
package com.alrovel.pulp.game.generator.decorator;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.LevelStencilInstance;
import com.alrovel.pulp.game.generator.RoomStencilInstance;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.assets.Stencils;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotFunction;

public class StandardLevelDecorator implements LevelDecorator {

    /**
     * Gives the bounds for the random number of decorations placed per call.
     */
    private StandardLevelDecoratorConfig config;

    @JsonSerializable
    public static class StandardLevelDecoratorConfig {
        @JsonSerialize
        public int minDecorations = 2;
        @JsonSerialize
        public int maxDecorations = 5;
    }
    /**
     * Cleared by each getFreeDoorSlot call, so a result is valid only until the next lookup.
     */
    private Array<Slot> tmpSlots = new Array<>();


    public StandardLevelDecorator(StandardLevelDecoratorConfig config) {
        this.config = config;
    }

    @Override
    public void decorateLevel(LevelStencilInstance levelInstance, String setName, RandomNumbers random) {
        // Each iteration places at most one decoration.
        int decorationsNumber = random.nextInt(config.minDecorations, config.maxDecorations);
        for(int i=0; i<decorationsNumber; i++) {
            RoomStencilInstance[][] grid = levelInstance.getGrid();
            RoomStencilInstance room = getRoom(levelInstance, grid, random);
            // null means 1000 samples found no room with a free slot. The method stops early, and
            // decorations already added stay in the level.
            if(room == null) {
                PulpHero.log.warn("Cancel decorating level, no more slots available.");
                return;
            }
            // grab a decoration room
            RoomStencil stencil = Stencils.nextRoomStencil(RoomStencil.RoomStencilType.Decoration, setName, random);
            RoomStencilInstance decoInstance = new RoomStencilInstance(stencil);
            // getRoom already confirmed a free slot, but this is a fresh random pick and can
            // differ from the slot found there.
            Slot slot = getFreeDoorSlot(room, random);
            slot.setAsMarked();
            IntVector2 position = new IntVector2(slot.bounds.orig);
            // subtract half the decoration width/height to center it on the slot
            position.x -= stencil.getWidth()/2;
            position.y -= stencil.getHeight()/2;
            decoInstance.setPosition(position);
            levelInstance.addRoomStencilInstance(decoInstance);
        }
    }

    /**
     * Returns null when the first door connector array and the first connector array have no
     * unmarked slot between them.
     */
    private Slot getFreeDoorSlot(RoomStencilInstance roomInstance, RandomNumbers random) {
        tmpSlots.clear();
        Array<Array<Slot>> doors = roomInstance.getSlotArrays(SlotFunction.DoorConnector);
        if(doors.size > 0) {
            addMatchingConnectors(tmpSlots, doors.first());
        }
        Array<Array<Slot>> connectors = roomInstance.getSlotArrays(SlotFunction.Connector);
        if(connectors.size > 0) {
            addMatchingConnectors(tmpSlots, connectors.first());
        }
        if(tmpSlots.size == 0) {
            return null;
        }
        return tmpSlots.get(random.nextInt(tmpSlots.size-1));
    }

    /**
     * The grid is indexed [x][y], using the level stencil's width and height. The method returns
     * null after more than 1000 samples.
     */
    private RoomStencilInstance getRoom(LevelStencilInstance levelInstance, RoomStencilInstance[][] grid, RandomNumbers random) {
        RoomStencilInstance room;
        int roomX, roomY, overflowCounter = 0;
        // A cell is rejected when it is empty or when its room has no unmarked door or connector
        // slot.
        do {
            roomX = random.nextInt(levelInstance.getStencil().getWidth()-1);
            roomY = random.nextInt(levelInstance.getStencil().getHeight()-1);
            room = grid[roomX][roomY];
            if(++overflowCounter > 1000) {
                return null;
            }
        } while (room == null ||
                getFreeDoorSlot(room, random) == null);
        return room;
    }


    /**
     * Unlike the corridor version, this has no direction filter: every unmarked slot is added.
     */
    private void addMatchingConnectors(Array<Slot> connectors, Array<Slot> array) {
        for(int i=0; i<array.size; i++) {
            Slot slot = array.get(i);
            // don't add marked slot
            if (slot.isMarked()) {
                continue;
            }
            connectors.add(slot);
        }
    }


}
