/*
 * A directed edge between two collision nodes whose cost is computed on every getCost call from
 * pathfinder state held in Queries.tiles, so one graph serves different units without rebuilding.
 * The last computed cost is kept and can be read through getCachedCost.
 */
package com.alrovel.pulp.gameplay.map.layer.pathfinding;

import com.badlogic.gdx.ai.pfa.DefaultConnection;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ContextCostConnection extends DefaultConnection<CollisionNode> {

    public static final float BEST_COST = 1f;
    public static final float DIAGONAL_COST = 1.25f;
    public static final float OK_COST = 2f;
    public static final float ILLEGAL_COST = 99f;
    public static final float IMPOSSIBLE_COST = 9999f;

    private float cachedCost = BEST_COST;

    /**
     * Creates a connection without nodes; use {@link #set} to assign them.
     */
    public ContextCostConnection() {
        super(null, null);
    }

    public void set(CollisionNode fromNode, CollisionNode toNode){
        this.fromNode = fromNode;
        this.toNode = toNode;
    }

    /**
        The context for the pathfinding is contained in the Queries.tiles!
        We use it to determine the cost for a specific Connection.
     */
    @Override
    public float getCost() {

        int currentEntityType = Queries.tiles.getPathfinderCurrentType();
        int keepDirection = Queries.tiles.getPathfinderCurrentDirection();
        boolean canCoverJump = Queries.tiles.getPathfinderCanCoverJump();

        float cost = BEST_COST;

        // Diagonal means both coordinates differ, as in (2, 2) to (3, 3); between two plain nodes
        // such an edge costs 1.25 instead of 1.
        boolean diagonal = fromNode.x != toNode.x && fromNode.y != toNode.y;

        // Half cover is checked before enemy or friendly ends. Without cover jumping the edge
        // costs 9999 at once, and the cached cost is updated before returning.
        if (fromNode.type == CollisionNode.HALF_COVER || toNode.type == CollisionNode.HALF_COVER){
            if (!canCoverJump){
                 return cachedCost = IMPOSSIBLE_COST;
            }
            else {
               cost = OK_COST;
            }
            // Leaving half cover while keeping a direction is only allowed in that same direction
            if (fromNode.type == CollisionNode.HALF_COVER && keepDirection != -1){
                int newDirection = Queries.tiles.getTileDirection(fromNode.x, fromNode.y, toNode.x, toNode.y);
                if (newDirection != keepDirection){
                    cost = IMPOSSIBLE_COST;
                }
            }

        }
        else if (fromNode.type == CollisionNode.ENEMY || toNode.type == CollisionNode.ENEMY){
            // Example: when the current type is FREE, an edge touching an enemy costs 99; any
            // other current type pays 1.
            cost = currentEntityType == CollisionNode.FREE ? ILLEGAL_COST : BEST_COST;
        }
        else if (fromNode.type == CollisionNode.FRIENDLY || toNode.type == CollisionNode.FRIENDLY){
            // When the current type is FREE, a friendly node costs the same as a plain one (1, or
            // 1.25 diagonally); any other current type gets 9999.
            if (diagonal)
                 cost = currentEntityType == CollisionNode.FREE ? DIAGONAL_COST : IMPOSSIBLE_COST;
            else
                 cost = currentEntityType == CollisionNode.FREE ? BEST_COST : IMPOSSIBLE_COST;
        }
        else {
            if (diagonal)
                cost = DIAGONAL_COST;
        }

        cachedCost = cost;

        return cost;
    }

    public float getCachedCost(){
        return cachedCost;
    }

    public void reset(){
        // -1 is below every cost getCost can produce, so it shows that no cost has been computed
        // since the reset.
        cachedCost = -1f;
    }

}
