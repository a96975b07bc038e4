/*
 * Walks the rooms depth first, starting from the first Start room and moving through each room's
 * neighbours, and visits every reachable room once. In each room it builds a corridor for each
 * connector toward the connector linked to it. The corridor is a rectangle: a strip as wide as the
 * connector, running between the two slot origins. A corridor is kept only when it has tiles. The
 * visited list is cleared on each call and stops the walk from going back to earlier rooms.
 */
package com.alrovel.pulp.game.generator.corridor;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.generator.LevelStencilInstance;
import com.alrovel.pulp.game.generator.RoomStencilInstance;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.slot.Connector;
import com.alrovel.pulp.game.generator.slot.Corridor;
import com.alrovel.pulp.game.generator.slot.Slot;

public class StraightConnectionCorridorDecorator implements CorridorDecorator {

    /**
     * Compared by identity, which stops neighbour recursion from looping back.
     */
    private Array<RoomStencilInstance> alreadyProcessed = new Array<>();

    @Override
    public void createCorridors(LevelStencilInstance instance, RandomNumbers random) {
        alreadyProcessed.clear();
        RoomStencilInstance startRoom = instance.getRoomStencilInstances(RoomStencil.RoomStencilType.Start).first();
       createCorridorForRoom(startRoom, random);
    }

    private void createCorridorForRoom(RoomStencilInstance parent, RandomNumbers random) {

        // Connectors come from the room's connector list, for example those added by another
        // decorator, and each is assumed to have a linked partner.
        Array<Connector> doors = parent.getConnectors();
        for(int i=0; i<doors.size; i++) {
            Connector connector = doors.get(i);
            // create one corridor for general connectivity
            Corridor corridor = new Corridor(connector, connector.getConnectedTo());
            plotCorridor(corridor);
            if(corridor.getCorridorTiles().size > 0) {
                parent.addCorridor(corridor);
            }
        }

        // The room is recorded before recursing so that its neighbours don't come back to it.
        alreadyProcessed.add(parent);
        parent.forEachNeighbour((room, direction) -> {
           if(alreadyProcessed.contains(room, true)) {
               return;
           }
           createCorridorForRoom(room, random);
        });
    }


    /**
     * x1 and y1 hold lengths, not end coordinates. Example: start (4,2), end (4,7), width 3,
     * leftExtend: columns 2 to 4 and rows 2 to 7, which is 18 tiles.
     */
    private void plotCorridor(Corridor corridor) {
        Connector start = corridor.getStartConnector();
        Connector end = corridor.getEndConnector();
        int width = start.getWidth();
        boolean leftExtend = start.isLeftExtend();

        IntVector2 startPoint = start.getSlot().bounds.orig;
        IntVector2 endPoint = end.getSlot().bounds.orig;

        int x0 = 0, x1 = 0, y0 = 0, y1 = 0;

        // Origins that share neither x nor y leave every value at 0. No tiles are added, and the
        // caller then drops the corridor.
        if(startPoint.x == endPoint.x) {
            // north-south
            x0 = startPoint.x + (leftExtend ? -(width-1): 0);
            x1 = width;
            y0 = Math.min(startPoint.y, endPoint.y);
            y1 = Math.abs(endPoint.y - startPoint.y) +1;
        } else if (startPoint.y == endPoint.y) {
            // west-east
            y0 = startPoint.y + (leftExtend ? -(width-1): 0);
            y1 = width;
            x0 = Math.min(startPoint.x, endPoint.x);
            x1 = Math.abs(endPoint.x - startPoint.x) +1;
        }

        for(int x = x0; x < x0 + x1; x++) {
            for(int y = y0; y < y0 + y1; y++) {
                corridor.addTile(x, y);
            }
        }
    }
}
