/*
 * Builds the event editor's menu bar, whose items delegate to the editor's shared ui, helper and
 * configuration objects. File actions create, open, save and save-as event JSON files, using
 * dialogs that start in a relative events folder. An Open Recent submenu is rebuilt from the
 * configured recent-file list each time refreshFileOpenRecentItems is called, including after the
 * list is cleared. View actions toggle the party window, preview the current event tree and reset
 * the tree to its zero point. The constructor attaches only the File and View menus.
 */
package com.alrovel.pulp.editor.event.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.pulp.editor.event.EventEditor;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.EditorFileOperations;

public class MainMenuBar extends MenuBar {

    /**
     * Submenu shown under Open Recent; it must exist before refreshFileOpenRecentItems runs, which
     * createFileMenu ensures by creating it just before the first refresh.
     */
    private PopupMenu fileOpenRecentList;

    public MainMenuBar() {
        super();

        Menu fileMenu = createFileMenu();
        addMenu(fileMenu);

        Menu viewMenu = createViewMenu();
        addMenu(viewMenu);
    }

    private Menu createFileMenu() {
        Menu fileMenu = new Menu("File");

        MenuItem newItem = new MenuItem("New");
        fileMenu.addItem(newItem);
        newItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                EventEditor.helper.newEmptyFile();
            }
        });

        MenuItem fileOpenItem = new MenuItem("Open");
        fileOpenItem.setShortcut(Input.Keys.CONTROL_LEFT, Input.Keys.O);
        fileOpenItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The start folder is relative to the working directory and only json files are
                // offered; the chosen file is passed straight to the helper to open.
                EditorFileOperations.showOpenFileDialog(EventEditor.ui.stage,
                        "../../../assets/config/events/", new String[] {"json"}, false,
                        file -> EventEditor.helper.openFile(file));
            }
        });
        fileMenu.addItem(fileOpenItem);

        MenuItem fileOpenRecentItem = new MenuItem("Open Recent");
        fileMenu.addItem(fileOpenRecentItem);
        fileOpenRecentList = new PopupMenu();
        refreshFileOpenRecentItems();
        fileOpenRecentItem.setSubMenu(fileOpenRecentList);

        MenuItem fileSaveItem = new MenuItem("Save");
        fileSaveItem.setShortcut(Input.Keys.CONTROL_LEFT, Input.Keys.S);
        fileSaveItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // When saveFile reports false, the save-as dialog with the default name node.json
                // takes over, so Save and Save as share the same saveAsFile path.
                if(!EventEditor.helper.saveFile()) {
                    EditorFileOperations.showSaveFileDialog(EventEditor.ui.stage,
                            "../../../assets/config/events/",
                            "node.json", new String[] {"json"},
                            file -> EventEditor.helper.saveAsFile(file));
                }
            }
        });
        fileMenu.addItem(fileSaveItem);

        MenuItem fileSaveAsItem = new MenuItem("Save as ...");
        fileSaveAsItem.setShortcut(Input.Keys.CONTROL_LEFT, Input.Keys.SHIFT_LEFT, Input.Keys.S);
        fileSaveAsItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                EditorFileOperations.showSaveFileDialog(EventEditor.ui.stage,
                        "../../../assets/config/events/",
                        "node.json", new String[] {"json"},
                        file -> EventEditor.helper.saveAsFile(file));
            }
        });
        fileMenu.addItem(fileSaveAsItem);

        fileMenu.addSeparator();

        MenuItem exitItem = new MenuItem("Exit");
        fileMenu.addItem(exitItem);
        exitItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Hides the editor window rather than ending the application; the window id is
                // looked up by its registered name on each click.
                Graphics.windows.hide(Graphics.windows.getIdForWindow("eventTreeEditor"));
            }
        });

        return fileMenu;
    }

    public void refreshFileOpenRecentItems() {
        // Clears first so repeated refreshes rebuild the list instead of appending duplicates of
        // every entry.
        fileOpenRecentList.clearChildren();
        for(String recentPath : EventEditor.configuration.recentEventTreeFiles) {
            final FileHandle file = new FileHandle(recentPath);
            // Paths whose file is gone or is a directory get no item, but they stay in the
            // configured list.
            if(file.exists() && !file.isDirectory()) {
                final MenuItem fileOpenRecentSubItem = new MenuItem(recentPath);
                fileOpenRecentList.addItem(fileOpenRecentSubItem);
                fileOpenRecentSubItem.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        try {
                            // Reads the path back from the item's label, which was set to the path
                            // string above; any exception while opening is printed and does not
                            // leave the handler.
                            FileHandle file = new FileHandle(fileOpenRecentSubItem.getText().toString());
                            EventEditor.helper.openFile(file);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // The separator depends on the configured list's size, not on how many items passed the
        // existence check, so e.g. two stale paths still give a separator above Clear List.
        if(EventEditor.configuration.recentEventTreeFiles.size > 0)
            fileOpenRecentList.addSeparator();
        MenuItem clearRecentListItem = new MenuItem("Clear List");
        fileOpenRecentList.addItem(clearRecentListItem);
        clearRecentListItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Empties the configured list and rebuilds, after which the submenu holds only the
                // Clear List item.
                EventEditor.configuration.recentEventTreeFiles.clear();
                refreshFileOpenRecentItems();
            }
        });
    }

    /**
     * Builds an Edit menu with Copy, Cut, Paste and Delete items whose shortcuts are given as
     * display strings rather than key codes.
     */
    private Menu createEditMenu() {
        Menu editMenu = new Menu("Edit");

        MenuItem copyItem = new MenuItem("Copy");
        editMenu.addItem(copyItem);
        copyItem.setShortcut("Ctrl + C");
        copyItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {

            }
        });

        MenuItem cutItem = new MenuItem("Cut");
        editMenu.addItem(cutItem);
        cutItem.setShortcut("Ctrl + X");
        cutItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        MenuItem pasteItem = new MenuItem("Paste");
        editMenu.addItem(pasteItem);
        pasteItem.setShortcut("Ctrl + V");
        pasteItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        MenuItem deleteItem = new MenuItem("Delete");
        editMenu.addItem(deleteItem);
        deleteItem.setShortcut("D");
        deleteItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        return editMenu;
    }

    private Menu createViewMenu() {
        Menu viewMenu = new Menu("View");

        MenuItem showParty = new MenuItem("Show/Hide Party Window");
        viewMenu.addItem(showParty);
        showParty.setShortcut(Input.Keys.P);
        showParty.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                EventEditor.ui.showPartyWindow();
            }
        });

        MenuItem debugRun = new MenuItem("Debug Run EventTree");
        viewMenu.addItem(debugRun);
        debugRun.setShortcut(Input.Keys.ENTER);
        debugRun.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Previews whatever tree the helper currently holds, as returned at click time.
                EventEditor.ui.showEventTreePreview(EventEditor.helper.getCurrentEventTree());
            }
        });

        MenuItem resetTree = new MenuItem("Reset tree to zero point");
        viewMenu.addItem(resetTree);
        resetTree.setShortcut(Input.Keys.R);
        resetTree.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                EventEditor.helper.resetTreeToZero();
            }
        });

        return viewMenu;
    }

    /**
     * Builds a Help menu with one item labelled with the F1 shortcut.
     */
    private Menu createHelpMenu() {
        Menu helpMenu = new Menu("Help");

        MenuItem helpItem = new MenuItem("Help ...");
        helpMenu.addItem(helpItem);
        helpItem.setShortcut("F1");

        return helpMenu;
    }

    /**
     * Reads the id of the active language from the game's shared i18n object.
     */
    private String getCurrentLanguage() {
        return PulpHero.i18n.getCurrentLanguage().id;
    }

    /**
     * Switches the game's language by id through the same shared i18n object.
     */
    private void changeLanguage(String id) {
        PulpHero.i18n.changeLanguage(id);
    }
}
