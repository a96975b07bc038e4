package com.alrovel.pulp.game.scene.generator;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomModuleCategory;
import com.alrovel.pulp.game.scene.RoomModuleGroup;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.graphics.Graphics;

public interface ExplorationGenerator {
    void generate(ExplorationGeneratorOutput output, Array<RoomData> rooms, AdventureConfiguration adventureConfig);

    /**
     * Returns null when no ExplorationGroup has the given name or none of its modules is in the
     * environment; only the first match is used.
     */
    default String selectRandomEventLocation(String eventLocationGroupName, String eventEnvironmentGroupName, RandomNumbers random) {
        // Get the group
        RoomModuleGroup eventLocationGroup = null;
        for (RoomModuleGroup group : Graphics.assets.moduleGroups.groups) {
            if (group.category == RoomModuleCategory.ExplorationGroup && group.name.equals(eventLocationGroupName)) {
                eventLocationGroup = group;
                break;
            }
        }

        // No group found
        if (eventLocationGroup == null) return null;

        // Get the environment
        RoomModuleGroup eventEnvironmentGroup = (eventEnvironmentGroupName != null) ? Graphics.assets.moduleGroups.getGroup(eventEnvironmentGroupName) : null;

        // Filter out the group of all modules not in the correct environment
        Array<String> modules;

        // With no environment name, or no group of that name, the location group's own module
        // array is used directly, not a copy.
        if (eventEnvironmentGroup == null) {
            modules = eventLocationGroup.modules;
        } else {
            // Keeps only modules also listed in the environment group, in the location group's
            // order.
            modules = new Array<>();
            for (String module : eventLocationGroup.modules) {
                if (!eventEnvironmentGroup.modules.contains(module, false)) continue;
                modules.add(module);
            }
        }

        // Select a module at random from the group
        if (modules.size == 0) return null;
        final int index = random.nextInt(modules.size - 1);
        return modules.get(index);
    }
}
