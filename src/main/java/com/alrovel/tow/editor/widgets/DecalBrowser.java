/*
 * Lists editor decals as a tree of image grids and tells listeners which decal is selected. The
 * base browser starts from the keys of Graphics.assets.editorDecalPaths. populateTree adds one
 * node per path with that path's decal names, and populateTreeNode turns each name into a button
 * showing the decal from decalData. A refresh button rebuilds the decal assets, reloads the tree
 * and recompiles the scene's graphics.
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
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.widgets.browsers.EditorImageBrowser;

public class DecalBrowser extends EditorImageBrowser<DecalBrowser.DecalImageButton> {

	/**
	 * Each listener receives the selected decal, or null once the selection is cleared.
	 */
	private ListenerTable<Consumer<VoxelDecal>> selectionListener = new ListenerTable<>();

	DecalBrowser(Table parent) {
		super(parent, Graphics.assets.editorDecalPaths::keys);

		onSelection((e, b) -> selectDecal(b));
	}

	@Override
	public void resetResourceView() {
		// Reading the keys again picks up paths added or removed since the last build.
		reset(Graphics.assets.editorDecalPaths::keys);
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
				// Assets are rebuilt before the reset so the tree shows the new set, and the scene
				// is recompiled afterwards so it draws with the rebuilt decal data.
				Graphics.assets.checkAndRebuildDecals();
				resetResourceView();
				Editor.scene.recompileGraphicsScene();
			}
		});
		buttons.add(rebuild).padRight(childPad);
	}

	@Override
	protected void populateTree(TreeNode<DecalImageButton> node, Array<String> graphPaths) {
		Iterables.forEach(graphPaths, path -> {
			Array<String> nodes = Graphics.assets.editorDecalPaths.get(path);
			addNode(node, path, nodes);
		});
	}

	@Override
	protected void populateTreeNode(Grid<DecalImageButton> container, Array<String> nodeDecals) {
		Iterables.forEach(nodeDecals, decalName -> {
			VoxelDecal decal = Graphics.assets.decalData.get(decalName);
			DecalImageButton button = new DecalImageButton(decal);
			addImage(container, button);
		});
	}

	///////////////////////////////////////////////////////
	// selections

	public void onSelectDecal(Consumer<VoxelDecal> listener) {
		selectionListener.add(listener);
	}

	private void selectDecal(DecalImageButton button) {
		// If the clicked button ends up unchecked, listeners get null rather than its decal.
		DecalImageButton selected = button.isChecked() ? button : null;

		selectionListener.forEach(l -> l.accept(selected != null ? selected.decal : null));
	}

	///////////////////////////////////////////////////////
	// image button

	static class DecalImageButton extends EditorImageButton {

		private VoxelDecal decal;

		DecalImageButton(VoxelDecal decal) {
			super(createDrawable(decal), decal.getName(), 2);
			this.decal = decal;
		}

		private static TextureRegionDrawable createDrawable(VoxelDecal decal) {
			// The icon is a new TextureRegion filled from the decal's color index map within the
			// shared editor decal texture.
			return new TextureRegionDrawable(decal.getColorIndexMapTexture(new TextureRegion(), Graphics.assets.editorDecalTextures));
		}
	}

}
