/*
 * Models the map as a width×height grid of collision nodes stored row-major, and exposes that grid
 * to the gdx-ai indexed pathfinder as a graph. Every node starts blocked; callers set types
 * through setCollision, fillRect, fill or copyTo. Outgoing connections are recomputed only by
 * rebuildConnections, which fillRect calls itself. addConnection decides for each neighbour
 * whether an edge exists, taking connection objects from a pool so rebuilds reuse them. Edge costs
 * are not fixed here: each ContextCostConnection works out its cost from pathfinder state when
 * asked.
 */
package com.alrovel.pulp.gameplay.map.layer;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.ContextCostConnection;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CollisionLayer implements IndexedGraph<CollisionNode>, Layer {

    private int width;
    private int height;
    /**
     * A node's position in this array equals its index, which getIndex and getConnections rely on.
     */
    private final Array<CollisionNode> nodes;

    /**
     * Connections released on each rebuild return here and addConnection hands them out again, so
     * repeated rebuilds reuse objects instead of allocating new ones.
     */
    private final Pool<Connection<CollisionNode>> connectionsPool = new Pool<Connection<CollisionNode>>() {
        @Override
        protected Connection<CollisionNode> newObject() {
            return new ContextCostConnection();
        }
    };

    public CollisionLayer(int width, int height){
        this.width = width;
        this.height = height;
        this.nodes = new Array<>();
        init();
    }

    @Override
    public int getIndex(CollisionNode collisionNode){
        return collisionNode.getIndex();
    }

    @Override
    public int getNodeCount() {
        return nodes.size;
    }

    @Override
    public Array<Connection<CollisionNode>> getConnections(CollisionNode collisionNode) {
        // Looks the node up by index rather than using the argument's own list; the two are the
        // same list when the argument came from this layer.
        return nodes.get(collisionNode.getIndex()).getConnections();
    }

    public Array<CollisionNode> getNodes(){
        return nodes;
    }

    private int getArrayNodeIndex(int x, int y){
        // Row-major: with width 10, (3, 2) maps to 2 * 10 + 3 = 23. There is no bounds check, so
        // callers must pass coordinates inside the layer.
        return y * width + x;
    }

    private void init(){

        for (int y = 0; y < height; y++){
            for (int x = 0; x < width; x++){

                // Capacity 8 matches the eight neighbour directions tried in rebuildConnections.
                // Nodes start BLOCKED, so the graph has no edges until types are set and
                // connections rebuilt.
                CollisionNode node = new CollisionNode(x, y, CollisionNode.BLOCKED, getArrayNodeIndex(x, y), new Array<Connection<CollisionNode>>(8));
                nodes.add(node);

            }
        }
    }

    public void rebuildConnections(){

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                CollisionNode node = nodes.get(getArrayNodeIndex(x, y));

                // Returning the old connections to the pool before clearing the list lets
                // addConnection reuse them; clearing alone would leave them unreachable and the
                // pool would create new ones.
                connectionsPool.freeAll(node.getConnections());
                node.getConnections().clear();

                // Blocked and void nodes get no outgoing edges, and addConnection refuses them as
                // targets, so they are cut off from the graph in both directions.
                if (node.type != CollisionNode.BLOCKED && node.type != CollisionNode.VOID) {

                    //0, 1
                    addConnection(node, 0, 1);

                    //1, 1
                    addConnection(node, 1, 1);

                    //1, 0
                    addConnection(node, 1, 0);

                    //1, -1
                    addConnection(node, 1, -1);

                    //0, -1
                    addConnection(node, 0, -1);

                    //-1, -1
                    addConnection(node, -1, -1);

                    //-1, 0
                    addConnection(node, -1, 0);

                    //-1, 1
                    addConnection(node, -1, 1);
                }
            }
        }
    }


    private void addConnection(CollisionNode source, int xOffset, int yOffset){

        // A neighbour beyond the layer edge comes back null, which simply drops that direction.
        CollisionNode target = getNode(source.x + xOffset, source.y + yOffset);
        if (target == null)
            return;

        if (target.type == CollisionNode.BLOCKED || target.type == CollisionNode.VOID)
            return;

        if (xOffset != 0 && yOffset != 0){
            // only diagonal directions use a connection like this (with two offsets)
            // these never connect to or from half cover, and otherwise only if both neighbors are free
            if (source.type == CollisionNode.HALF_COVER || target.type == CollisionNode.HALF_COVER)
                return;
            // Example: a move from (2, 2) to (3, 3) needs both (3, 2) and (2, 3) to be FREE, and a
            // FRIENDLY or ENEMY node there also blocks the diagonal. Both lookups stay inside the
            // layer because the source and target coordinates are already in bounds.
            CollisionNode offsetXNode = getNode(source.x + xOffset, source.y);
            CollisionNode offsetYNode = getNode(source.x, source.y + yOffset);
            if (offsetXNode.type != CollisionNode.FREE)
                return;
            if (offsetYNode.type != CollisionNode.FREE)
                return;
        }

        //we only want connections FROM half cover if they go INTO free, friendly or enemy tiles
        if (source.type == CollisionNode.HALF_COVER){
            if (target.type != CollisionNode.FREE && target.type != CollisionNode.FRIENDLY && target.type != CollisionNode.ENEMY)
                return;
            //the tile on the opposite side of the half cover must also be free, friendly or enemy
            int direction = Queries.tiles.getTileDirection(source.x, source.y, target.x, target.y);
            // Only orthogonal moves reach this point, since diagonals touching half cover returned
            // above. If the opposite neighbour lies beyond the layer edge, no edge is made.
            IntVector2 otherOffset = Queries.tiles.getDeltaForDirection(Queries.tiles.getOppositeDirection(direction));
            CollisionNode oppositeNode = getNode(source.x + otherOffset.x, source.y + otherOffset.y);
            if (oppositeNode == null || (oppositeNode.type != CollisionNode.FREE && oppositeNode.type != CollisionNode.FRIENDLY && oppositeNode.type != CollisionNode.ENEMY))
                return;
        }

        //connections INTO half cover only come from free, friendly or enemy tiles
        if (target.type == CollisionNode.HALF_COVER) {
            if (source.type != CollisionNode.FREE && source.type != CollisionNode.FRIENDLY && source.type != CollisionNode.ENEMY)
                return;
            // We also check that there is space BEYOND the cover.
            int direction = Queries.tiles.getTileDirection(source.x, source.y, target.x, target.y);
            IntVector2 otherOffset = Queries.tiles.getDeltaForDirection(direction);
            // The node checked is one step past the target in the direction of travel; if it falls
            // outside the layer, no edge into the cover is made.
            CollisionNode aheadNode = getNode(target.x + otherOffset.x, target.y + otherOffset.y);
            if (aheadNode == null || (aheadNode.type != CollisionNode.FREE && aheadNode.type != CollisionNode.FRIENDLY && aheadNode.type != CollisionNode.ENEMY))
                return;
        }

        // The cast holds because the pool only creates ContextCostConnection objects. Each edge is
        // directed, so the reverse edge exists only if the call made for the target node accepts
        // it.
        ContextCostConnection connection = (ContextCostConnection) connectionsPool.obtain();
        connection.set(source, target);
        source.getConnections().add(connection);
    }

    /**
     * The half cover on a tile; this layer knows no covers, the map's layers look them up.
     */
    public Cover getCoverAt(int tileX, int tileY){
        return null;
    }

    /**
     * Returns the node at the given X, Y coordinates, or null if they lie outside the layer.
     */
    public CollisionNode getNode(int x, int y){
        if (x < 0 || y < 0 || x > width - 1 || y > height - 1)
            return null;
        return nodes.get((y * width) + x);
    }

    /**
     * Sets the type of every node from (x, y) to (x + width - 1, y + height - 1), then rebuilds
     * all connections once. The parameters shadow the fields, hence this.width as the row stride;
     * callers must keep the rectangle inside the layer.
     */
    public void fillRect(int x, int y, int width, int height, int type){

        for (int tX = x; tX < x + width; tX++){
            for(int tY = y; tY < y + height; tY++){
                CollisionNode node = nodes.get(tY * this.width + tX);
                node.type = type;
            }
        }

        this.rebuildConnections();
    }

    public void fill(int nodeType){
        fillRect(0, 0, width, height, nodeType);
    }

    public void setCollision(int x, int y, int type){
        // Changes only the type, and connections keep their old shape until rebuildConnections
        // runs. (x, y) must lie inside the layer because nothing is checked.
        CollisionNode node = nodes.get((y * width) + x);
        node.type = type;
    }

    public int getCollision(int x, int y){
        if (!withinBounds(x, y))
            return -1;
        CollisionNode node = nodes.get((y * width) + x);
        return node.type;
    }

    private boolean withinBounds(int x, int y){
        if (x < 0 || x > width - 1 || y < 0 || y > height - 1)
            return false;
        return true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
        Copies this CollisionLayer's values into the other one
     */
    public void copyTo(CollisionLayer other){
        if (other.getWidth() != this.width || other.getHeight() != this.height)
            throw new IllegalArgumentException("Both CollisionLayers must be equal in size.");

        for (int x = 0; x < width; x++){
            for (int y = 0; y < height; y++){
                // Only types are copied, through setCollision, so the other layer's connections
                // must be rebuilt before pathfinding runs on it.
                other.setCollision(x, y, this.getNode(x, y).type);
            }
        }
    }

    /**
     Copies this CollisionLayer's values into the other one, skipping nodes of the ignored type
     */
    public void copyTo(CollisionLayer other, int ignoreType){
        if (other.getWidth() != this.width || other.getHeight() != this.height)
            throw new IllegalArgumentException("Both CollisionLayers must be equal in size.");

        for (int x = 0; x < width; x++){
            for (int y = 0; y < height; y++){
                // Cells holding ignoreType keep whatever the other layer already had, so this
                // overlays this layer onto the other one.
                if (this.getNode(x, y).type != ignoreType)
                    other.setCollision(x, y, this.getNode(x, y).type);
            }
        }
    }

}
