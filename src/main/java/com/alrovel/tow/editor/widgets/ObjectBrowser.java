/*
 * An image browser for voxel object sprites, grouped by the keys of
 * Graphics.assets.editorObjectPaths. populateTree adds one node per path key with that key's
 * object names, and populateTreeNode adds one button per name, with view 0 as its thumbnail. When
 * a button's selection changes, listeners receive the sprite and its chosen view index, or null
 * and 0 if the button ended up unchecked. A right click opens an ObjectViewSelector; picking a
 * view there stores it, checks the button and notifies the listeners again.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSpriteView;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.state.EditModeStateListener;
import com.alrovel.tow.editor.widgets.browsers.EditorImageBrowser;

public class ObjectBrowser extends EditorImageBrowser<ObjectBrowser.ObjectImageButton> implements EditModeStateListener {

    /**
     * Listeners get the selected sprite and its view index, or null and 0 on deselection.
     */
    private ListenerTable<BiConsumer<VoxelSprite, Integer>> selectionListeners = new ListenerTable<>();

    ObjectBrowser(Table owner) {
        // The base class receives a supplier of path keys rather than a fixed list, so
        // resetResourceView can re-read them after assets are rebuilt.
        super(owner, Graphics.assets.editorObjectPaths::keys);
        onSelection((this_, selected) -> selectObject(selected));
        EditModes.addListener(this);
    }

    @Override
    public void resetResourceView() {
        reset(Graphics.assets.editorObjectPaths::keys);
    }

    @Override
    protected void populateButtonBar(VisTable buttonBar, int buttonPadding) {
        VisImageButton refreshButton = new VisImageButton(Editor.uiStyles.genericRefreshIcon.up,
                Editor.uiStyles.genericRefreshIcon.down, Editor.uiStyles.genericRefreshIcon.checked);
        refreshButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Rebuilds the object assets and refills the browser before waiting for loading to
                // finish.
                Graphics.assets.checkAndRebuildObjects();
                resetResourceView();

                // Holds the click handler until checkDeferredLoadAsync returns true, polling every
                // 100 ms. An interrupt is swallowed and polling continues.
                while (!Graphics.assets.checkDeferredLoadAsync(PulpHero.executor)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        /* intentionally left empty */
                    }
                }
                // Runs only after deferred loading has completed, so the scene is rebuilt with the
                // loaded objects.
                Editor.scene.recompileGraphicsScene();
            }
        });

        buttonBar.add(refreshButton).padRight(buttonPadding);
    }

    @Override
    protected void populateTree(TreeNode<ObjectImageButton> rootNode, Array<String> names) {
        Iterables.forEach(names, path -> {
            // Each path key maps to the object names shown inside that key's node.
            Array<String> objectNames = Graphics.assets.editorObjectPaths.get(path);
            addNode(rootNode, path, objectNames);
        });
    }

    @Override
    protected void populateTreeNode(Grid<ObjectImageButton> table, Array<String> names) {
        Iterables.forEach(names, name -> {
            VoxelSprite sprite = Graphics.assets.objectData.get(name);
            ObjectImageButton objectView = new ObjectImageButton(sprite);
            addImage(table, objectView);
        });
    }

    public void onSelectObject(BiConsumer<VoxelSprite, Integer> onSelect) {
        selectionListeners.add(onSelect);
    }

    private void selectObject(ObjectImageButton objectView) {
        // A button that the click left unchecked counts as a deselection.
        ObjectImageButton selected = objectView.isChecked() ? objectView : null;
        selectionListeners.forEach(l -> {
            if (selected != null) {
                // The view index comes from the button's box: 0 unless a view was picked through
                // the right-click selector.
                l.accept(selected.sprite, selected.view.get());
            } else {
                l.accept(null, 0);
            }
        });
    }

    @Override
    public void onEditModeEntered(EditModes editMode, EditModes previousMode) {
        // Leaving add mode for edit mode clears the tree selection; other mode changes keep it.
        if (editMode == EditModes.ObjectLayerEditObject && previousMode == EditModes.ObjectLayerAddObject) {
            tree.getSelection().clear();
        }
    }

    class ObjectImageButton extends EditorImageButton {
        private VoxelSprite sprite;
        /**
         * A mutable box, so the anonymous selector listener can change the view index. It starts
         * at 0, the same view as the thumbnail.
         */
        private final Box.Integer view = new Box.Integer(0);

        ObjectImageButton(VoxelSprite sprite) {
            super(createDrawable(sprite.getView(0)), sprite.getName(), 2.0f);

            this.sprite = sprite;

            // Reacts only to the right mouse button; left clicks go through the base browser's
            // selection.
            addListener(new ClickListener(Input.Buttons.RIGHT) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ObjectViewSelector selector = new ObjectViewSelector(event.getStageX(),
                            event.getStageY(),
                            new ObjectViewSelector.Listener() {
                                @Override
                                public VoxelSprite getSprite() {
                                    return sprite;
                                }

                                @Override
                                public void onSelectViewIndex(int selectedIndex) {
                                    // Stores the picked view, forces the button checked and
                                    // notifies listeners directly with the new index.
                                    view.set(selectedIndex);
                                    setChecked(true);
                                    selectObject(ObjectImageButton.this);
                                }
                    });
                    // The selector is placed on this button's stage at the click's stage
                    // coordinates.
                    getStage().addActor(selector);
                }
            });
        }
    }

    /**
     * Builds the thumbnail from the view's color index map, using the shared editor object
     * textures and a new TextureRegion.
     */
    private static TextureRegionDrawable createDrawable(VoxelSpriteView view) {
        return new TextureRegionDrawable(
                view.getColorIndexMapTexture(new TextureRegion(), Graphics.assets.editorObjectTextures));
    }
}
