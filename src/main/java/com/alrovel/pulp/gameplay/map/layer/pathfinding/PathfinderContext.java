package com.alrovel.pulp.gameplay.map.layer.pathfinding;

/**
 * Plain public fields with Java defaults: 0, false and 0. currentDirection is not -1 until it is
 * set.
 */
public class PathfinderContext {

    public int currentEntityType;

    // If the unit can "step" over cover
    public boolean canCoverJump;

    // The direction to keep while covering.
    // This can be -1 if the unit isn't covering
    public int currentDirection;

}
