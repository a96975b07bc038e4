/*
 * Shows the slot groups as a scrollable single-selection list, where each row holds a visibility
 * toggle, an icon tinted with the group colour, and "index: name". A plain click makes the group
 * StencilEditor.currentSlotGroup and, while X is held, removes it. Ctrl or SYM selects all of the
 * group, and Shift sets the selection to it. A double-click opens a properties window with module
 * group checkboxes, and closing it redraws the list. refresh redraws the existing items, and
 * setSlotGroupArray replaces them.
 */
package com.alrovel.pulp.editor.stencil.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter;
import com.kotcrab.vis.ui.widget.ListView;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.game.generator.slot.SlotGroup;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.widgets.SceneModuleGroupsView;

public class SlotGroupBrowser {

    private SlotGroupListAdapter adapter;
    private ListView<SlotGroup> listView;
    private VisTable listViewContent = new VisTable();

    public SlotGroupBrowser(Table root, Array<SlotGroup> slotGroups) {
        listViewContent.top().left().pad(4);

        VisScrollPane scrollPane = new VisScrollPane(listViewContent);
        scrollPane.setFlickScroll(false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(false, false);

        this.adapter = new SlotGroupListAdapter();

        listView = new ListView<>(adapter);
        // The adapter is filled after the ListView is constructed on it.
        adapter.addAll(slotGroups);

        listView.setItemClickListener(new DoubleClickItemListener<SlotGroup>() {
            @Override
            public void doubleClicked(SlotGroup item) {
                ObjectPropertiesWindow window = new ObjectPropertiesWindow(item);
                // Each checkbox change goes to refreshModuleGroups, which edits this group's
                // moduleGroups list directly.
                SceneModuleGroupsView groupsView = new SceneModuleGroupsView(4, SceneModuleGroupsView.Filter.SlotView) {
                    @Override
                    public void processCheckBoxChangeEvent(VisCheckBox selector) {
                        ObjectMap<String, VisCheckBox> selectors = getGroupSelectors();
                        refreshModuleGroups(item,selectors,selector);
                    }
                };
                groupsView.refresh(item.moduleGroups);
                window.getDialog().getTable().add(groupsView).left().padTop(5).colspan(3);
                window.pack();
                StencilEditor.ui.addWindow(window);
                // Redraws rows on close, so edits made in the window to the name, colour or index
                // become visible.
                window.setOnCloseRunnable(() -> {
                    refresh();
                });
            }

            @Override
            public void clicked(SlotGroup slotGroup) {
                boolean ctrl = Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT);
                // Modifier clicks return before super.clicked, so they do not count toward a
                // double-click and do not change the current group.
                if (ctrl || Gdx.input.isKeyPressed(Input.Keys.SYM)) {
                    StencilEditor.helper.selectAllOfGroup(slotGroup);
                } else if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                    StencilEditor.helper.setSelectionToGroup(slotGroup);
                } else {
                    super.clicked(slotGroup);
                    if (StencilEditor.currentSlotGroup != slotGroup) {
                        StencilEditor.currentSlotGroup = slotGroup;
                    }
                    // Runs after the group has been made current, so the current group is the one
                    // removed.
                    if (Gdx.input.isKeyPressed(Input.Keys.X)) {
                        StencilEditor.helper.removeCurrentSlotGroup();
                    }
                }
            }
        });
        listViewContent.add(listView.getMainTable()).grow();

        root.add(scrollPane).expand().fill().left().top();
        root.addListener(new AutoScrollFocusListener(listViewContent));
    }

    private void refreshModuleGroups(SlotGroup slotGroup, ObjectMap<String, VisCheckBox> selectors, VisCheckBox selected) {
        // Identity lookup finds the name key of the checkbox that changed. A key is added only
        // when it is absent and removed only when it is present, so the list never holds
        // duplicates.
        String key = selectors.findKey(selected, true);
        if (selected.isChecked() && !slotGroup.moduleGroups.contains(key, false))
            slotGroup.moduleGroups.add(key);
        else if (!selected.isChecked() && slotGroup.moduleGroups.contains(key, false))
            slotGroup.moduleGroups.removeValue(key, false);
    }

    public void refresh() {
        // Keeps the same items and rebuilds their views through updateView, unlike
        // setSlotGroupArray, which replaces the items.
        adapter.itemsDataChanged();
        listView.rebuildView();
    }

    public void setSlotGroupArray(Array<SlotGroup> slotGroups) {
        adapter.clear();
        adapter.addAll(slotGroups);
        adapter.itemsChanged();
        listView.rebuildView();
    }


    private static class SlotGroupListAdapter extends ArrayAdapter<SlotGroup, VisTable> {
        private final Drawable bg = VisUI.getSkin().getDrawable("window-bg");
        private final Drawable selection = VisUI.getSkin().getDrawable("list-selection");

        public SlotGroupListAdapter() {
            super(new Array<>());
            // Only one row can be selected at a time; selectView and deselectView swap the row
            // background between these two drawables.
            setSelectionMode(SelectionMode.SINGLE);
        }

        @Override
        protected VisTable createView(SlotGroup slotGroup) {
            VisTable table = new VisTable();

            VisImage image = new VisImage(Editor.uiStyles.slotGroupIcon);
            image.setColor(slotGroup.groupColor);
            VisImageButton groupVisibilityButton = new VisImageButton(Editor.uiStyles.layerVisibility.up, Editor.uiStyles.layerVisibility.down, Editor.uiStyles.layerVisibility.checked);
            groupVisibilityButton.setChecked(slotGroup.visible);
            groupVisibilityButton.addListener(new ClickListener(Input.Buttons.LEFT) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Copies the button's checked state into the group's visible flag.
                    slotGroup.visible = groupVisibilityButton.isChecked();
                }
            });

            table.add(groupVisibilityButton).padRight(2).padLeft(1);
            table.add(image).padRight(4).padLeft(3);
            table.add(new VisLabel(slotGroup.groupIndex + ": " + slotGroup.name)).fillX().expandX();

            return table;
        }

        @Override
        protected void selectView(VisTable view) {
            view.setBackground(selection);
        }

        @Override
        protected void deselectView(VisTable view) {
            if (view != null) view.setBackground(bg);
        }

        @Override
        protected void updateView(VisTable table, SlotGroup slotGroup) {
            // Children are cleared first so rebuilding a recycled row does not append a second set
            // of widgets.
            table.clearChildren();
            VisImage image = new VisImage(Editor.uiStyles.slotGroupIcon);
            image.setColor(slotGroup.groupColor);
            VisImageButton groupVisibilityButton = new VisImageButton(Editor.uiStyles.layerVisibility.up, Editor.uiStyles.layerVisibility.down, Editor.uiStyles.layerVisibility.checked);
            groupVisibilityButton.setChecked(slotGroup.visible);
            groupVisibilityButton.addListener(new ClickListener(Input.Buttons.LEFT) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    slotGroup.visible = groupVisibilityButton.isChecked();
                }
            });

            table.add(groupVisibilityButton).padRight(2).padLeft(1);
            table.add(image).padRight(4).padLeft(3);
            table.add(new VisLabel(slotGroup.groupIndex + ": " + slotGroup.name)).fillX().expandX();
        }
    }

    /**
     * Detects double-clicks from the gap between calls. Clicks at runtime 1.0 and then 1.1 give a
     * gap of 0.1, the counter reaches 2, doubleClicked fires and the counter resets to 0. A gap
     * above the limit restarts the count at 1. A gap of exactly the limit matches neither branch,
     * so the counter just goes up.
     */
    private static abstract class DoubleClickItemListener<T> implements ListView.ItemClickListener<T> {
        private int leftClickCounter = 0;
        private float lastMouseClickTime;
        /**
         * Limit, in the same units as StencilEditor.runtime.
         */
        private static final float doubleClickTime = 0.2f;

        @Override
        public void clicked(T t) {
            leftClickCounter++;
            float timeDiff = StencilEditor.runtime - lastMouseClickTime;

            if (timeDiff < doubleClickTime && leftClickCounter > 1) {
                doubleClicked(t);
                leftClickCounter = 0;
            } else if (timeDiff > doubleClickTime) {
                leftClickCounter = 1;
            }
            lastMouseClickTime = StencilEditor.runtime;
        }

        public abstract void doubleClicked(T item);
    }
}
