/*
 * One grid cell of the collision layer: a fixed position and array index, a mutable type taken
 * from the six constants below, and the list of outgoing connections the layer refills on each
 * rebuild.
 */
package com.alrovel.pulp.gameplay.map.layer.pathfinding;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;

public class CollisionNode {

    public static final int FREE = 0;
    public static final int BLOCKED = 1;
    public static final int HALF_COVER = 2;
    public static final int VOID = 3;
    public static final int FRIENDLY = 4;
    public static final int ENEMY = 5;

    public final int x;
    public final int y;
    public final int index;
    /**
     * A change here affects pathfinding only after the layer rebuilds its connections.
     */
    public int type;

    protected Array<Connection<CollisionNode>> connections;

    public CollisionNode(int x, int y, int type, int index, Array<Connection<CollisionNode>> connections){
        this.x = x;
        this.y = y;
        this.type = type;
        this.index = index;
        this.connections = connections;
    }

    public int getIndex(){
        return index;
    }

    public Array<Connection<CollisionNode>> getConnections(){
        return connections;
    }

}
