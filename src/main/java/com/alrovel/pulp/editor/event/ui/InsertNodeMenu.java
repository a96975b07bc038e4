/*
 * Builds the pop-up menu that lets the event editor insert a new node of a chosen type at the
 * mouse position. A static list pairs each insertable node class with folder names, and the
 * constructor sorts that list by simple class name before adding one item per class. A separator
 * and an entry that opens the event properties follow the node items. Clicking a node item creates
 * an instance through the class's no-argument constructor, hands it to the editor helper for
 * insertion and then closes the menu. Folder submenus are cached in a static map keyed by parent
 * name plus folder name.
 */
package com.alrovel.pulp.editor.event.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.pulp.editor.event.EventEditor;
import com.alrovel.pulp.gameplay.meta.event.tree.CameraFocusNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeEventSceneNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeMapNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ConditionalFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.DefaultConditionalNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.ExperienceNode;
import com.alrovel.pulp.gameplay.meta.event.tree.FinishAdventureNode;
import com.alrovel.pulp.gameplay.meta.event.tree.GameStatsNode;
import com.alrovel.pulp.gameplay.meta.event.tree.LootNode;
import com.alrovel.pulp.gameplay.meta.event.tree.MerchantNode;
import com.alrovel.pulp.gameplay.meta.event.tree.OutOfFuelChoiceNode;
import com.alrovel.pulp.gameplay.meta.event.tree.PScriptNode;
import com.alrovel.pulp.gameplay.meta.event.tree.PerkConditionalNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RandomFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RecruiterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RevisitPointNode;
import com.alrovel.pulp.gameplay.meta.event.tree.SelectCharacterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.SelectRandomCharacterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.StepNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.EventEffectOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.PerkOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.PickCharacterOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.RandomOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.TextOptionNode;

import java.lang.reflect.Constructor;

public class InsertNodeMenu extends PopupMenu {

    /**
     * Pairs a node class with the folder path it belongs under; both ordering and display text
     * come from the class's simple name, so two items of the same class compare equal.
     */
    public static class InsertNodeItem implements Comparable {
        public Array<String> folders;
        public Class<? extends EventNode> nodeType;

        public InsertNodeItem(Class<? extends EventNode> nodeType, String... folders) {
            this.nodeType = nodeType;
            this.folders = new Array<String>(folders);
        }

        /**
         * Compares the toString of both sides, so any object works as the argument; e.g. LootNode
         * sorts before MerchantNode because "L" comes before "M".
         */
        @Override
        public int compareTo(Object o) {
            return this.toString().compareTo(o.toString());
        }

        @Override
        public String toString() {
            return nodeType.getSimpleName();
        }
    }

    /**
     * Registry of insertable node types, filled once when the class loads and shared by every menu
     * instance.
     */
    private static Array<InsertNodeItem> nodeItems = new Array<InsertNodeItem>();
    /**
     * Folder submenus keyed by the parent menu's name followed directly by the folder name; being
     * static, entries outlive any single menu instance.
     */
    private static ObjectMap<String, PopupMenu> folderActors = new ObjectMap<String, PopupMenu>();

    static {
        // Standard nodes
        nodeItems.add(new InsertNodeItem(StepNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(TextOptionNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(PickCharacterOptionNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(PerkOptionNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(EventEffectOptionNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(RandomFanNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(RandomOptionNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(EncounterNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(MerchantNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(LootNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(ExperienceNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(RecruiterNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(PScriptNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(ChangeEventSceneNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(SelectRandomCharacterNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(SelectCharacterNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(ConditionalFanNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(PerkConditionalNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(DefaultConditionalNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(RevisitPointNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(CameraFocusNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(ChangeMapNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(FinishAdventureNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(GameStatsNode.class, "Standard"));
        nodeItems.add(new InsertNodeItem(OutOfFuelChoiceNode.class, "Standard"));
    }

    public InsertNodeMenu() {
        super();

        // The name becomes the key prefix in addNewFolder, so with an empty name a top-level
        // folder "Standard" is cached under the key "Standard".
        setName("");
        // Sorts the shared list in place, so items appear alphabetically by simple class name
        // whatever order the static block registered them in.
        nodeItems.sort();
        for(InsertNodeItem nodeItem : nodeItems) {
            addItem(createItemFromClass(nodeItem.nodeType));
        }

        addSeparator();

        MenuItem eventProperties = new MenuItem("Event Properties ...");
        eventProperties.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                EventEditor.ui.showEventProperties();
            }
        });
        addItem(eventProperties);
    }

    /**
     * Returns the submenu for a folder under the given parent, creating it and attaching it as a
     * submenu item only on first request; a later call with the same parent name and folder
     * returns the cached menu without adding a second item.
     */
    private PopupMenu addNewFolder(PopupMenu parent, String folder) {
        PopupMenu actor = folderActors.get(parent.getName() + folder, null);
        if(actor != null)
            return actor;
        PopupMenu newFolder = new PopupMenu();
        MenuItem newFolderMenuItem = new MenuItem(folder);
        newFolderMenuItem.setSubMenu(newFolder);
        parent.addItem(newFolderMenuItem);
        folderActors.put(parent.getName() + folder, newFolder);
        return newFolder;
    }

    private MenuItem createItemFromClass(final Class<? extends EventNode> clazz) {
        MenuItem menuItem = new MenuItem(clazz.getSimpleName());
        menuItem.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // Needs a no-argument constructor; setAccessible lets it be non-public. A
                    // missing constructor, or one that throws, lands in the catch below.
                    Constructor<? extends EventNode> ctor = clazz.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    EventNode nodeInstance = ctor.newInstance();
                    EventEditor.helper.insertNodeAtMouse(nodeInstance);
                    // Runs only after insertion returned normally; if anything above throws, this
                    // call is skipped and the exception leaves the click handler wrapped in a
                    // GdxRuntimeException.
                    EventEditor.ui.hideInsertMenu();
                }
                catch(Exception e) {
                    throw new GdxRuntimeException(e);
                }
            }
        });
        return menuItem;
    }
}
