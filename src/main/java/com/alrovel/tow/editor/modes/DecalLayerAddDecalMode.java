/*
 * Places copies of one chosen voxel decal onto the selected decal layer. The decal comes either
 * from the decal browser, registered in init, or from a highlight copied in the edit-decal mode,
 * registered in the constructor. Both paths set decal, a preview instance and a half-size offset
 * taken from the decal's texture region. Mouse movement moves the preview, and rendering draws the
 * region tinted red and centred on it. A left release adds the decal at that spot to both the
 * layer and the scene, and a right release drops the decal.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelDecalBatchSupplier;
import com.alrovel.game.graphics.voxel.VoxelDecalInstance;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.DecalLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class DecalLayerAddDecalMode extends EditMode implements LayerViewListener {

	private DecalLayer layer;
	private VoxelDecal decal;
	private VoxelDecalInstance previewInstance;
	private IntVector2 previewOffset = new IntVector2();
	/**
	 * Reused for every texture lookup; previewOffset holds half its size so the preview centres on
	 * the cursor.
	 */
	private TextureRegion renderRegion = new TextureRegion();

	DecalLayerAddDecalMode() {
		DecalLayerEditDecalMode.onCopyHighlight((VoxelDecal highlightDecal, VoxelDecalInstance highlightInstance) -> {
			decal = highlightDecal;
			// The preview is built from the highlighted instance, so later placements start from
			// its settings.
			previewInstance = new VoxelDecalInstance(highlightInstance);
			decal.getColorIndexMapTexture(renderRegion, Graphics.assets.editorDecalTextures);
			previewOffset.set(renderRegion.getRegionWidth() / 2, renderRegion.getRegionHeight() / 2);
		});
	}

	@Override
	public void init() {
		super.init();
		// Browser selections go through activeDecal, the same path a right-click cancel takes with
		// null.
		Editor.ui.widgets.decalBrowser.onSelectDecal(this::activeDecal);
	}

	@Override
	public void onLayerSelected(Room room, RoomLayer layer) {
		this.layer = layer instanceof DecalLayer ? (DecalLayer)layer : null;
	}

	private void activeDecal(VoxelDecal decal) {
		this.decal = decal;
		previewInstance = null;
		if (decal != null) {
			// A browser pick starts from a fresh instance rather than one built from a copied
			// highlight.
			previewInstance = new VoxelDecalInstance();
			decal.getColorIndexMapTexture(renderRegion, Graphics.assets.editorDecalTextures);
			previewOffset.set(renderRegion.getRegionWidth() / 2, renderRegion.getRegionHeight() / 2);
		} else {
			// Null clears the browser selection and passes the edit and add decal modes to
			// EditModes.switchToIfCurrent.
			Editor.ui.widgets.decalBrowser.clearSelection();
			EditModes.switchToIfCurrent(EditModes.DecalLayerEditDecal, EditModes.DecalLayerAddDecal);
		}
	}

	@Override
	public void reset() {
		// Clears the layer, decal and preview; the callbacks registered in the constructor and
		// init stay in place.
		layer = null;
		decal = null;
		previewInstance = null;
	}

	@Override
	public void renderSceneView(Batch batch) {
		if (layer == null || decal == null)
			return;

		decal.getColorIndexMapTexture(renderRegion, Graphics.assets.editorDecalTextures);
		batch.setColor(1, 0, 0, 1);
		// Drawn with its corner at the position minus previewOffset, so the preview is centred on
		// the cursor.
		batch.draw(renderRegion, previewInstance.position.x - previewOffset.x,
			previewInstance.position.y - previewOffset.y);
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button) {
		if (layer == null)
			return;
		if (button == Buttons.LEFT) {
			if (decal != null) {
				// Stores the corner rather than the centre: a preview at (100,100) with a 32x16
				// region is placed at (84,92).
				IntVector2 position = new IntVector2(previewInstance.position);
				position.sub(previewOffset.x, previewOffset.y);
				VoxelDecalInstance placementInstance = new VoxelDecalInstance(previewInstance);
				placementInstance.position.set(position);
				layer.addDecal(decal, placementInstance);
				// The scene gets a one-item supplier for this placement at the layer's sort index,
				// and refresh is called afterwards.
				Editor.scene.addDecal(layer.getSortIndex(), new VoxelDecalBatchSupplier() {
					public int getSize() { return 1; }
					public void fetchIndex(int index) {}
					public VoxelDecal getDecal() { return DecalLayerAddDecalMode.this.decal; }
					public VoxelDecalInstance getInstance() { return placementInstance; }
				});
				Editor.scene.refresh();
			}
		} else if (button == Buttons.RIGHT)
			activeDecal(null);
	}

	@Override
	public void onMouseMoved(int screenX, int screenY) {
		if (layer == null || decal == null)
			return;
		// Unprojects onto the plane z = 0; the (int) casts truncate toward zero, so -3.7 becomes
		// -3.
		Vector3 out = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY,
				new Plane(Vector3.Z, 0));
		IntVector3 position = new IntVector3((int)out.x, (int)out.y, (int)out.z);
		previewInstance.position.set(position.x, position.y);
		// With left shift held, the position goes through snap(32, 32) and then gains 16 on each
		// axis.
		if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT))
			previewInstance.position.snap(32, 32).add(16, 16);
	}
}
