package com.alrovel.pulp.gameplay.map.layer.pathfinding;

import com.badlogic.gdx.ai.pfa.Heuristic;

/**
 * Estimates the cost between two tiles as their Manhattan distance on the tile grid.
 */
public class TiledManhattanDistance implements Heuristic<CollisionNode> {

    @Override
    public float estimate(CollisionNode node, CollisionNode endNode) {
        return Math.abs(endNode.x - node.x) + Math.abs(endNode.y - node.y);
    }

}
