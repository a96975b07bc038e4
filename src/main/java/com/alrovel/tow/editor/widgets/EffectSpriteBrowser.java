/*
 * Lists 2D effect sprites as a tree of image grids and tells listeners which sprite is selected.
 * The tree starts from the keys of Graphics.assets.editorEffectSpritePaths. populateTree adds one
 * node per path with its sprite names, and populateTreeNode turns each name into a button that
 * draws the sprite from effectSpriteData. A refresh button rebuilds the effect sprite assets and
 * reloads the tree.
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
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.widgets.browsers.EditorImageBrowser;

public class EffectSpriteBrowser extends EditorImageBrowser<EffectSpriteBrowser.EffectSpriteImageButton> {

	/**
	 * Listeners are added through onSelectSprite, and each receives the selected sprite, or null
	 * after deselection.
	 */
	private ListenerTable<Consumer<EffectSprite2D>> selectionListeners = new ListenerTable<>();

	EffectSpriteBrowser(Table parent) {
		super(parent, Graphics.assets.editorEffectSpritePaths::keys);

		onSelection((e, b) -> selectSprite(b));
	}

	@Override
	public void resetResourceView() {
		// Reading the path keys again picks up sprites added or removed since the last build.
		reset(Graphics.assets.editorEffectSpritePaths::keys);
	}

	@Override
	protected void populateButtonBar(VisTable buttons, int childPad) {
		VisImageButton rebuild = new VisImageButton(
				Editor.uiStyles.genericRefreshIcon.up,
				Editor.uiStyles.genericRefreshIcon.down,
				Editor.uiStyles.genericRefreshIcon.checked
		);
		rebuild.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Rebuilding comes first so the reset lists the new set; unlike the decal refresh,
				// the scene is not recompiled here.
				Graphics.assets.checkAndRebuildEffectSprites();
				resetResourceView();
			}
		});
		buttons.add(rebuild).padRight(childPad);
	}

	@Override
	protected void populateTree(TreeNode<EffectSpriteImageButton> node, Array<String> graphPaths) {
		Iterables.forEach(graphPaths, path -> {
			Array<String> nodes = Graphics.assets.editorEffectSpritePaths.get(path);
			addNode(node, path, nodes);
		});
	}

	@Override
	protected void populateTreeNode(Grid<EffectSpriteImageButton> container, Array<String> nodeEffectSprites) {
		Iterables.forEach(nodeEffectSprites, sprName -> {
			EffectSprite2D effectSprite = Graphics.assets.effectSpriteData.get(sprName);
			EffectSpriteImageButton button = new EffectSpriteImageButton(effectSprite);
			addImage(container, button);
		});
	}

	///////////////////////////////////////////////////////
	// selections

	public void onSelectSprite(Consumer<EffectSprite2D> listener) {
		selectionListeners.add(listener);
	}

	private void selectSprite(EffectSpriteImageButton button) {
		// If the clicked button ends up unchecked, listeners get null instead of its sprite, so
		// one handler covers both select and deselect.
		EffectSpriteImageButton selected = button.isChecked() ? button : null;

		selectionListeners.forEach(l -> l.accept(selected != null ? selected.sprite : null));
	}

	///////////////////////////////////////////////////////
	// image button

	static class EffectSpriteImageButton extends EditorImageButton {

		private EffectSprite2D sprite;

		EffectSpriteImageButton(EffectSprite2D sprite) {
			super(createDrawable(sprite), sprite.getName(), 2);
			this.sprite = sprite;
		}

		private static TextureRegionDrawable createDrawable(EffectSprite2D sprite) {
			// The icon region is a new TextureRegion that the asset store fills for this sprite.
			return new TextureRegionDrawable(Graphics.assets.getEffectSpriteTextureRegion(new TextureRegion(), sprite));
		}
	}

}
