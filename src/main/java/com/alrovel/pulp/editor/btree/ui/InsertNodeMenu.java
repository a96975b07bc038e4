/*
 * Builds the popup menu used to insert nodes into the edited behaviour tree. A static table
 * registers each built-in node class with a folder path. The constructor sorts that table by class
 * name and creates a nested submenu for each folder. Each class gets an item that creates the node
 * by reflection and hands it to the helper's insertNode. Below a separator the menu lists JSON
 * prefabs from ./prototype/prefabs/, followed by an item to save the current node as a prefab and
 * a Properties item. Each insert action closes the menu through BTreeEditor.ui.hideInsertMenu.
 */
package com.alrovel.pulp.editor.btree.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.pulp.editor.btree.BTreeEditor;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.RepeatUntilDone;
import com.alrovel.pulp.gameplay.btree.nodes.standard.SucceederNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.SuccessNode;

import java.lang.reflect.Constructor;

//-------------------------------------------------------------------------------------------------------------
public class InsertNodeMenu extends PopupMenu
{
    /**
     * Registry of node types that can be inserted. It is static, so every menu instance shares it.
     */
    private static Array<InsertNodeItem> nodeItems = new Array<InsertNodeItem>();
    /**
     * Folder submenus, keyed by the parent menu's name followed by the folder name. A folder that
     * appears twice under the same parent is built only once. The map is static, so its entries
     * outlive any one menu.
     */
    private static ObjectMap<String, PopupMenu> folderActors = new ObjectMap<String, PopupMenu>();

//-------------------------------------------------------------------------------------------------------------
    static 
    {
        // All six built-in nodes sit in one "Standard" folder. A new node type is added here
        // together with its folder path.
        nodeItems.add(new InsertNodeItem(OrNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(AndNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(NotNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(RepeatUntilDone.class, "Standard"));
        nodeItems.add(new InsertNodeItem(SucceederNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(SuccessNode.class, "Standard"));
    }

//-------------------------------------------------------------------------------------------------------------
    public InsertNodeMenu() 
	{
        // The root menu's name is the empty string, so a top-level folder's key is just the folder
        // name, for example "Standard".
        setName("");
        // Sorting by simple class name gives alphabetical order: AndNode, NotNode, OrNode,
        // RepeatUntilDone, SucceederNode, SuccessNode.
        nodeItems.sort();

        for (InsertNodeItem nodeItem : nodeItems) {

            // Walks down the item's folders, creating or reusing each submenu, so the item lands
            // in its deepest folder. An item with no folders goes straight onto the root menu.
            PopupMenu folderActor = this;
            for (String folder : nodeItem.folders) {
                folderActor = addNewFolder(folderActor, folder);
            }

            folderActor.addItem(createItemFromClass(nodeItem.nodeType));
        }

        addSeparator();
        {
            PopupMenu prefabsMenu = new PopupMenu();
            MenuItem prefabsMenuItem = new MenuItem("Prefabs");
            prefabsMenuItem.setSubMenu(prefabsMenu);

            // The prefab list is built once, when the menu is constructed.
            FileHandle[] prefabsFolder = FileUtils.list(new FileHandle("./prototype/prefabs/"), "json");
            for (FileHandle file : prefabsFolder)
            {
                prefabsMenu.addItem(createPrefabItemFromFile(file));
            }

            addItem(prefabsMenuItem);
        }


        MenuItem saveAsPrefab = new MenuItem("Save Node as Prefab ...");
        saveAsPrefab.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BTreeEditor.bTreeEditorHelper.saveCurrentNodeAsPrefab();
            }
        });
        addItem(saveAsPrefab);


        addSeparator();

        final MenuItem nodeProperties = new MenuItem("Properties ...");
        nodeProperties.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The click position is local to the item. It is converted to stage coordinates
                // and y is flipped against the window height: stage y 100 in a 720-pixel-high
                // window becomes 620.
                Vector2 coords = new Vector2(x, y);
                nodeProperties.localToStageCoordinates(coords);
                BTreeEditor.bTreeEditorHelper.showNodeProperties((int)coords.x, Gdx.graphics.getHeight() - (int)coords.y);

                BTreeEditor.ui.hideInsertMenu();
            }
        });
        addItem(nodeProperties);
	}

//-------------------------------------------------------------------------------------------------------------
	private PopupMenu addNewFolder(PopupMenu parent, String folder) 
	{
        // Returns the cached submenu if this parent and folder pair has been built before.
        PopupMenu actor = folderActors.get(parent.getName() + folder, null);
        if (actor != null) {
            return actor;
        }

        PopupMenu newFolder = new PopupMenu();
        MenuItem newFolderMenuItem = new MenuItem(folder);
        newFolderMenuItem.setSubMenu(newFolder);
        parent.addItem(newFolderMenuItem);

        folderActors.put(parent.getName() + folder, newFolder);

        return newFolder;
	}

//-------------------------------------------------------------------------------------------------------------
    private MenuItem createItemFromClass(final Class<? extends Node> clazz)
    {
        // The item's label is the class's simple name, for example "OrNode".
        MenuItem menuItem = new MenuItem(clazz.getSimpleName());

        menuItem.addListener(new ClickListener()
	    {
	        @Override
	        public void clicked(InputEvent event, float x, float y) 
	        {
	            try 
	            {
	                // Each click makes a new node through the no-argument constructor. It is made
	                // accessible so that non-public constructors also work. Any reflection failure
	                // is rethrown as an unchecked exception.
	                Constructor<? extends Node> ctor = clazz.getDeclaredConstructor();
	                ctor.setAccessible(true);
                    Node nodeInstance = ctor.newInstance();

                    BTreeEditor.bTreeEditorHelper.insertNode(nodeInstance);

                    BTreeEditor.ui.hideInsertMenu();
	            }
	            catch (Exception e) 
	            {
	                throw new GdxRuntimeException(e);
	            }
	        }
	    });

        return menuItem;
    }

//-------------------------------------------------------------------------------------------------------------
    private MenuItem createPrefabItemFromFile(final FileHandle file)
    {
        MenuItem menuItem = new MenuItem(file.nameWithoutExtension());

        menuItem.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                try
                {
                    Node node = BTreeEditor.bTreeEditorHelper.loadPrefabFromFile(file);
                    // A null prefab result is ignored: nothing is inserted and the menu stays
                    // open.
                    if (node == null) {
                        return;
                    }

                    BTreeEditor.bTreeEditorHelper.insertNode(node);

                    BTreeEditor.ui.hideInsertMenu();
                }
                catch (Exception e)
                {
                    throw new GdxRuntimeException(e);
                }
            }
        });

        return menuItem;
    }

//-------------------------------------------------------------------------------------------------------------
	public static class InsertNodeItem implements Comparable
	{
		public Array<String> folders;
		public Class<? extends Node> nodeType;

		//-------------------------------------------------------------------------------------------------------------
		public InsertNodeItem(Class<? extends Node> nodeType, String...folders) 
		{
			this.nodeType = nodeType;
			// The varargs array gives the folder path from the outermost folder to the innermost.
			this.folders = new Array<String>(folders);
		}

		//-------------------------------------------------------------------------------------------------------------
		@Override
		public int compareTo(Object o) {
			return toString().compareTo(o.toString());
		}

		//-------------------------------------------------------------------------------------------------------------
		@Override
		public String toString() {
			return nodeType.getSimpleName();
		}
	}
}
