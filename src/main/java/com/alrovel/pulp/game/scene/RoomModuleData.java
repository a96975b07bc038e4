/*
 * Holds one room module's editable name and bounds plus the groups it was added to, and decides
 * through test whether the module fits a slot described by a list of group names. RoomModuleGroups
 * fills the group list through addToGroup after loading. test then compares those groups with the
 * slot's names on wall sides, dungeon types and the remaining groups.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.pulp.graphics.Graphics;

@JsonSerializable()
@ObjectPropertyDialog(name = "Room Data")
public class RoomModuleData {

    @JsonSerialize
    @ObjectProperty(label = "Name", sortIndex = 1)
    public String roomName;

    @JsonSerialize(name = "bounds")
    @ObjectProperty(label = "Bounds", asIntSpinner = @ObjectProperty.IntSpinner, sortIndex = 2)
    public IntRectangle bounds;
    /**
     * Filled only through addToGroup.
     */
    private final Array<RoomModuleGroup> groups;

    // temp private properties
    private final Array<String> tmpSlotGroupNames;

    public RoomModuleData() {
        bounds = new IntRectangle();
        groups = new Array<>();
        tmpSlotGroupNames = new Array<>();
    }

    /**
     * The four wall checks must all agree before anything else runs. The slot's names are copied
     * into a scratch list, and each dungeon-category group of this module found there is counted
     * and struck from the copy: module group Crypt (GenericDungeonType) with slot names [Crypt,
     * Door] leaves [Door]. With no dungeon match the module is refused. Each leftover slot name
     * must then be a wall name, a dungeon group or one of this module's groups. Each module group
     * must be a functional slot-type name, a dungeon group or a leftover slot name.
     */
    public boolean test(Array<String> slotGroupNames) {
        if (testEqual(RoomModuleSlotType.WallNorth, slotGroupNames) &&
            testEqual(RoomModuleSlotType.WallEast, slotGroupNames) &&
            testEqual(RoomModuleSlotType.WallSouth, slotGroupNames) &&
            testEqual(RoomModuleSlotType.WallWest, slotGroupNames))
        {
            tmpSlotGroupNames.clear();
            tmpSlotGroupNames.addAll(slotGroupNames);
            int numGenericDungeonMatches = 0;
            int numDungeonMatches = 0;
            // outer loop:  all RoomModuleGroups
            // inner loop:  all slot group names
            // cumulative number of checks: n * m
            for (RoomModuleGroup group : groups) {
                RoomModuleCategory category = group.category;
                if (category.isGeneric || category.isCumulative) {
                    boolean match = tmpSlotGroupNames.contains(group.name, false);
                    if (match) {
                        if (category.isGeneric) {
                            numGenericDungeonMatches++;
                        } else {
                            numDungeonMatches++;
                        }
                        tmpSlotGroupNames.removeValue(group.name, false);
                    }
                }
            }
            if (numGenericDungeonMatches + numDungeonMatches == 0) {
                return false;
            }
            for (String g : tmpSlotGroupNames) {
                if (!excludeGroupNames.contains(g, false) && !isAnyDungeonGroup(g) && !isInGroup(g)) {
                    return false;
                }
            }
            for (RoomModuleGroup g : groups) {
                if (!excludeSlotTypeNames.contains(g.name, false) && !isAnyDungeonGroup(g) &&
                    !tmpSlotGroupNames.contains(g.name, false))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when the module's groups and the slot's names give the same answer for this wall type,
     * whether both yes or both no.
     */
    private boolean testEqual(RoomModuleSlotType type, Array<String> groupNames) {
        boolean b1 = type.isAnyOfGroup(groups);
        boolean b2 = type.isAnyOfGroupName(groupNames);
        return b1 == b2;
    }

    void addToGroup(RoomModuleGroup group) {
        groups.add(group);
    }

    public boolean isInGroup(String groupName) {
        for (RoomModuleGroup group : groups) {
            if (group.name.equals(groupName)) {
                return true;
            }
        }
        return false;
    }

    private boolean isAnyDungeonGroup(RoomModuleGroup group) {
        return group.category.isGeneric || group.category.isCumulative;
    }

    private boolean isAnyDungeonGroup(String groupName) {
        RoomModuleGroup group = Graphics.assets.moduleGroups.getGroup(groupName);
        if (group == null) {
            return false;
        }
        return isAnyDungeonGroup(group);
    }

    /**
     * Wall slot names may remain among the slot's names without the module belonging to them.
     */
    private static final Array<String> excludeGroupNames = new Array<>(new String[]{
        RoomModuleSlotType.WallNorth.serializeName(),
        RoomModuleSlotType.WallEast.serializeName(),
        RoomModuleSlotType.WallSouth.serializeName(),
        RoomModuleSlotType.WallWest.serializeName()
    });

    /**
     * Serialized names of every functional slot type; a module may belong to these groups without
     * the slot naming them.
     */
    private static final Array<String> excludeSlotTypeNames = new Array<>();

    static {
        for (RoomModuleSlotType type : RoomModuleSlotType.values()) {
            if (type.isFunctionalType()) {
                excludeSlotTypeNames.add(type.serializeName());
            }
        }
    }

}
