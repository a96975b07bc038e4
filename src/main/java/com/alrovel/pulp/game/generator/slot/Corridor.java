/*
 * Records the tiles of a path between a start and an end Connector, kept in the order addTile was
 * called, with no check for repeats.
 */
package com.alrovel.pulp.game.generator.slot;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;

public class Corridor {
    private Array<IntVector2> corridorTiles = new Array<>();
    private Connector startConnector;
    private Connector endConnector;

    public Corridor(Connector start, Connector end) {
        this.startConnector = start;
        this.endConnector = end;
    }

    public void addTile(int x, int y) {
        corridorTiles.add(new IntVector2(x,y));
    }

    /**
     * Returns the live array, so changes made by the caller show up here.
     */
    public Array<IntVector2> getCorridorTiles() {
        return corridorTiles;
    }

    public Connector getStartConnector() {
        return startConnector;
    }

    public Connector getEndConnector() {
        return endConnector;
    }
}
