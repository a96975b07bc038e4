/*
 * Places copies of a chosen voxel sprite onto the selected sprite layer. The sprite comes either
 * from the sprite browser, registered in init, or from SpriteLayerEditSpriteMode's copy-highlight
 * callback. Either way a preview instance is built that follows the mouse, is drawn red at its
 * isometric world position and can be mirrored with X. A left release adds a copy to the layer,
 * and a right release clears the sprite and browser selection. Selecting a layer that is not a
 * sprite layer sets spriteLayer to null, which turns off rendering and placement.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.utils.EditSnapModes;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.SpriteLayer;

public class SpriteLayerAddSpriteMode extends EditMode implements LayerViewListener {

	private SpriteLayer spriteLayer;

	private VoxelSprite2D sprite;
	private SpriteInstance previewInstance;
	private IntVector2 previewOffset = new IntVector2( );

	private final TextureRegion renderRegion = new TextureRegion();
	private final IntVector3 renderPosition = new IntVector3();

	public SpriteLayerAddSpriteMode( ) {

		//Allow copying of sprite instances from other instances
		SpriteLayerEditSpriteMode.onCopyHighlight( ( sprite, instance ) -> {

			this.sprite = sprite;
			previewInstance = new SpriteInstance( ( SpriteInstance ) instance );
			previewInstance.prepare( );
			previewOffset.set( 0, 0 );
		} );
	}

	@Override
	public void init() {
		super.init();
		Editor.ui.widgets.spriteBrowser.onSelectSprite( this::activeSprite );
	}

	@Override
	public void onLayerSelected( Room room, RoomLayer layer ) {
		this.spriteLayer =  ( layer instanceof SpriteLayer ) ? ( ( SpriteLayer ) layer ) : null;
	}

	/**
	 * A null sprite clears the preview and the browser selection; a non-null one starts a fresh
	 * preview at the origin for all times of day.
	 */
	private void activeSprite( VoxelSprite2D sprite ) {
		this.sprite = sprite;
		this.previewInstance = null;

		if( sprite != null ) {
			previewInstance = new SpriteInstance( sprite, IntVector3.ZERO, TimeOfDay.Always );
			previewOffset.set( 0, 0 );
		}
		else {
			Editor.ui.widgets.spriteBrowser.clearSelection();
			EditModes.switchToIfCurrent( EditModes.SpriteLayerEditSprite, EditModes.SpriteLayerAddSprite );
		}
	}

	@Override
	public void reset() {
		spriteLayer = null;
		sprite = null;
		previewInstance = null;
	}

	@Override
	public void renderSceneView(Batch batch) {
		if( spriteLayer == null || sprite == null )
			return;

		//Get preview region
		Graphics.assets.getSpriteEditorColorMapRegion( renderRegion, sprite, 0 );

		//Get render position
		previewInstance.getPosition( renderPosition );
		// Converts the preview's isometric position to a world drawing position in place.
		Isometric.convertToGeometryWorldPosition( renderPosition, renderPosition );
		batch.setColor( 1, 0, 0, 1 );

		int width = renderRegion.getRegionWidth();
		int height = renderRegion.getRegionHeight();

		// width / 2 is integer division; a 15-pixel-wide region is drawn from position x - 7.
		float x = renderPosition.x - width / 2;
		float y = renderPosition.y;

		boolean mirrored = previewInstance.isMirrored();

		// Mirrored previews are shifted one pixel left.
		if ( mirrored ) x -= 1;
		batch.draw(
			renderRegion.getTexture(),
			x, y,
			width, height,
			renderRegion.getRegionX(),
			renderRegion.getRegionY(),
			width, height,
			mirrored,
			previewInstance.isFlipped());
	}

	// region Input

	@Override
	public void onMouseUp(int screenX, int screenY, int button) {
		if( spriteLayer == null )
			return;

		if( button == Input.Buttons.LEFT ) {

			if( sprite != null ) {
				IntVector3 position = new IntVector3( previewInstance.getPosition( new IntVector3( ) ) );

				// The placed data starts from the preview's data, and its position field gets its
				// own vector.
				SpriteInstanceData placementInstance = new SpriteInstanceData( previewInstance.getJsonData( ) );
				placementInstance.position = new IntVector3( position );

				// The mode stays active with the same preview, so each left release places another
				// copy.
				spriteLayer.addSprite( GraphicsScenes.Default, sprite, placementInstance );
			}
		}
		else if( button == Input.Buttons.RIGHT ) {
			activeSprite( null );
		}
	}

	@Override
	public void onMouseMoved(int screenX, int screenY) {
		if( spriteLayer == null || previewInstance == null )
			return;

		renderPosition.set( Editor.scene.unprojectScreenXY( screenX, screenY , 0 ) );
		// Keeps the preview's current z instead of taking z from the unprojected point.
		renderPosition.z = previewInstance.getPosition( new IntVector3( ) ).z;
		previewInstance.setPosition( renderPosition );

		EditSnapModes.Axis snapAxis = EditSnapModes.getAxis( );
		// Snapping to the scene grid applies only when the snap axis is Z.
		if( snapAxis == EditSnapModes.Axis.Z ) {
			IntVector3 positionToSnap = previewInstance.getPosition( new IntVector3( ) );
			Editor.scene.snapPosition( positionToSnap );
			previewInstance.setPosition( positionToSnap );
		}
	}


	@Override
	public void onKeyUp(int keycode) {
		if( previewInstance == null )
			return;

		//Toggle mirroring of the preview
		if( keycode == Input.Keys.X ) {
			boolean mirrored = previewInstance.isMirrored( );
			// Mirroring is toggled by writing the preview's data directly; renderSceneView reads
			// it back through isMirrored.
			previewInstance.getJsonData( ).mirrored = !mirrored;
		}
	}

	// endregion
}
