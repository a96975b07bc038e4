/*
 * Categories of module groups; isGeneric and isCumulative mark the two dungeon-type categories
 * that RoomModuleData.test counts as matches, while every other category has both false.
 */
package com.alrovel.pulp.game.scene;

public enum RoomModuleCategory {

    Undefined(false, false),

    GenericDungeonType(true, false),

    DungeonType(false, true),

    Function(false, false),

    Orientation(false, false),

    Exploration(false, false),

    /**
     * Exploration groups define event locations.
     */
    ExplorationGroup(false, false);

    final boolean isGeneric, isCumulative;

    private RoomModuleCategory(boolean isGeneric, boolean isCumulative) {
        this.isGeneric = isGeneric;
        this.isCumulative = isCumulative;
    }
}
