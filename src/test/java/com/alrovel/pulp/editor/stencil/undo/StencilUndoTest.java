package com.alrovel.pulp.editor.stencil.undo;

import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.editor.stencil.StencilCanvas;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotGroup;
import com.alrovel.pulp.game.generator.slot.SlotManager;
import com.alrovel.tow.editor.undo.GroupUndoAction;
import com.alrovel.tow.editor.undo.UndoManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.utils.GdxNativesLoader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.alrovel.pulp.gameplay.Headless.answerDefaults;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The editors' undo manager undoing and redoing slot edits on a new room stencil, with the actions
 * built and applied the way the stencil editor's slot mode and helper do.
 */
class StencilUndoTest {

    private static GL20 gl;
    private static Graphics graphics;

    @BeforeAll
    static void setup() {
        GdxNativesLoader.load();
        ClassCache.setup(PulpHero.class);
        gl = Gdx.gl20;
        graphics = Gdx.graphics;
        // No window in a test: a GL and graphics that do nothing let the canvas create its two
        // textures.
        Gdx.gl = Gdx.gl20 = answerDefaults(GL20.class, 0, 0);
        Gdx.graphics = answerDefaults(Graphics.class, 0, 0);
    }

    @AfterAll
    static void restore() {
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = graphics;
        StencilEditor.currentStencil = null;
        StencilEditor.undoManager = null;
    }

    @Test
    void slotAddAndGroupChangeUndoAndRedo() {
        StencilEditor.currentStencil = new StencilCanvas(Stencil.StencilType.RoomStencil);
        StencilEditor.undoManager = new UndoManager();
        SlotManager slots = StencilEditor.currentStencil.getSlotManager();

        // a new room stencil gets the default groups, "Door Connector" first
        SlotGroup door = StencilEditor.currentStencil.getSlotGroupManager().getSlotGroupByIndex(0);
        assertEquals("Door Connector", door.name);
        SlotGroup spawn = StencilEditor.currentStencil.getSlotGroupManager().getSlotGroupByIndex(3);
        assertEquals("Spawn", spawn.name);

        // add a slot to the door group, as SlotsAddMode does on release
        Slot slot = new Slot(new IntRectangle(10, 12, 2, 1), door);
        SlotAddAction add = new SlotAddAction(door.groupIndex, slot);
        add.redo();
        StencilEditor.undoManager.pushAction(add);
        assertEquals(1, slots.getSlots(door.groupIndex).size);

        // move it to the spawn group, as the helper's setSelectionToGroup does
        GroupUndoAction change = new GroupUndoAction();
        change.addUndoAction(new ChangeSlotGroupAction(slot, spawn.groupIndex));
        change.redo();
        StencilEditor.undoManager.pushAction(change);
        assertEquals(0, slots.getSlots(door.groupIndex).size);
        assertSame(slot, slots.getSlots(spawn.groupIndex).first());
        assertSame(spawn, slot.slotGroup);

        StencilEditor.undoManager.undo();
        assertEquals(door.groupIndex, slot.groupIndex);
        assertSame(door, slot.slotGroup);
        assertEquals(0, slots.getSlots(spawn.groupIndex).size);
        assertSame(slot, slots.getSlots(door.groupIndex).first());

        StencilEditor.undoManager.undo();
        assertEquals(0, slots.getSlots(door.groupIndex).size);
        assertFalse(StencilEditor.undoManager.canUndo());

        StencilEditor.undoManager.redo();
        StencilEditor.undoManager.redo();
        assertSame(slot, slots.getSlots(spawn.groupIndex).first());
        assertEquals(spawn.groupIndex, slot.groupIndex);
        assertFalse(StencilEditor.undoManager.canRedo());

        // a new edit after an undo drops the redo history
        StencilEditor.undoManager.undo();
        Slot second = new Slot(new IntRectangle(0, 0, 1, 1), door);
        SlotAddAction addSecond = new SlotAddAction(door.groupIndex, second);
        addSecond.redo();
        StencilEditor.undoManager.pushAction(addSecond);
        assertFalse(StencilEditor.undoManager.canRedo());
        assertEquals(2, slots.getSlots(door.groupIndex).size);
    }

    @Test
    void groupOfDependentChangesUndoesLastFirst() {
        StencilEditor.currentStencil = new StencilCanvas(Stencil.StencilType.RoomStencil);
        SlotManager slots = StencilEditor.currentStencil.getSlotManager();
        SlotGroup door = StencilEditor.currentStencil.getSlotGroupManager().getSlotGroupByIndex(0);
        Slot slot = new Slot(new IntRectangle(4, 4, 1, 1), door);
        new SlotAddAction(door.groupIndex, slot).redo();

        // the slot goes to group 3, then on to group 1, both in one group action
        GroupUndoAction change = new GroupUndoAction();
        ChangeSlotGroupAction toSpawn = new ChangeSlotGroupAction(slot, 3);
        toSpawn.redo();
        change.addUndoAction(toSpawn);
        ChangeSlotGroupAction toOther = new ChangeSlotGroupAction(slot, 1);
        toOther.redo();
        change.addUndoAction(toOther);

        change.undo();
        assertEquals(door.groupIndex, slot.groupIndex);
        assertSame(slot, slots.getSlots(door.groupIndex).first());
        change.redo();
        assertEquals(1, slot.groupIndex);
        assertEquals(0, slots.getSlots(3).size);
    }
}
