/*
 * Builds the stencil editor's menu bar with File, Edit and Help menus. File and Edit items call
 * StencilEditor.helper for saving, undo and redo, with keyboard shortcuts set on the
 * EditorMenuItem entries. Exit hides the window registered as "stencilEditor". Edit also holds a
 * Tools submenu built from the StencilEditorModes constants. Help opens a fixed text dialog that
 * lists the editor's keys.
 */
package com.alrovel.pulp.editor.stencil.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.util.dialog.Dialogs;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.editor.stencil.modes.StencilEditorModes;
import com.alrovel.tow.editor.EditorShortcut;
import com.alrovel.tow.editor.EditorUndoOperations;
import com.alrovel.tow.editor.widgets.menus.EditorMenuItem;

public class StencilEditorMenuBar extends MenuBar
{
    public StencilEditorMenuBar()
    {
        // Same as on the toolbar: the menu table is made touchable and every touch-down on it is
        // stopped, so presses on the bar do not reach the editor below.
        getTable().setTouchable(Touchable.enabled);
        getTable().addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                event.stop();
                return true;
            }
        });

        Menu fileMenu = createFileMenu();
        addMenu(fileMenu);

        Menu editMenu = createEditMenu();
        addMenu(editMenu);

        Menu helpMenu = createHelpMenu();
        addMenu(helpMenu);
    }

    private Menu createFileMenu()
    {
        Menu fileMenu = new Menu("File");

        EditorMenuItem fileSaveItem = new EditorMenuItem(CRC32.Zero, "Save","Save Stencil");
        fileSaveItem.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event,float x, float y)
            {
                // Clicking Save while holding left Shift opens the save dialog, the same as Save
                // As; otherwise it saves at once.
                if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT))
                {
                    StencilEditor.helper.showSaveFileDialog();
                }
                else
                {
                    StencilEditor.helper.saveStencil();
                }
            }
        });
        // Registered as S with the Command modifier; Save As uses the same key with Shift added.
        fileSaveItem.setShortcut(Input.Keys.S, EditorShortcut.Modifier.Command);
        fileMenu.addItem(fileSaveItem);

        EditorMenuItem fileSaveAsItem = new EditorMenuItem(CRC32.Zero, "Save As ...","Save Stencil As");
        fileSaveAsItem.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event,float x, float y)
            {
                StencilEditor.helper.showSaveFileDialog();
            }
        });
        fileSaveAsItem.setShortcut(Input.Keys.S, EditorShortcut.Modifier.Command, EditorShortcut.Modifier.Shift);
        fileMenu.addItem(fileSaveAsItem);

        MenuItem exitItem = new MenuItem("Exit");
        fileMenu.addItem(exitItem);
        exitItem.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event,float x, float y) {
                // Hides the window instead of closing it, looking up its id by the name
                // "stencilEditor".
                Graphics.windows.hide(Graphics.windows.getIdForWindow("stencilEditor"));
            }
        });

        return fileMenu;
    }

    private Menu createEditMenu()
    {
        Menu editMenu = new Menu("Edit");
        // Undo and redo pass the shared EditorUndoOperations ids where the other items pass
        // CRC32.Zero.
        EditorMenuItem undoAction = new EditorMenuItem(EditorUndoOperations.IDM_UNDO, "Undo", "Undo last action");
        undoAction.setShortcut(Input.Keys.Z, EditorShortcut.Modifier.Command);
        undoAction.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y)
            {
                StencilEditor.helper.undo();
            }
        });
        EditorMenuItem redoAction = new EditorMenuItem(EditorUndoOperations.IDM_REDO, "Redo", "Redo last action");
        // Redo is bound to Y with Command, not to Shift with Z.
        redoAction.setShortcut(Input.Keys.Y, EditorShortcut.Modifier.Command);
        redoAction.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y)
            {
                StencilEditor.helper.redo();
            }
        });
        editMenu.addItem(undoAction);
        editMenu.addItem(redoAction);
        editMenu.addSeparator();

        MenuItem editLayerModesItem = new MenuItem("Tools");
        editMenu.addItem(editLayerModesItem);

        PopupMenu editModesMenu = new PopupMenu();
        editLayerModesItem.setSubMenu(editModesMenu);
        // Each StencilEditorModes constant gets an item whose caption is its constant name, so
        // adding a constant adds a menu entry.
        for (final StencilEditorModes editMode : StencilEditorModes.values())
        {
            String caption = editMode.name();
            if (caption != null)
            {
                EditorMenuItem editModeItem = new EditorMenuItem(CRC32.Zero, caption, caption);
                editModeItem.addListener(new ClickListener() {
                    @Override
                    public void clicked (InputEvent event, float x, float y) {
                        // Calls switchTo directly; unlike the toolbar's accept, this path does not
                        // update the checked tool buttons.
                        StencilEditorModes.switchTo(editMode);
                    }
                });
                editModesMenu.addItem(editModeItem);
            }
        }

        return editMenu;
    }

    private Menu createHelpMenu()
    {
        Menu helpMenu = new Menu("Help");
        MenuItem helpItem = new MenuItem("Help");
        helpMenu.addItem(helpItem);
        helpItem.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                showHelpMenu();
            }
        });
        return helpMenu;
    }

    public void showHelpMenu()
    {
        // The dialog opens on the stage of the menu table, so the bar must already be on a stage.
        // The text only describes keys; nothing in this class binds them.
        Dialogs.showOKDialog(getTable().getStage(), "Stencil Editor Help", "\n\n" +
                "1: Pencil Tool\n" +
                "2: Eraser Tool\n" +
                "3: Slot tool\n" +
                "\n" +
                "CTRL+Click on Slot Group: Select all from that Slot Group\n" +
                "Shift+Click on Slot Group: Change current selection to this Slot Group\n" +
                "\n" +
                "E: Delete Slot(s)\n" +
                "\n" +
                "WASD or Arrows: Assign direction to slot\n" +
                "N: Set slot direction to unassigned\n" +
                "\n" +
                "8: Open Color \n" +
                "9: Void Color \n" +
                "0: Blocked Color \n");
    }
}
