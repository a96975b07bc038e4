/*
 * Builds the scene-module browser: a folder tree of the "scenes" asset folder, a grid of PNG
 * previews for the selected folder, a filter list of module groups and an edit list of the groups
 * holding the picked module, all on one scene2d stage. A tree click stores the node in
 * selectedNode, and that node refills the preview grid. A filter checkbox change only flags the
 * node, and the tree's next act refills the grid once. A preview click switches to the add-module
 * mode and loads that module into the edit list, whose checkbox changes edit the shared
 * Graphics.assets.moduleGroups. Saving writes those groups to JSON and, when asked, rebuilds
 * module data and reloads both views.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.ui.TreeTools;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Selection;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.util.dialog.Dialogs;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTree;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.game.ui.widget.EditorImageButtonStyle;
import com.alrovel.pulp.game.scene.RoomModuleGroups;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.modes.SceneAddModuleMode;

import java.io.IOException;
import java.util.Iterator;

/**
 * Owns a stage and takes part in an InputMultiplexer. The owner calls render and resize each frame
 * or on resize, and dispose at the end, which saves groups and unregisters both input processors.
 */
@SuppressWarnings("FieldCanBeLocal")
class SceneModuleBrowserUI extends InputAdapter implements Disposable
{
    private final InputMultiplexer multiplexer;
    private final Stage stage;
    private final VisTable root;
    private VisTable treeView;
    private VisTable previewView;
    private SceneModuleGroupsView filterGroupsView;
    private SceneModuleGroupsView editGroupsView;
    /**
     * Folder whose previews are shown, or null when no folder node is selected.
     */
    private FolderTreeNode selectedNode;
    private PreviewGrid previewGrid;

    /**
     * Side of each preview button in pixels. With padding, each column is counted as this plus 4
     * when the grid works out its row length.
     */
    private static final int previewGridSize = 96;

    SceneModuleBrowserUI(InputMultiplexer multiplexer, Batch batch)
    {
        this.multiplexer = multiplexer;
        ScreenViewport viewport = new ScreenViewport();
        // Scales the whole UI by the user's factor, because each stage unit covers 1/uiScaling
        // screen pixels.
        viewport.setUnitsPerPixel(1 / Editor.userConfiguration.uiScaling);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        this.stage = new Stage(viewport, batch);
        // The stage is added before this adapter, so keyDown here only sees keys that no stage
        // widget consumed.
        this.multiplexer.addProcessor(this.stage);
        this.multiplexer.addProcessor(this);
        this.root = new VisTable();
        this.root.setFillParent(true);
        setupUI(this.root);
        this.stage.addActor(this.root);
    }

    @Override
    public void dispose()
    {
        // Writes the groups without rebuilding module data, so edits survive closing the window.
        save(false);
        EditModes.switchToIfCurrent(EditModes.SceneEditModule, EditModes.SceneAddModule);
        this.previewGrid.dispose();
        this.multiplexer.removeProcessor(this);
        this.multiplexer.removeProcessor(this.stage);
        this.stage.dispose();
    }

    void render()
    {
        this.stage.act();
        this.stage.draw();
    }

    void resize(int width, int height)
    {
        this.stage.getViewport().update(width, height, true);
        if (this.selectedNode != null) this.selectedNode.onResize();
    }

    private void setupUI(VisTable root)
    {
        MenuBar menuBar = new MenuBar();

        Menu fileMenu = new Menu("File");
        MenuItem cleanNonExistingModulesItem = new MenuItem("Clean up modules");
        fileMenu.addItem(cleanNonExistingModulesItem);
        cleanNonExistingModulesItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Removes entries for modules that no longer exist, then saves and rebuilds so
                // both views show the cleaned groups.
                Graphics.assets.moduleGroups.cleanNonExistingModules();
                save(true);
            }
        });
        menuBar.addMenu(fileMenu);

        root.add(menuBar.getTable()).top().growX().row();

        VisTable buttonBar = new VisTable();
        buttonBar.left().padTop(2).padBottom(2);
        buttonBar.setBackground("select-box-list-bg");
        final EditorImageButton saveModuleGroupsButton = new EditorImageButton(CRC32.Zero,
                new EditorImageButtonStyle("save-default", "save-hover", "save-default", "Save module groups"));
        saveModuleGroupsButton.onClick(button -> save(true));
        buttonBar.add(saveModuleGroupsButton).padRight(2);

        root.add(buttonBar).top().left().fillX().expandX().row();

        this.treeView = new VisTable();
        VisScrollPane treeViewPane = new VisScrollPane(this.treeView);
        treeViewPane.setFlickScroll(false);
        treeViewPane.setFadeScrollBars(false);
        treeViewPane.setScrollingDisabled(false, false);

        this.previewView = new VisTable();
        this.previewGrid = new PreviewGrid();
        this.previewView.add(this.previewGrid).expand().fill().row();
        VisScrollPane previewViewPane = new VisScrollPane(this.previewView);
        previewViewPane.setFlickScroll(false);
        previewViewPane.setFadeScrollBars(false);
        // Only vertical scrolling, so the preview grid has to wrap into rows that fit the pane
        // width.
        previewViewPane.setScrollingDisabled(true, false);

        // Needs previewGrid already made, because it disposes and resets it. Must run before the
        // button bar below, which reads filterGroupsView.
        resetTreeView();
        setupGroupsView();

        VisTable filterView = new VisTable();
        VisTable filterButtonBar = this.filterGroupsView.setupButtonBar();
        filterView.add(filterButtonBar).expandX().fillX().row();
        VisScrollPane filterGroupsViewPane = new VisScrollPane(this.filterGroupsView);
        filterGroupsViewPane.setFlickScroll(false);
        filterGroupsViewPane.setFadeScrollBars(false);
        filterGroupsViewPane.setScrollingDisabled(false, false);
        filterView.add(filterGroupsViewPane).expand().fill();

        VisScrollPane editGroupsViewPane = new VisScrollPane(this.editGroupsView);
        editGroupsViewPane.setFlickScroll(false);
        editGroupsViewPane.setFadeScrollBars(false);
        editGroupsViewPane.setScrollingDisabled(false, false);

        VisSplitPane splitTreeAndFilter = new VisSplitPane(treeViewPane, filterView, true);
        // The tree takes the top two thirds of the left column and the filter list takes the rest,
        // with the left column taking one third of the width.
        splitTreeAndFilter.setSplitAmount(0.66f);

        VisSplitPane splitPreviewAndGroups = new VisSplitPane(previewViewPane, editGroupsViewPane, true);
        splitPreviewAndGroups.setSplitAmount(0.66f);

        VisSplitPane splitLeftRight = new VisSplitPane(splitTreeAndFilter, splitPreviewAndGroups, false);
        splitLeftRight.setSplitAmount(0.33f);

        root.add(splitLeftRight).fill().expand().row();

        root.addListener(new AutoScrollFocusListener(this.treeView));
    }

    /**
     * Always writes moduleGroups to scenes/moduleGroups.json. With reset it also rebuilds module
     * data, reads the file back into Graphics.assets.moduleGroups and rebuilds the tree and group
     * views. If the rebuild throws, the error is shown in a dialog and the reload is skipped, so
     * the in-memory groups stay as they were written.
     */
    private void save(boolean reset)
    {
        final FileHandle path = PathResolver.resolveAssetFile("scenes/moduleGroups.json");

        RoomModuleGroups.writeJson(path, Graphics.assets.moduleGroups);

        if (!reset) return;

        try {
            Graphics.assetRebuilder.rebuildModuleData();
        } catch (IOException e) {
            e.printStackTrace();
            Dialogs.showErrorDialog(this.stage, "Rebuilding module data failed", e);
            return;
        }

        Graphics.assets.moduleGroups = RoomModuleGroups.readJson(path);
        resetTreeView();
        resetGroupsView();
    }

    /**
     * Scans the folders from disk again and drops the selection. The old textures are freed and
     * the grid emptied, because they belong to the old folder.
     */
    private void resetTreeView()
    {
        FolderTree tree = new FolderTree();
        this.treeView.clearChildren();
        this.treeView.add(tree).expand().fill().row();
        this.selectedNode = null;
        this.previewGrid.dispose();
        this.previewGrid.reset();
    }

    private void setupGroupsView()
    {
        // Filter changes only set a flag on the selected node, so many checkbox events in one
        // frame (such as from selectAll) cause a single grid refresh in FolderTree.act.
        this.filterGroupsView = new SceneModuleGroupsView(1, SceneModuleGroupsView.Filter.ModuleView) {
            @Override
            public void processCheckBoxChangeEvent(VisCheckBox selector)
            {
                if (SceneModuleBrowserUI.this.selectedNode != null)
                    SceneModuleBrowserUI.this.selectedNode.onFilterChanged();
            }
        };
        // With every group enabled, matchesFilter accepts every module, so the first folder shown
        // lists all its PNGs.
        this.filterGroupsView.selectAll();

        // Edit-list checkbox changes go straight to processChangeEvent with the modules the view
        // currently holds.
        this.editGroupsView = new SceneModuleGroupsView(4, SceneModuleGroupsView.Filter.ModuleView) {
            @Override
            public void processCheckBoxChangeEvent(VisCheckBox selector)
            {
                SceneModuleBrowserUI.this.processChangeEvent(selector, getSelectedModules());
            }
        };
    }

    private void resetGroupsView()
    {
        this.filterGroupsView.refill();
        this.filterGroupsView.selectAll();
        this.editGroupsView.refill();
    }

    private void refreshEditGroupsView(String pathWithoutExtension)
    {
        this.editGroupsView.refresh(pathWithoutExtension);
    }

    /**
     * Applies only to the first selected module, and does nothing when none is selected.
     * Membership changes only when the checkbox state and the stored membership differ, so a
     * repeated event with the same state is a no-op.
     */
    private void processChangeEvent(VisCheckBox selector, Iterable<String> selectedModules)
    {
        Iterator<String> it = selectedModules.iterator();
        if (!it.hasNext()) return;

        String groupName = selector.getText().toString();
        String moduleName = selectedModules.iterator().next();
        boolean groupSelected = selector.isChecked();
        boolean groupContainsModule = Graphics.assets.moduleGroups.containsModule(groupName, moduleName);
        if (groupSelected && !groupContainsModule) {
            Graphics.assets.moduleGroups.addToGroup(groupName, moduleName);
        } else if (!groupSelected && groupContainsModule) {
            Graphics.assets.moduleGroups.removeFromGroup(groupName, moduleName, true);
        }
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // Left Control or the SYM key works as the copy/paste modifier.
        boolean cmd = Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) ||
                Gdx.input.isKeyPressed(Input.Keys.SYM);

        // Returns true only after copying or pasting the edit-list groups. Every other key is left
        // unhandled.
        switch (keycode) {
            case Input.Keys.C:
                if (cmd) {
                    this.editGroupsView.copy();
                    return true;
                }
                break;
            case Input.Keys.V:
                if (cmd) {
                    this.editGroupsView.paste();
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Tree of the folders under the scenes asset folder. Its root is expanded and each subfolder
     * is nested by recursion.
     */
    private class FolderTree extends VisTree
    {
        FolderTree()
        {
            FileHandle root = PathResolver.resolveAssetFile("scenes");
            FolderTreeNode rootNode = new FolderTreeNode(root);
            rootNode.setExpanded(true);
            add(rootNode);
            listFolders(root, rootNode);
            addListener(TreeTools.createNodeClickListener(this, this::updateSelection));
        }

        /**
         * Adds only directories, at any depth. PNG files are listed later by PreviewGrid.refresh
         * for the folder that gets selected.
         */
        private void listFolders(FileHandle folder, Tree.Node node)
        {
            for (FileHandle file : FileUtils.list(folder)) {
                if (file.isDirectory()) {
                    Tree.Node folderNode = new FolderTreeNode(file);
                    node.add(folderNode);
                    listFolders(file, folderNode);
                }
            }
        }

        /**
         * Clears the stored node first, so when the last selected node is missing or not a folder
         * node, selectedNode stays null and later filter changes have no effect.
         */
        private void updateSelection()
        {
            SceneModuleBrowserUI.this.selectedNode = null;

            Selection<Tree.Node> selection = getSelection();
            if (selection != null) {
                Tree.Node selected = selection.getLastSelected();
                if (selected != null && selected instanceof FolderTreeNode) {
                    SceneModuleBrowserUI.this.selectedNode = (FolderTreeNode)selected;
                    SceneModuleBrowserUI.this.selectedNode.onSelection();
                }
            }
        }

        /**
         * Runs any deferred filter refresh at most once per frame, and only while a folder is
         * selected.
         */
        @Override
        public void act(float delta)
        {
            super.act(delta);
            if (SceneModuleBrowserUI.this.selectedNode != null)
                SceneModuleBrowserUI.this.selectedNode.actOnFilterChanged();
        }
    }

    private class FolderTreeNode extends Tree.Node
    {
        private FileHandle folder;
        /**
         * Set by filter changes and cleared by actOnFilterChanged after the grid has been rebuilt.
         */
        private boolean filterChanged = false;

        FolderTreeNode(FileHandle folder)
        {
            super(new VisLabel(folder.name()));
            this.folder = folder;
        }

        void onSelection()
        {
            // Uses the current laid-out width of the preview table to decide how many buttons fit
            // in a row.
            SceneModuleBrowserUI.this.previewGrid.refresh(
                    this.folder, (int)SceneModuleBrowserUI.this.previewView.getWidth());
        }

        void onResize()
        {
            SceneModuleBrowserUI.this.previewGrid.refresh(
                    this.folder, (int)SceneModuleBrowserUI.this.previewView.getWidth());
        }

        void onFilterChanged() { this.filterChanged = true; }

        void actOnFilterChanged()
        {
            if (this.filterChanged) {
                onSelection();
                this.filterChanged = false;
            }
        }
    }

    /**
     * Grid of checkable preview buttons for one folder. It owns one Texture per button, and they
     * stay alive until the next refresh or dispose.
     */
    private class PreviewGrid extends VisTable implements Disposable
    {
        private Array<Texture> textures = new Array<>();
        /**
         * Replaced on each refresh and holds only the current buttons. Its uncheckAll is used both
         * after filling the grid and from the add-module mode's callback.
         */
        private ButtonGroup<VisImageButton> group;

        @Override
        public void dispose()
        {
            // The add-module mode may hold one of these textures, so it is left before they are freed.
            EditModes.switchToIfCurrent(EditModes.SceneEditModule, EditModes.SceneAddModule);
            Iterables.forEach(this.textures, Texture::dispose);
            this.textures.clear();
        }

        void refresh(FileHandle folder, int tableWidth)
        {
            // Frees the old textures, first leaving the add-module mode, and then removes the old
            // cells before new textures are loaded.
            dispose();
            reset();
            this.group = new ButtonGroup<>();
            FileHandle[] images = FileUtils.list(folder, "png");
            int rowX = 0;
            // Example: a 500-pixel table gives 500 / 100 - 1 = 4. rowX counts 0 to 4, and the
            // fifth button's cell ends the row, so rows hold five buttons.
            int rowWidth = tableWidth / (previewGridSize + 4) - 1;
            for (final FileHandle image : images) {
                if (matchesFilter(image.pathWithoutExtension())) {
                    final Texture texture = new Texture(image);
                    this.textures.add(texture);
                    final Runnable clickListener = () -> {
                        EditModes.switchTo(EditModes.SceneAddModule);
                        SceneAddModuleMode addModuleMode = (SceneAddModuleMode)EditModes.get(EditModes.SceneAddModule);
                        // The module's data file is the JSON file with the same path as the PNG,
                        // e.g. room.png pairs with room.json.
                        FileHandle sceneFile = new FileHandle(image.pathWithoutExtension() + ".json");
                        addModuleMode.setModule(sceneFile, texture, () -> this.group.uncheckAll());
                        refreshEditGroupsView(image.pathWithoutExtension());
                    };

                    TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(texture));

                    VisTable tooltip = new VisTable();
                    // The tooltip preview is twice the grid size in height, with its width set
                    // from the texture's aspect. Example: a 256x128 texture gives aspect 2 and a
                    // 384x192 image.
                    float aspect = (float)texture.getWidth() / (float)texture.getHeight();
                    tooltip.add(new VisImage(drawable)).size(previewGridSize * 2 * aspect, previewGridSize * 2).row();
                    tooltip.add(new VisLabel(image.pathWithoutExtension()));
                    // Clicking the tooltip picks the module just like clicking its button.
                    tooltip.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y)
                        {
                            clickListener.run();
                        }
                    });

                    EditorImageButton imageBtn = new EditorImageButton(drawable, tooltip);
                    imageBtn.onClick(button -> {
                        // Acts only when this button ends up as the group's checked button, so a
                        // click that leaves it unchecked picks nothing.
                        if (this.group.getChecked() == button) clickListener.run();
                    });

                    Cell<?> cell = this.add(imageBtn).size(previewGridSize, previewGridSize).pad(4);
                    if (rowX < rowWidth) ++rowX;
                    else {
                        cell.row();
                        rowX = 0;
                    }
                    this.group.add(imageBtn);
                }
            }
            // Adding buttons to the group can leave one checked, so the grid starts with none
            // selected.
            this.group.uncheckAll();
        }

        /**
         * Returns true as soon as a checked group holds a module whose path contains the given
         * path as a substring. Otherwise it returns true only when every group is checked, or when
         * there are no groups. Example: with A checked and B unchecked, a module only in B, or in
         * no group, is hidden.
         */
        private boolean matchesFilter(String pathWithoutExtension)
        {
            ObjectMap<String, VisCheckBox> selections = SceneModuleBrowserUI.this.filterGroupsView.getGroupSelectors();
            boolean allGroupsEnabled = true;
            for (ObjectMap.Entry<String, VisCheckBox> selection : selections) {
                String groupName = selection.key;
                boolean groupEnabled = selection.value.isChecked();
                allGroupsEnabled &= groupEnabled;
                boolean groupContains = Box.withBoolean(contains -> {
                    contains.set(false);
                    Graphics.assets.moduleGroups.forEachModule(groupName, (path, moduleData) -> {
                        if (path.path().contains(pathWithoutExtension)) {
                            contains.set(true);
                        }
                    });
                });
                if (groupEnabled && groupContains) return true;
            }
            return allGroupsEnabled;
        }
    }
}
