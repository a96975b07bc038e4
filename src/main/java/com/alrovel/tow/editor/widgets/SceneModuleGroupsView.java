/*
 * Builds an editor panel that lists room module groups as checkboxes inside a tree, grouped under
 * one expandable node per category. refill rebuilds the tree and records each checkbox in
 * groupSelectors by group name. The two refresh overloads set checkbox states, and the String
 * overload also records which module names the given path contains. copy and paste then reuse that
 * module set to move one module's group memberships between modules. The select-all, select-none
 * and invert buttons act on the same groupSelectors map, and subclasses get every checkbox change
 * through processCheckBoxChangeEvent.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTree;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.game.scene.RoomModuleCategory;
import com.alrovel.pulp.game.scene.RoomModuleGroup;
import com.alrovel.pulp.game.scene.RoomModuleGroups;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.Editor;

public abstract class SceneModuleGroupsView extends VisTable {
    public enum Filter {None, SlotView, ModuleView};

    /**
     * Ordinal of the Filter passed to the constructor, handed as-is to forEachGroup.
     */
    private int filter;
    private int columns;
    private VisTree tree;
    private ObjectMap<String, VisCheckBox> groupSelectors;
    private ObjectSet<String> selectedModules = new ObjectSet<>();
    /**
     * Group name to whether the copied module belonged to that group; filled by copy and read by
     * paste.
     */
    private ObjectMap<String, Boolean> groupsSelectedClipboard = new ObjectMap<>();

    public SceneModuleGroupsView(int columns, Filter filter) {
        setup(columns, filter.ordinal());
    }

    private void setup(int columns, int filter) {
        top(); left();
        this.filter = filter;
        this.columns = columns;
        tree = new VisTree();
        add(tree).expand().fill().row();
        refill();
    }

    /**
     * Must run after tree and filter are set. It replaces groupSelectors, so checkbox references
     * taken earlier stop being tracked.
     */
    void refill() {
        tree.clear();

        final RoomModuleGroups groups = Graphics.assets.moduleGroups;
        // One bucket per category, indexed by ordinal. The loop inserts at indices 0, 1, 2 in
        // order, so each insert appends.
        final Array<Array<RoomModuleGroup>> groupsByCategories = new Array<>();
        for (RoomModuleCategory category : RoomModuleCategory.values()) {
            groupsByCategories.insert(category.ordinal(), new Array<>());
        }

        // Groups whose category is Undefined are bucketed here but skipped below, so they get no
        // checkbox and no entry in groupSelectors.
        groups.forEachGroup(filter, group -> groupsByCategories.get(group.category.ordinal()).add(group));
        Iterables.forEach(groupsByCategories, g -> g.sort(Functions.comparing(g2 -> g2.name)));

        groupSelectors = new ObjectMap<>();
        // Box.withInteger supplies the mutable counter the lambdas below update, since a local int
        // could not be changed inside them.
        Box.withInteger(count -> {
            for (RoomModuleCategory category : RoomModuleCategory.values()) {
                if (category != RoomModuleCategory.Undefined) {
                    final Array<RoomModuleGroup> groupsOfCategory = groupsByCategories.get(category.ordinal());
                    // A category with no groups after filtering gets no node at all.
                    if (groupsOfCategory.size != 0) {
                        // Category nodes
                        final VisLabel nodeLabel = new VisLabel(category.name());
                        final Tree.Node node = new Tree.Node(nodeLabel) { };
                        node.setSelectable(true);
                        node.setExpanded(true);
                        // Clicking the label toggles expansion, so the whole category can be
                        // collapsed by clicking its name.
                        nodeLabel.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                node.setExpanded(!node.isExpanded());
                            }
                        });
                        tree.add(node);

                        // Group nodes
                        final VisTable selectors = new VisTable();
                        // The counter restarts for each category, so every category's grid begins
                        // at its first column.
                        count.set(0);
                        Iterables.forEach(groupsOfCategory, g -> {
                            VisCheckBox selector = new VisCheckBox(g.name);
                            selector.addListener(new ChangeListener() {
                                @Override
                                public void changed(ChangeEvent event, Actor actor) {
                                    processCheckBoxChangeEvent(selector);
                                }
                            });
                            selectors.add(selector).left().padRight(4);
                            groupSelectors.put(g.name, selector);
                            // The counter wraps at columns and a row is started on each wrap. With
                            // columns = 3 the counter goes 1, 2, 0, so rows break after every
                            // third checkbox. A columns value of 0 makes the modulo throw
                            // ArithmeticException.
                            count.set((count.get() + 1) % columns);
                            if (count.get() == 0) selectors.row();
                        });

                        // Adding nodes
                        node.add(new Tree.Node(selectors) { });
                    }
                }
            }
        });
    }

    /**
     * The returned bar is not added to this table, so the caller has to place it.
     */
    VisTable setupButtonBar() {
        VisTable buttonBar = new VisTable();
        buttonBar.left().padTop(2).padBottom(2);

        EditorImageButton checkAllButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.moduleFilterAll);
        checkAllButton.onClick(button -> selectAll());
        buttonBar.add(checkAllButton).padRight(2);

        EditorImageButton checkNoneButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.moduleFilterNone);
        checkNoneButton.onClick(button -> selectNone());
        buttonBar.add(checkNoneButton).padRight(2);

        EditorImageButton checkInvertButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.moduleFilterInvert);
        checkInvertButton.onClick(button -> selectInvert());
        buttonBar.add(checkInvertButton).padRight(2);

        return buttonBar;
    }

    public abstract void processCheckBoxChangeEvent(VisCheckBox selector);

    /**
     * A box is checked exactly when its group name equals an entry in selectedGroups (contains
     * with false compares by equals).
     */
    public void refresh(Array<String> selectedGroups) {
        final RoomModuleGroups groups = Graphics.assets.moduleGroups;

        groups.forEachGroup(filter, group -> {
            VisCheckBox selector = groupSelectors.get(group.name);
            if(selectedGroups.contains(group.name, false)){
                selector.setChecked(true);
            }else {
                selector.setChecked(false);
            }
        });
    }

    /** This method updates checkboxes based on modules has been selected **/
    public void refresh(String pathWithoutExtension) {
        final RoomModuleGroups groups = Graphics.assets.moduleGroups;
        selectedModules.clear();

        groups.forEachGroup(filter, group -> {
            boolean found = false;

            for (String module : group.modules) {
                if (pathWithoutExtension.contains(module)) {
                    found = true;
                    selectedModules.add(module);
                    break;
                }
            }

            VisCheckBox selector = groupSelectors.get(group.name);
            selector.setChecked(found);
        });

        // Fall back to all module groups if no filtered group matched
        if (selectedModules.size == 0) {
            groups.forAllModulesGroup(group -> {
                for (String module : group.modules) {
                    if (pathWithoutExtension.contains(module)) {
                        selectedModules.add(module);
                        break;
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no module is selected, which leaves the previous clipboard in place. When
     * several modules are selected, only the set's first one in iteration order is copied.
     */
    void copy() {
        if (selectedModules.size > 0) {
            groupsSelectedClipboard.clear();

            String moduleName = selectedModules.first();
            Iterables.forEach(groupSelectors.keys(), groupName -> {
                boolean contains = Graphics.assets.moduleGroups.containsModule(groupName, moduleName);
                groupsSelectedClipboard.put(groupName, contains);
            });
        }
    }

    void paste() {
        if (selectedModules.size > 0) {
            String moduleName = selectedModules.first();
            Iterables.forEach(groupSelectors.keys(), groupName -> {
                // A group missing from the clipboard counts as false, so pasting before any copy
                // unchecks every box and removes the module from every listed group.
                boolean isSet = groupsSelectedClipboard.get(groupName, false);
                // Changing the checked state fires a ChangeEvent in scene2d, so
                // processCheckBoxChangeEvent runs for each box whose state changes here as well.
                groupSelectors.get(groupName).setChecked(isSet);
                if (isSet) {
                    Graphics.assets.moduleGroups.addToGroup(groupName, moduleName);
                } else {
                    Graphics.assets.moduleGroups.removeFromGroup(groupName, moduleName, false);
                }
            });
        }
    }

    void selectAll() {
        Iterables.forEach(groupSelectors.values(), selector -> selector.setChecked(true));
    }

    private void selectNone() {
        Iterables.forEach(groupSelectors.values(), selector -> selector.setChecked(false));
    }

    private void selectInvert() {
        Iterables.forEach(groupSelectors.values(), Button::toggle);
    }

    /**
     * Returns the live set, which the next refresh(String) clears and refills.
     */
    public Iterable<String> getSelectedModules() {
        return selectedModules;
    }

    public ObjectMap<String, VisCheckBox> getGroupSelectors() {
        return groupSelectors;
    }
}
