/*
 * Extends the indexed A* finder to expose each node's accumulated path cost and, before every node
 * expansion, publishes the direction of the step that led to that node through Queries.tiles.
 */
package com.badlogic.gdx.ai.pfa.indexed;

import com.badlogic.gdx.ai.pfa.Heuristic;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ImprovedIndexedPathFinder<N extends CollisionNode> extends IndexedAStarPathFinder<N> {
    public ImprovedIndexedPathFinder (IndexedGraph<N> graph) {
        super(graph);
    }

    public ImprovedIndexedPathFinder (IndexedGraph<N> graph, boolean calculateMetrics) {
        super(graph, calculateMetrics);
    }

    /**
     * Reads the costSoFar that the A* search stored in this node's record.
     */
    public float getCost(N node){
        return getNodeRecord(node).costSoFar;
    }

    @Override
    protected void visitChildren (N endNode, Heuristic<N> heuristic) {
        // The start node has no incoming connection, so no direction is set for it and
        // Queries.tiles keeps whatever direction it held before.
        if(current.connection != null) {
            int currentDirection = Queries.tiles.getTileDirection(current.connection.getFromNode().x, current.connection.getFromNode().y, current.connection.getToNode().x, current.connection.getToNode().y);
            Queries.tiles.setPathfinderCurrentDirection(currentDirection);
        }
        super.visitChildren(endNode, heuristic);
    }

}
