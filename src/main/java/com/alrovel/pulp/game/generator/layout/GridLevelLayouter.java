/*
 * Places rooms next to one another by walking the room graph depth-first from the first Main room.
 * Each unvisited neighbour is moved against the parent's side in the neighbour's direction. It is
 * then joined to the parent by a pair of linked connectors of equal width, aligned so both
 * connector slots line up, and pushed apart by a random spacing. alreadyLayouted is shared across
 * the recursion and cleared at the start of each layout call; rooms not reachable from the Main
 * room are left where they were. tmpSlots is a scratch list reused by every slot pick.
 */
package com.alrovel.pulp.game.generator.layout;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.generator.LevelStencilInstance;
import com.alrovel.pulp.game.generator.RoomStencilInstance;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.slot.Connector;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotFunction;

public class GridLevelLayouter implements LevelLayouter {

    @JsonSerializable
    public static class GridLevelLayouterConfig {
        @JsonSerialize
        public int minSpacing = 0;

        @JsonSerialize
        public int maxSpacing = 2;

        @JsonSerialize
        public int minConnectorWidth = 1;

        @JsonSerialize
        public int maxConnectorWidth = 2;
    }

    /**
     * Compared by identity; a room is added on entry to layoutRoomRelativeTo, which stops cycles
     * between neighbours from recursing forever.
     */
    private Array<RoomStencilInstance> alreadyLayouted = new Array<>();
    private GridLevelLayouterConfig config;
    private Array<Slot> tmpSlots = new Array<>();

    public GridLevelLayouter(GridLevelLayouterConfig config) {
        this.config = config;
    }

    @Override
    public void layout(LevelStencilInstance levelStencilInstance, RandomNumbers random) {
        alreadyLayouted.clear();
        // Requires at least one Main room; only the first one starts the walk.
        RoomStencilInstance startRoom = levelStencilInstance.getRoomStencilInstances(RoomStencil.RoomStencilType.Main).first();
        layoutRoomRelativeTo(startRoom, random);
    }

    private void layoutRoomRelativeTo(RoomStencilInstance parent, RandomNumbers random) {
        alreadyLayouted.add(parent);

        parent.forEachNeighbour((room, neighbour) -> {
            if(alreadyLayouted.contains(room, true)) {
                return;
            }

            // move next to each other
            IntVector2 translateBy = new IntVector2();
            // The offset starts from the parent's origin: East adds the parent's width, North its
            // height, while South and West subtract the child's own height or width. E.g. parent
            // origin (10,4), size (8,6), East gives (18,4).
            translateBy.set(parent.bounds.orig);
            if(neighbour == Slot.Direction.East)
                translateBy.x += parent.bounds.dims.x;
            else if(neighbour == Slot.Direction.North)
                translateBy.y += parent.bounds.dims.y;
            else if(neighbour == Slot.Direction.South)
                translateBy.y -= room.bounds.dims.y;
            else if(neighbour == Slot.Direction.West)
                translateBy.x -= room.bounds.dims.x;
            room.translate(translateBy);

            // create connector slots
            Slot connector = getRandomConnectorSlotFacing(parent, neighbour, random);
            Slot otherConnector = getRandomConnectorSlotFacing(room, Slot.Direction.invert(neighbour), random);

            // Marking removes both slots from later picks, since addMatchingConnectors skips
            // marked slots.
            connector.setAsMarked();
            otherConnector.setAsMarked();

            // Both ends share width and extend side so the two openings match.
            int doorWidth = random.nextInt(config.minConnectorWidth, config.maxConnectorWidth);
            boolean leftExtend = random.nextBoolean();
            Connector firstConnector = new Connector(connector, doorWidth, leftExtend);
            Connector secondConnector = new Connector(otherConnector, doorWidth, leftExtend);

            firstConnector.setConnectedTo(secondConnector);
            secondConnector.setConnectedTo(firstConnector);

            parent.addConnector(firstConnector);
            room.addConnector(secondConnector);

            // translate horizontally/vertically to align connections
            if(neighbour == Slot.Direction.East || neighbour == Slot.Direction.West) {
                // moving horizontally -> align vertically (up, down)
                translateBy.x = 0;
                // Shifts the room by the difference of the slot origins: parent slot at y=7 and
                // child slot at y=5 give +2, so both sit at y=7.
                translateBy.y = -(otherConnector.bounds.orig.y - connector.bounds.orig.y);
            } else if (neighbour == Slot.Direction.South || neighbour == Slot.Direction.North) {
                // moving vertically -> align horizontally (left, right)
                translateBy.x = -(otherConnector.bounds.orig.x - connector.bounds.orig.x);
                translateBy.y = 0;
            }
            room.translate(translateBy);

            // next translate on remaining axis to keep spacing
            int spacing = random.nextInt(config.minSpacing, config.maxSpacing);
            if(neighbour == Slot.Direction.East) {
                // Sets the slot gap to spacing: parent slot x=17, child slot x=18 and spacing 2
                // give 2-1=+1, moving the child slot to x=19.
                translateBy.x = spacing - Math.abs(otherConnector.bounds.orig.x - connector.bounds.orig.x);
                translateBy.y = 0;
            } else if(neighbour == Slot.Direction.West) {
                translateBy.x = -(spacing - Math.abs(otherConnector.bounds.orig.x - connector.bounds.orig.x));
                translateBy.y = 0;

            } else if (neighbour == Slot.Direction.North) {
                translateBy.x = 0;
                translateBy.y = spacing - Math.abs(connector.bounds.orig.y - otherConnector.bounds.orig.y);
            }else if (neighbour == Slot.Direction.South) {
                translateBy.x = 0;
                translateBy.y = -(spacing - Math.abs(connector.bounds.orig.y - otherConnector.bounds.orig.y));
            }
            room.translate(translateBy);

            // Only the child's slot is flagged for removal; the parent's slot just stays marked.
            otherConnector.setAsRemoveMe();

            // Recurses before moving to the next sibling, so each child's whole subtree is laid
            // out first.
            layoutRoomRelativeTo(room, random);
        });
    }

    private Slot getRandomConnectorSlotFacing(RoomStencilInstance instance, Slot.Direction direction, RandomNumbers random) {
        tmpSlots.clear();
        Array<Array<Slot>> doors = instance.getSlotArrays(SlotFunction.DoorConnector);
        if(doors.size > 0)
            addMatchingConnectors(tmpSlots, doors.first(), direction);

        Array<Array<Slot>> connectors = instance.getSlotArrays(SlotFunction.Connector);
        if(connectors.size > 0)
            addMatchingConnectors(tmpSlots, connectors.first(), direction);

        // Expects at least one unmarked slot facing the direction; door slots are listed before
        // plain connector slots, and only the first array of each kind is searched.
        return tmpSlots.get(random.nextInt(tmpSlots.size - 1));
    }

    private void addMatchingConnectors(Array<Slot> connectors, Array<Slot> array, Slot.Direction direction) {
        for(int i = 0; i < array.size; i++) {
            Slot slot = array.get(i);
            if(slot.direction == direction && !slot.isMarked()) {
                connectors.add(slot);
            }
        }
    }
}
