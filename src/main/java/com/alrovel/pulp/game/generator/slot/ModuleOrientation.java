/*
 * Pairs each wall module group name with a Slot.Direction and maps between the two either way.
 * rotate and mirror transform the Direction through Slot.Direction and map the result back, and
 * any lookup that finds no match yields Unknown.
 */
package com.alrovel.pulp.game.generator.slot;

import com.badlogic.gdx.graphics.g2d.PixmapTransform;
import com.alrovel.pulp.game.generator.slot.Slot.Direction;

public enum ModuleOrientation {
    North("WallNorth", Direction.North),
    East("WallEast", Direction.East),
    South("WallSouth", Direction.South),
    West("WallWest", Direction.West),
    Unknown(null, Direction.Unknown);

    private String moduleGroupName;
    private Direction direction;
    /**
     * Cached once, since values() builds a new array on every call and both get methods loop over
     * it.
     */
    private static final ModuleOrientation[] values = values();

    ModuleOrientation(String moduleGroupName, Direction direction) {
        this.moduleGroupName = moduleGroupName;
        this.direction = direction;
    }

    public String getModuleGroupName() {
        return moduleGroupName;
    }

    public Direction getDirection() {
        return direction;
    }

    public static ModuleOrientation get(Direction direction) {
        for (ModuleOrientation orientation : values) {
            if(orientation.direction == direction)
                return orientation;
        }

        return ModuleOrientation.Unknown;
    }

    public static ModuleOrientation get(String moduleGroupName) {
        for (ModuleOrientation orientation : values) {
            // The null check skips Unknown, so a null or unmatched name returns Unknown.
            if(orientation.moduleGroupName != null && orientation.moduleGroupName.equals(moduleGroupName))
                return orientation;
        }
        return ModuleOrientation.Unknown;
    }

    public static ModuleOrientation rotate(ModuleOrientation orientation, PixmapTransform.Rotate rotate) {
        // Example: North with Rotate._90 steps once through nextCC to East, which maps to the East
        // orientation.
        Direction newDirection = Slot.Direction.rotate(orientation.getDirection(), rotate);
        return get(newDirection);
    }

    public static ModuleOrientation mirror(ModuleOrientation orientation, PixmapTransform.Mirror mirror) {
        Direction newDirection = Slot.Direction.mirror(orientation.getDirection(), mirror);
        return get(newDirection);
    }
}
