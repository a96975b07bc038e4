/*
 * Builds the "[+]" menu that lists the attribute kinds usable by a given owner class, grouped into
 * nested submenus by folder names. A shared static registry holds one prototype instance per
 * attribute kind, and each constructor sorts it by simple class name. Only prototypes whose
 * compatible types accept the owner class get an item. Folder submenus are created on first use
 * and cached per menu, so items with the same folder path land in one submenu. Clicking an item
 * creates a fresh attribute of that class through its no-argument constructor and hands it to the
 * container.
 */
package com.alrovel.tow.editor.widgets.properties.factories;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.pulp.gameplay.objects.attributes.AreaScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.objects.attributes.ConditionalInteractTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.ConditionalScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.DialogColorAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.DoorAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.InteractScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.NameAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.ObjectIDAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.OnInitScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.ScriptAttribute;

import java.lang.reflect.Constructor;

public class AddAttributeMenu extends Menu {

    /**
     * Pairs a prototype attribute with the folder path its menu item goes under; items order by
     * simple class name through toString.
     */
    public static class InsertAttributeItem implements Comparable {

        /**
         * Folder names, outermost first; each name adds one submenu level, so "Trigger" puts the
         * item one level below the root.
         */
        public Array<String> folders;
        /**
         * Used only for its compatible types and its class; a click creates a new instance rather
         * than adding this one.
         */
        GameObjectAttribute attribute;

        public InsertAttributeItem(GameObjectAttribute attribute, String ... folders) {
            this.attribute = attribute;
            this.folders = new Array<String>(folders);
        }

        @Override
        public int compareTo(Object o) {
            // Compares simple class names, so "DialogColorAttribute" sorts before "DoorAttribute".
            return this.toString().compareTo(o.toString());
        }

        @Override
        public String toString() {
            return attribute.getClass().getSimpleName();
        }
    }

    /**
     * One registry shared by every menu; each constructor sorts it in place.
     */
    private static Array<InsertAttributeItem> attributeItems = new Array<InsertAttributeItem>();

    static {
        attributeItems.add(new InsertAttributeItem(new ObjectIDAttribute(), "Standard"));
        attributeItems.add(new InsertAttributeItem(new NameAttribute(), "Standard"));
        attributeItems.add(new InsertAttributeItem(new ScriptAttribute(), "Standard"));
        attributeItems.add(new InsertAttributeItem(new DialogColorAttribute(), "Dialog"));
        attributeItems.add(new InsertAttributeItem(new DoorAttribute(), "Interact"));
        attributeItems.add(new InsertAttributeItem(new ExplosiveAttribute(), "Interact"));
        attributeItems.add(new InsertAttributeItem(new InteractScriptTriggerAttribute(), "Trigger"));
        attributeItems.add(new InsertAttributeItem(new ConditionalInteractTriggerAttribute(), "Trigger"));
        attributeItems.add(new InsertAttributeItem(new ConditionalScriptTriggerAttribute(), "Trigger"));
        attributeItems.add(new InsertAttributeItem(new AreaScriptTriggerAttribute(), "Trigger"));
        attributeItems.add(new InsertAttributeItem(new OnInitScriptTriggerAttribute(), "Trigger"));

    }

    private ObjectMap<String, PopupMenu> folderActors = new ObjectMap<>();
    private AttributeContainer attributeContainer;

    /**
     * containerOwner is the class whose instances will hold the attributes; it filters which items
     * appear.
     */
    public AddAttributeMenu(AttributeContainer attributeContainer, Class containerOwner) {
        super("[+]");

        this.attributeContainer = attributeContainer;

        // Sorting first fixes both item order and folder order, since a folder appears when its
        // first item is reached: Trigger (AreaScriptTriggerAttribute), then Dialog, Interact and
        // Standard.
        attributeItems.sort();

        for (InsertAttributeItem attributeItem : attributeItems) {

            boolean classMatch = false;
            Class[] compatibleTypes = attributeItem.attribute.getCompatibleTypes();
            for (int i = 0; i < compatibleTypes.length; i++) {
                Class type = compatibleTypes[i];
                // Matches when the owner is the listed type or a subtype of it; one match is
                // enough.
                if (type.isAssignableFrom(containerOwner)) {
                    classMatch = true;
                    break;
                }
            }

            if (classMatch) {
                // Walks down from the root menu, reusing or creating one submenu per folder name.
                PopupMenu folderActor = this;
                for (String folder : attributeItem.folders) {
                    folderActor = addNewFolder(folderActor, folder);
                }
                folderActor.addItem(createItemFromClass(attributeItem.attribute.getClass()));
            }
        }
    }

    private PopupMenu addNewFolder(PopupMenu parent, String folder) {
        // The cache key is the parent's actor name joined to the folder label, so the same label
        // under parents with equal names shares one entry.
        PopupMenu actor = folderActors.get(parent.getName() + folder, null);
        if (actor != null) {
            return actor;
        } else {
            PopupMenu newFolder = new PopupMenu();
            MenuItem newFolderMenuItem = new MenuItem(folder);
            newFolderMenuItem.setSubMenu(newFolder);
            // The new submenu is attached to its parent before it is cached, so a later lookup
            // returns a submenu that is already visible in the tree.
            parent.addItem(newFolderMenuItem);

            folderActors.put(parent.getName() + folder, newFolder);
            return newFolder;
        }
    }

    private MenuItem createItemFromClass(final Class<? extends GameObjectAttribute> clazz) {
        MenuItem menuItem = new MenuItem(clazz.getSimpleName());
        menuItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // setAccessible lets a non-public no-argument constructor be used; a class
                    // without one fails here with NoSuchMethodException.
                    Constructor<? extends GameObjectAttribute> ctor = clazz.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    GameObjectAttribute nodeInstance = (GameObjectAttribute) ctor.newInstance();
                    attributeContainer.addAttribute(nodeInstance);
                } catch (Exception e) {
                    // Any reflection or addAttribute failure surfaces as an unchecked exception
                    // from the click handler.
                    throw new GdxRuntimeException(e);
                }
            }
        });

        return menuItem;
    }
}
