/*
 * Decides, for one module slot, in which bake pass it may be tried and whether a target room
 * accepts it. Wall decoration slots are tried only in pass 1 and are refused when the tile one
 * step from the slot's origin, toward its wall group, is Blocked in the room's collision layer.
 * Every other slot type is tried in pass 0 and always accepted.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.utils.Array;
import com.alrovel.tow.level.Room;

public class RoomModuleBakeData {

    private final RoomModuleSlotData slotData;

    public RoomModuleBakeData(RoomModuleSlotData slotData) {
        this.slotData = slotData;
    }

    /**
     * Wall decorations are baked in iteration 1, all other slot types in iteration 0.
     */
    public boolean canTryBake(int iteration) {
        switch (slotData.type) {
            case WallDeco:
                return iteration == 1;
            default:
                return iteration == 0;
        }
    }

    /**
     * A WallDeco slot in none of the four wall groups falls through to true. The groups are
     * checked North, East, South, West, so the first match picks the offset.
     */
    public boolean canBake(Room target) {
        if (slotData.type != RoomModuleSlotType.WallDeco) {
            return true;
        } else {
            if (slotData.isInGroup(RoomModuleSlotType.WallNorth)) {
                return checkWallSlot(target, 0, 1);
            } else if (slotData.isInGroup(RoomModuleSlotType.WallEast)) {
                return checkWallSlot(target, 1, 0);
            } else if (slotData.isInGroup(RoomModuleSlotType.WallSouth)) {
                return checkWallSlot(target, 0, -1);
            } else if (slotData.isInGroup(RoomModuleSlotType.WallWest)) {
                return checkWallSlot(target, -1, 0);
            }
        }
        return true;
    }

    /**
     * For a WallEast slot at origin (4,7) the checked tile is (5,7); only Blocked refuses, and any
     * other collision type accepts.
     */
    private boolean checkWallSlot(Room target, int offsetX, int offsetY) {
        int x = slotData.bounds.orig.x + offsetX;
        int y = slotData.bounds.orig.y + offsetY;
        CollisionLayerData.Type collisionType = target.collisionLayer.findCollisionForXY(x, y);
        if (collisionType == CollisionLayerData.Type.Blocked) {
            return false;
        }
        return true;
    }

    public RoomModuleSlotType getSlotType() {
        return slotData.type;
    }

    public IntRectangle getBounds() {
        return slotData.bounds;
    }

    public Array<String> getSlotGroups() {
        return slotData.groups;
    }

}
