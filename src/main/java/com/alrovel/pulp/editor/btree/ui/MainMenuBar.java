/*
 * Builds the editor's menu bar with File, Edit and Help menus. Their items pass clicks on to the
 * shared helper and UI in BTreeEditor. File covers new, open, save and save-as through dialogs
 * that start in ./prototype/ai/. It also has an Open Recent submenu built from the configuration's
 * recent-file list, and Exit, which hides the editor window. Edit offers copy, cut, paste, delete
 * and moving a node left or right, and Help opens the help view.
 */
package com.alrovel.pulp.editor.btree.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.pulp.editor.btree.BTreeEditor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.EditorFileOperations;

public class MainMenuBar extends MenuBar
{
    /**
     * Kept as a field so that refreshFileOpenRecentItems can rebuild the submenu after the
     * constructor has finished.
     */
    private PopupMenu fileOpenRecentList;

//-----------------------------------------------------------------------------------------------------------------
	public MainMenuBar() 
    {
        // Menus appear in the order they are added: File, Edit, Help.
        Menu fileMenu = createFileMenu();
        addMenu(fileMenu);

        Menu editMenu = createEditMenu();
        addMenu(editMenu);

        Menu helpMenu = createHelpMenu();
        addMenu(helpMenu);
    }

 //-----------------------------------------------------------------------------------------------------------------
    private Menu createFileMenu()
    {
        Menu fileMenu = new Menu("File");

        final MenuItem newItem = new MenuItem("New");
        fileMenu.addItem(newItem);
        newItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BTreeEditor.bTreeEditorHelper.newEmptyFile();
            }
        });

        final MenuItem fileOpenItem = new MenuItem("Open");
        fileOpenItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The open dialog starts in ./prototype/ai/, filters for json, and passes the
                // chosen file to openFile.
                EditorFileOperations.showOpenFileDialog(BTreeEditor.ui.stage, "./prototype/ai/", new String[]{"json"}, false, (FileHandle file) -> {
                    BTreeEditor.bTreeEditorHelper.openFile(file);
                });
            }
        });
        fileMenu.addItem(fileOpenItem);

        final MenuItem fileOpenRecentItem = new MenuItem("Open Recent");
        fileMenu.addItem(fileOpenRecentItem);
        {
            fileOpenRecentList = new PopupMenu();
            // The submenu must exist before it is filled and attached, so the refresh runs between
            // its creation and setSubMenu.
            refreshFileOpenRecentItems();

            fileOpenRecentItem.setSubMenu(fileOpenRecentList);
        }

        final MenuItem fileSaveItem = new MenuItem("Save");
        fileSaveItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // When saveFile returns false, the click falls back to a Save As dialog with
                // node.json as the default name.
                if (!BTreeEditor.bTreeEditorHelper.saveFile())
                {
                    EditorFileOperations.showSaveFileDialog(BTreeEditor.ui.stage, "./prototype/ai/", "node.json", new String[]{"json"}, (FileHandle file) -> {
                        BTreeEditor.bTreeEditorHelper.saveAsFile(file);
                    });
                }
            }
        });
        fileMenu.addItem(fileSaveItem);

        final MenuItem fileSaveAsItem = new MenuItem("Save as ...");
        fileSaveAsItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Save As always asks for a target file, even when the tree already has one.
                EditorFileOperations.showSaveFileDialog(BTreeEditor.ui.stage, "./prototype/ai/", "node.json", new String[]{"json"}, (FileHandle file) -> {
                    BTreeEditor.bTreeEditorHelper.saveAsFile(file);
                });
            }
        });
        fileMenu.addItem(fileSaveAsItem);

        fileMenu.addSeparator();

        MenuItem exitItem = new MenuItem("Exit");
        fileMenu.addItem(exitItem);
        exitItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Exit hides the window registered as "btreeEditor"; it does not end the program.
                Graphics.windows.hide(Graphics.windows.getIdForWindow("btreeEditor"));
            }
        });

        return fileMenu;
    }

//-----------------------------------------------------------------------------------------------------------------
    public void refreshFileOpenRecentItems()
    {
        // The list is rebuilt from scratch on every call, so this can be called again whenever the
        // recent list changes.
        fileOpenRecentList.clearChildren();

        for (String recentPath: BTreeEditor.configuration.recentBehaviourFiles)
        {
            FileHandle file = new FileHandle(recentPath);

            // Paths that no longer exist or that point at a directory are left out of the menu but
            // stay in the configuration.
            if (!file.exists() || file.isDirectory()) {
                continue;
            }

            // The label is the full path, and the click handler reads it back to open the file.
            final MenuItem fileOpenRecentSubItem = new MenuItem(recentPath);
            fileOpenRecentList.addItem(fileOpenRecentSubItem);
            fileOpenRecentSubItem.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    try
                    {
                        // Errors while opening are printed and swallowed, so a bad recent file
                        // does not propagate out of the click handler.
                        FileHandle file = new FileHandle(fileOpenRecentSubItem.getText().toString());
                        BTreeEditor.bTreeEditorHelper.openFile(file);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (BTreeEditor.configuration.recentBehaviourFiles.size > 0)
            fileOpenRecentList.addSeparator();

        MenuItem clearRecentListItem = new MenuItem("Clear List");
        fileOpenRecentList.addItem(clearRecentListItem);
        clearRecentListItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Clearing changes the configuration directly, so the empty list is written out
                // the next time the editor window pauses. The menu is then rebuilt and shows only
                // Clear List.
                BTreeEditor.configuration.recentBehaviourFiles.clear();
                refreshFileOpenRecentItems();
            }
        });
    }

//-----------------------------------------------------------------------------------------------------------------
    private Menu createEditMenu()
    {
        Menu editMenu = new Menu("Edit");

        MenuItem copyItem = new MenuItem("Copy");
        editMenu.addItem(copyItem);
        // A shortcut string is only a label shown beside its item; no key binding is registered
        // here.
        copyItem.setShortcut("Ctrl + C");
        copyItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BTreeEditor.bTreeEditorHelper.copyNode();
            }
        });

        MenuItem cutItem = new MenuItem("Cut");
        editMenu.addItem(cutItem);
        cutItem.setShortcut("Ctrl + X");
        cutItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BTreeEditor.bTreeEditorHelper.cutNode();
            }
        });

        MenuItem pasteItem = new MenuItem("Paste");
        editMenu.addItem(pasteItem);
        pasteItem.setShortcut("Ctrl + V");
        pasteItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BTreeEditor.bTreeEditorHelper.pasteNode();
            }
        });

        MenuItem deleteItem = new MenuItem("Delete");
        editMenu.addItem(deleteItem);
        deleteItem.setShortcut("D");
        deleteItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BTreeEditor.bTreeEditorHelper.deleteNode();
            }
        });

        editMenu.addSeparator();

        MenuItem moveLeft = new MenuItem("Move Left");
        editMenu.addItem(moveLeft);
        moveLeft.setShortcut("Left");
        moveLeft.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BTreeEditor.bTreeEditorHelper.moveNodeLeft();
            }
        });

        MenuItem moveRight = new MenuItem("Move Right");
        editMenu.addItem(moveRight);
        moveRight.setShortcut("Right");
        moveRight.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BTreeEditor.bTreeEditorHelper.moveNodeRight();
            }
        });

        return editMenu;
    }

//-----------------------------------------------------------------------------------------------------------------
    private Menu createHelpMenu()
    {
        Menu helpMenu = new Menu("Help");

        MenuItem helpItem = new MenuItem("Help ...");
        helpMenu.addItem(helpItem);
        helpItem.setShortcut("F1");
        helpItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BTreeEditor.ui.showHelpMenu();
            }
        });

        return helpMenu;
    }
}
