/*
 * Lists the kinds of room module slot, each tied to a group name used in module and slot group
 * lists and to a functional flag. A type is recognised when its group name equals,
 * case-sensitively, the name of any given group or any given string; an empty list never matches.
 * serializeName exposes that same group name, and the generator output parser removes it from a
 * slot's group set to pick the slot's type.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.utils.Array;

public enum RoomModuleSlotType {

    /**
     * For several constants the group name differs from the enum name, e.g. Start uses StartRoom
     * and FloorDeco uses DecoFloor, so string lookups must use serializeName, not name().
     */
    None("NoFunction", true),
    Start("StartRoom", true),
    End("EndRoom", true),
    Door("Door", true),
    DoorVertical("DoorVertical", true),
    DoorHorizontal("DoorHorizontal", true),
    LightSource("LightSource", false),
    WallDeco("WallDeco", true),
    WallNorth("WallNorth", true),
    WallEast("WallEast", true),
    WallSouth("WallSouth", true),
    WallWest("WallWest", true),
    FloorDeco("DecoFloor", false),
    MapBoundary("MapBoundary", true),
    ExplorationEvent("ExplorationEvent", true);

    // the group name that matches a module group name
    private final String moduleGroupName;
    /**
     * False only for LightSource and FloorDeco.
     */
    private final boolean isFunctionalType;

    RoomModuleSlotType(String moduleGroupName, boolean isFunctionalType) {
        this.moduleGroupName = moduleGroupName;
        this.isFunctionalType = isFunctionalType;
    }

    public String serializeName() {
        return moduleGroupName;
    }

    public boolean isFunctionalType() {
        return isFunctionalType;
    }

    public boolean isAnyOfGroup(Array<RoomModuleGroup> groups) {
        if (moduleGroupName == null) {
            return false;
        }
        for (RoomModuleGroup group : groups) {
            if (group.name.equals(moduleGroupName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAnyOfGroupName(Array<String> groupNames) {
        if (moduleGroupName == null) {
            return false;
        }
        for (String groupName : groupNames) {
            if (groupName.equals(moduleGroupName)) {
                return true;
            }
        }
        return false;
    }

}
