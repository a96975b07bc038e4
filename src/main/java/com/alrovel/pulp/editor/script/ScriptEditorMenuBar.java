/*
 * Builds the script editor's File menu, whose New, Open, Save, Save As and Exit items route
 * through ScriptEditor.ui and the same file dialogs as the toolbar. It also has a method that
 * rebuilds a recent-files submenu from the behaviour-tree editor's configuration list. Picks from
 * that submenu are opened through the behaviour-tree editor's helper rather than through this
 * editor.
 */
package com.alrovel.pulp.editor.script;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.pulp.editor.EditorMenuBar;
import com.alrovel.pulp.editor.btree.BTreeEditor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.EditorFileOperations;

class ScriptEditorMenuBar extends EditorMenuBar {

    /**
     * Submenu whose items refreshFileOpenRecentItems clears and rebuilds on each call.
     */
    private PopupMenu fileOpenRecentList;

    protected void setup () {
        addMenu(createFileMenu());
    }

    private Menu createFileMenu() {
        Menu fileMenu = new Menu("File");

        this.addItem(fileMenu, "New", () -> {
            ScriptEditor.ui.newEmptyScript();
        });

        this.addItem(fileMenu, "Open...", () -> {
            EditorFileOperations.showOpenFileDialog(ScriptEditor.ui.getStage(),
                    "../../../assets/scripts/gameplay/", new String[]{"pscript"}, false, file -> {
                        ScriptEditor.ui.openFile(file);
                    });
        });

        // Unlike the toolbar's save button, Ctrl is not checked here: the dialog appears only for
        // a tab with no file yet.
        this.addItem(fileMenu, "Save", () -> {
            if (ScriptEditor.ui.getCurrentTab().getFileHandle() == null) {
                EditorFileOperations.showSaveFileDialog(ScriptEditor.ui.getStage(),
                        "../../../assets/scripts/gameplay/", "script.pscript",
                        new String[]{"pscript"}, file -> {
                            ScriptEditor.ui.saveCurrentTabAs(file);
                        });
            }
            else {
                ScriptEditor.ui.saveCurrentTab();
            }
        });

        this.addItem(fileMenu, "Save As...", () -> {
            EditorFileOperations.showSaveFileDialog(ScriptEditor.ui.getStage(),
                    "../../../assets/scripts/gameplay/", "script.pscript",
                    new String[]{"pscript"}, file -> {
                        ScriptEditor.ui.saveCurrentTabAs(file);
                    });
        });

        fileMenu.addSeparator();

        this.addItem(fileMenu, "Exit", () -> {
            // Exit hides the window looked up by its id and does nothing to the open tabs here.
            Graphics.windows.hide(Graphics.windows.getIdForWindow("scriptEditor"));
        });

        return fileMenu;
    }

    /**
     * Rebuilds the submenu from scratch, so repeated calls never stack duplicate items. Paths that
     * no longer exist, or that are now folders, are skipped but stay in the configured list.
     */
    public void refreshFileOpenRecentItems() {
        fileOpenRecentList.clearChildren();
        for (String recentPath : BTreeEditor.configuration.recentBehaviourFiles) {
            FileHandle file = new FileHandle(recentPath);

            // Verify that the file still exists
            if (file.exists() && !file.isDirectory()) {
                MenuItem fileOpenRecentSubItem = new MenuItem(recentPath);
                fileOpenRecentList.addItem(fileOpenRecentSubItem);
                fileOpenRecentSubItem.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        try {
                            // Reads the path back from the item's own label, which was set to the
                            // recent path above.
                            FileHandle file = new FileHandle(fileOpenRecentSubItem.getText().toString());
                            BTreeEditor.bTreeEditorHelper.openFile(file);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // The separator depends on the stored list's size, not on how many items passed the
        // existence check, so it shows even when every path was skipped.
        if (BTreeEditor.configuration.recentBehaviourFiles.size > 0)
            fileOpenRecentList.addSeparator();

        MenuItem clearRecentListItem = new MenuItem("Clear List");
        fileOpenRecentList.addItem(clearRecentListItem);
        clearRecentListItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Empties the stored list and rebuilds, leaving only the Clear List item.
                BTreeEditor.configuration.recentBehaviourFiles.clear();
                refreshFileOpenRecentItems();
            }
        });
    }
}
