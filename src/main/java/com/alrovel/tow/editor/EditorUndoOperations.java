/*
 * Binds the undo and redo menu items and image buttons to Editor.undoManager, finding each widget
 * by a CRC32 id. registerToWidgets must run after the widgets carrying these ids have been
 * created, since it looks them up at call time.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.tow.editor.widgets.menus.EditorMenuItem;

public class EditorUndoOperations {
    /**
     * Each id is the CRC32 of its own name, computed once when the class loads; widgets must be
     * registered under the same values to be found.
     */
    public static final CRC32 IDB_UNDO = CRC32.calculateString("IDB_UNDO");
    public static final CRC32 IDM_UNDO = CRC32.calculateString("IDM_UNDO");
    public static final CRC32 IDB_REDO = CRC32.calculateString("IDB_REDO");
    public static final CRC32 IDM_REDO = CRC32.calculateString("IDM_REDO");

    public static void registerToWidgets(Stage stage) {
        EditorMenuItem.findById(IDM_UNDO).onClick((cb) -> {
            Editor.undoManager.undo();
        });

        EditorMenuItem.findById(IDM_REDO).onClick((cb) -> {
            Editor.undoManager.redo();
        });

        EditorImageButton.findById(IDB_UNDO).onClick((cb) -> {
            Editor.undoManager.undo();
        });

        EditorImageButton.findById(IDB_REDO).onClick((cb)-> {
            Editor.undoManager.redo();
        });
    }
}
