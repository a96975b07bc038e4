/*
 * Checks that writing RoomModuleGroups saves an immutable group's placeholder module list while
 * leaving the in-memory expanded list as it was.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class RoomModuleGroupsTest {

    @TempDir
    File temp;

    /** An immutable group is saved with its placeholders, and keeps its expanded modules for later lookups. */
    @Test
    void savingAnImmutableGroupKeepsItsExpandedModules() {
        RoomModuleGroup group = new RoomModuleGroup();
        group.name = "cover";
        group.immutable = true;
        group.modules = new Array<>(new String[] { "+combatCover" });
        // onJsonRead runs while the list still holds the placeholder, which is what the written
        // file must contain afterwards.
        group.onJsonRead();
        group.modules = new Array<>(new String[] { "combat/coverA", "combat/coverB" });   // as expanded on reading
        RoomModuleGroups groups = new RoomModuleGroups();
        groups.groups = new Array<>(new RoomModuleGroup[] { group });

        FileHandle file = new FileHandle(new File(temp, "moduleGroups.json"));
        RoomModuleGroups.writeJson(file, groups);

        assertTrue(file.readString().contains("+combatCover"));
        assertFalse(file.readString().contains("combat/coverA"));
        // After writing, the group again holds the expanded list, so saving leaves no placeholders
        // in memory.
        assertEquals(new Array<>(new String[] { "combat/coverA", "combat/coverB" }), group.modules);
    }
}
