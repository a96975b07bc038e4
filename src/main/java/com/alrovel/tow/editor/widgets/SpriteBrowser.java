/*
 * Lets the editor browse sprites in a tree grouped by the paths in editorSpritePaths, with one
 * image button per sprite. The base browser is built from a supplier of those path keys.
 * populateTree adds a node for each path with its sprite names, and populateTreeNode turns each
 * name into a SpriteImageButton from spriteData. When a button is selected, selectSprite passes
 * its sprite, or null if it is unchecked, to every listener registered with onSelectSprite. The
 * refresh button rebuilds the sprites and then resets the view from the current keys.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.widgets.browsers.EditorImageBrowser;

public class SpriteBrowser extends EditorImageBrowser<SpriteBrowser.SpriteImageButton> {
    private ListenerTable<Consumer<VoxelSprite2D>> selectionListeners;

    SpriteBrowser(final Table table) {
        // A method reference is passed instead of the key set, so the keys are read whenever the
        // supplier is called.
        super(table, Graphics.assets.editorSpritePaths::keys);
        selectionListeners = new ListenerTable<>();
        onSelection((browser, button) -> selectSprite(button));
    }

    @Override
    public void resetResourceView() {
        reset(Graphics.assets.editorSpritePaths::keys);
    }

    @Override
    protected void populateButtonBar(final VisTable buttonBar, int padRight) {
        VisImageButton refreshButton = new VisImageButton(Editor.uiStyles.genericRefreshIcon.up,
            Editor.uiStyles.genericRefreshIcon.down, Editor.uiStyles.genericRefreshIcon.checked);
        refreshButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Graphics.assets.checkAndRebuildSprites();
                // The view is reset after checkAndRebuildSprites so the tree is built from the
                // path keys as they stand after the rebuild.
                resetResourceView();
            }
        });
        buttonBar.add(refreshButton).padRight(padRight);
    }

    @Override
    protected void populateTree(TreeNode<SpriteImageButton> parentNode, Array<String> paths) {
        Iterables.forEach(paths, path -> {
            final Array<String> spriteNames = Graphics.assets.editorSpritePaths.get(path);
            addNode(parentNode, path, spriteNames);
        });
    }

    @Override
    protected void populateTreeNode(Grid<SpriteImageButton> table, Array<String> names) {
        Iterables.forEach(names, name -> {
            // The button is built from whatever spriteData returns for the name. A name missing
            // there gives a null sprite, which fails when SpriteImageButton calls getName on it.
            VoxelSprite2D sprite = Graphics.assets.spriteData.get(name);
            SpriteImageButton spriteView = new SpriteImageButton(sprite);
            addImage(table, spriteView);
        });
    }

    public void onSelectSprite(Consumer<VoxelSprite2D> listener) {
        selectionListeners.add(listener);
    }

    private void selectSprite(SpriteImageButton spriteView) {
        // An unchecked button means the selection was cleared, so listeners get null rather than
        // that button's sprite.
        SpriteImageButton selectedView = spriteView.isChecked() ? spriteView : null;
        selectionListeners.forEach(listener -> listener.accept(selectedView != null ? selectedView.sprite : null));
    }

    /**
     * Keeps the sprite it shows, so a selection can hand the sprite itself to listeners.
     */
    static class SpriteImageButton extends EditorImageButton {
        private VoxelSprite2D sprite;

        SpriteImageButton(VoxelSprite2D sprite) {
            super(createDrawable(sprite), sprite.getName(), 2.0F);
            this.sprite = sprite;
        }

        private static TextureRegionDrawable createDrawable(VoxelSprite2D sprite) {
            // A new TextureRegion is passed for getSpriteEditorColorMapRegion to use, and the
            // drawable wraps the region that call returns.
            return new TextureRegionDrawable(Graphics.assets.getSpriteEditorColorMapRegion(new TextureRegion(), sprite, 0));
        }
    }
}
