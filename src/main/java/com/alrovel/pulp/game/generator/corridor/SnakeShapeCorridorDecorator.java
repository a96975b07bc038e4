/*
 * Connects the first Main room to the rooms beside it with corridors that bend in an S shape. Each
 * pass of the loop draws a random unmarked door or connector slot from the main room and looks in
 * the neighbour on that side for an unmarked slot facing back. When it finds one, it marks both
 * slots, links two connectors to each other and registers each connector on its room. Once the
 * loop ends, every corridor gets its tiles and is added to the main room. All slot lookups share
 * the scratch list tmpSlots, so each result must be used before the next lookup.
 */
package com.alrovel.pulp.game.generator.corridor;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.LevelStencilInstance;
import com.alrovel.pulp.game.generator.RoomStencilInstance;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.slot.Connector;
import com.alrovel.pulp.game.generator.slot.Corridor;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotFunction;

public class SnakeShapeCorridorDecorator implements CorridorDecorator {

    /**
     * Gives the bounds for the random number of corridors made per call.
     */
    private SnakeShapeCorridorDecoratorConfig config;

    @JsonSerializable
    public static class SnakeShapeCorridorDecoratorConfig {
        @JsonSerialize
        public int minCorridors = 0;
        @JsonSerialize
        public int maxCorridors = 2;
    }


    /**
     * Reused by every getFreeDoorSlot call and cleared at its start, so a returned slot must be
     * used before the next lookup.
     */
    private Array<Slot> tmpSlots = new Array<>();

    public SnakeShapeCorridorDecorator(SnakeShapeCorridorDecoratorConfig config) {
        this.config = config;
    }

    @Override
    public void createCorridors(LevelStencilInstance instance, RandomNumbers random) {
        // pick main room
        int corridorNumber = random.nextInt(config.minCorridors, config.maxCorridors);
        // Only the first Main room is used, and every corridor starts from it.
        RoomStencilInstance mainRoom = instance.getRoomStencilInstances(RoomStencil.RoomStencilType.Main).first();
        Array<Corridor> corridors = new Array<>();
        // Counts attempts that reached a neighbour check. A main slot is only marked on success,
        // so the same slot can be drawn again and again when its neighbour has no matching slot.
        int overflowBreakCounter = 0;
        // Runs until corridorNumber corridors exist, so a drawn count of zero or less makes no
        // corridor.
        while (corridors.size <= corridorNumber-1) {
            Slot freeSlot = getFreeDoorSlot(mainRoom, random);
            Slot otherSlot = null;
            if(freeSlot == null) {
                // no more free slots available. Break.
                PulpHero.log.debug("No more slots available in mainroom for LSHape corridors. Stopping");
                break;
            }
            // The side the main slot faces decides which neighbour is searched and which facing it
            // needs: North pairs with South, East with West, and the reverse.
            Slot.Direction mainDirection = freeSlot.direction;
            // then find the other room
            RoomStencilInstance neighbour;
            // getNeighbour may return null, for example at the grid edge, and getFreeDoorSlot then
            // returns null.
            if (mainDirection == Slot.Direction.North) {
                neighbour = mainRoom.getNeighbour(Slot.Direction.North);
                otherSlot = getFreeDoorSlot(neighbour, random, Slot.Direction.South);
            } else if (mainDirection == Slot.Direction.East) {
                neighbour = mainRoom.getNeighbour(Slot.Direction.East);
                otherSlot = getFreeDoorSlot(neighbour, random, Slot.Direction.West);
            } else if (mainDirection == Slot.Direction.South) {
                neighbour = mainRoom.getNeighbour(Slot.Direction.South);
                otherSlot = getFreeDoorSlot(neighbour, random, Slot.Direction.North);
            } else if (mainDirection == Slot.Direction.West) {
                neighbour = mainRoom.getNeighbour(Slot.Direction.West);
                otherSlot = getFreeDoorSlot(neighbour, random, Slot.Direction.East);
            } else {
                continue;
            }
            // Stops after more than 1000 counted attempts, keeping any corridors already built.
            overflowBreakCounter++;
            if(overflowBreakCounter > 1000) {
                break;
            }
            // The main slot stays unmarked here, so it can be drawn again on a later pass.
            if (otherSlot == null) {
                continue; // no free matching slot in the neighbour
            }
            // Marked slots are skipped by addMatchingConnectors, so each slot ends up in at most
            // one corridor.
            freeSlot.setAsMarked();
            otherSlot.setAsMarked();
            // Both connectors have width 1 and no left extension, and each points to the other.
            Connector connectorA = new Connector(freeSlot, 1, false);
            Connector connectorB = new Connector(otherSlot, 1, false);
            connectorA.setConnectedTo(connectorB);
            connectorB.setConnectedTo(connectorA);
            Corridor corridor = new Corridor(connectorA, connectorB);
            corridors.add(corridor);
            mainRoom.addConnector(connectorA);
            neighbour.addConnector(connectorB);
        }
        // Tiles are plotted only after the loop ends, and every corridor is stored on the main
        // room, not on the neighbour.
        for(int i=0; i<corridors.size; i++) {
            plotCorridor(corridors.get(i));
            mainRoom.addCorridor(corridors.get(i));
        }
    }


    /**
     * Returns null for a null room or when there are no candidates. An empty direction list
     * accepts slots facing any way.
     */
    private Slot getFreeDoorSlot(RoomStencilInstance roomInstance, RandomNumbers random, Slot.Direction... direction) {
        if(roomInstance == null) {
            return null;
        }
        tmpSlots.clear();
        // Only the first array of each slot function is searched, door connectors first and then
        // plain connectors.
        Array<Array<Slot>> doors = roomInstance.getSlotArrays(SlotFunction.DoorConnector);
        if(doors.size > 0) {
            addMatchingConnectors(tmpSlots, doors.first(), direction);
        }
        Array<Array<Slot>> connectors = roomInstance.getSlotArrays(SlotFunction.Connector);
        if(connectors.size > 0) {
            addMatchingConnectors(tmpSlots, connectors.first(), direction);
        }
        if(tmpSlots.size == 0) {
            return null;
        }
        return tmpSlots.get(random.nextInt(tmpSlots.size-1));
    }

    /**
     * Appends each unmarked slot that faces one of the given directions. The break stops a slot
     * from being added twice when a direction is listed more than once.
     */
    private void addMatchingConnectors(Array<Slot> connectors, Array<Slot> array, Slot.Direction... direction) {
        for(int i=0; i<array.size; i++) {
            Slot slot = array.get(i);
            // don't add marked slot
            if (slot.isMarked()) {
                continue;
            }
            if(direction.length > 0) {
                for(int j=0; j<direction.length; j++) {
                    // Only add slots with matching Direction
                    if (direction[j] == slot.direction) {
                        connectors.add(slot);
                        break;
                    }
                }
            } else {
                // no direction match needed, add it!
                connectors.add(slot);

            }
        }
    }


    /**
     * Example, starting North at (2,0) and ending at (6,5): halfDelta is 2, giving tiles
     * (2,0),(2,1), then (2,2) to (5,2), then (6,2) to (6,4), and finally (6,5).
     */
    private void plotCorridor(Corridor corridor) {
        Slot startSlot = corridor.getStartConnector().getSlot();
        Slot endSlot = corridor.getEndConnector().getSlot();
        int x0 = startSlot.bounds.orig.x;
        int x1 = endSlot.bounds.orig.x;
        int y0 = startSlot.bounds.orig.y;
        int y1 = endSlot.bounds.orig.y;
        int x, y, halfDelta;

        int deltaX = x1 - x0;
        int deltaY = y1 - y0;
        int signY = Integer.signum(deltaY);
        int signX = Integer.signum(deltaX);

        // A start slot facing North or South goes vertical, horizontal, vertical. Any other facing
        // goes horizontal, vertical, horizontal.
        if(startSlot.direction == Slot.Direction.North || startSlot.direction == Slot.Direction.South) {
            // Integer division truncates toward zero, so a deltaY of -5 gives a midpoint 2 below
            // y0. A zero delta gives a sign of 0, but the loop then ends at once because the start
            // already equals the end.
            halfDelta = y0 + (deltaY / 2);
            for (y = y0; y != halfDelta; y += signY) {
                corridor.addTile(x0, y);
            }
            for(x = x0; x != x1; x += signX) {
                corridor.addTile(x, halfDelta);
            }
            for (y = halfDelta; y != y1; y += signY) {
                corridor.addTile(x1, y);
            }
        } else {
            halfDelta = x0 + (deltaX / 2);
            for(x = x0; x != halfDelta; x += signX) {
                corridor.addTile(x, y0);
            }
            for (y = y0; y != y1; y += signY) {
                corridor.addTile(halfDelta, y);
            }
            for (x = halfDelta; x != x1; x += signX) {
                corridor.addTile(x, y1);
            }
        }
        // None of the loops reach their end value, so the final tile is added separately.
        corridor.addTile(x1, y1);
    }
}
