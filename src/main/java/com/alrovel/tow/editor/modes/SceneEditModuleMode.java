/*
 * Holds a queue of scene modules. Each module is shown as a preview texture at a movable position
 * in the current room, and the user can pick, cycle, drag and delete these previews before they
 * are baked into the room. Moving the mouse rebuilds the list of previews under the cursor.
 * Scrolling or pressing +/- cycles through overlapping hits, and the highlighted preview is drawn
 * red, moves when dragged, and is removed on a left release while D is held. bakeQueue bakes each
 * module at its preview position, frees the previews and empties the queue, then regenerates auto
 * tiles when anything changed.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.pulp.game.scene.RoomLayerData;
import com.alrovel.pulp.game.scene.RoomLayerMap;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.TileLayerData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.TileLayer;

public class SceneEditModuleMode extends EditMode {

	/**
	 * Pairs a queued module's scene data with its own preview texture and placement; the
	 * superclass maps the target room against the scene's first room.
	 */
	private static class ModuleLayerMap extends RoomLayerMap {

		final Texture previewTexture;
		final IntVector2 previewPosition;
		final SceneData sceneData;
		final boolean forceGrid;

		ModuleLayerMap( Room target, SceneData sceneData, boolean forceGrid, Texture previewTexture, IntVector2 previewPosition ) {
			super( target, sceneData.rooms.first() );
			// A new Texture is built from the given texture's data; this item owns it, and it is
			// disposed when the item is baked or removed.
			this.previewTexture = new Texture( previewTexture.getTextureData() );
			this.previewPosition = new IntVector2( previewPosition );
			this.sceneData = sceneData;
			this.forceGrid = forceGrid;
		}
	}

	//Queued rooms
	private Array<ModuleLayerMap> queue = new Array<>();

	//Interactions
	private Array<ModuleLayerMap> pickInstances = new Array<>();
	private int selectedPickInstance = 0;
	private IntVector3 mouseDragPosition = new IntVector3( );
	private IntVector3 mouseDragStartPosition = new IntVector3( );
	/**
	 * Distance from the preview origin to the grab point, so a dragged preview keeps its place
	 * under the cursor instead of jumping its origin to it.
	 */
	private IntVector2 mouseDragInstanceOffset = new IntVector2( );
	private IntRectangle tmpBounds = new IntRectangle();

	private IntVector3 renderPosition = new IntVector3( );

	/**
	 * The item is built before the room check, so its constructor runs even when the call then
	 * aborts.
	 */
	void addToQueue( SceneData data, boolean forceGrid, Texture previewTexture, IntVector2 previewPosition  ){
		Room targetRoom = Editor.scene.getRoom( );
		ModuleLayerMap queueItem = new ModuleLayerMap( targetRoom, data, forceGrid, previewTexture, previewPosition );

		if( targetRoom == null ){
			Editor.log.error( "No room selected. Aborting!" );
			return;
		}

		//Make queue
		queue.add( queueItem );
	}

	/**
	 * Returns true only if at least one item changed the room; an empty queue returns false
	 * without touching the room.
	 */
	public boolean bakeQueue(){
		if( queue.size == 0 )
			return false;

		boolean updated = false;
		Room targetRoom = Editor.scene.getRoom( );

		// Read once, before any item is baked, and used afterwards to pick the tile set for
		// auto-tile regeneration.
		String tileSetName = targetRoom.getRoomData( ).getMostUsedTileSet( );
		for( ModuleLayerMap item : queue ) {
			int offsetX = item.previewPosition.x;
			int offsetY = item.previewPosition.y;

			if( item.mapRoomLayers( ) ) {
				try {
					// The call comes before "|| updated" so every item is still baked after an
					// earlier one already set updated to true.
					updated = item.bakeRoomData( GraphicsScenes.Default, offsetX, offsetY ) || updated;
				} catch ( RuntimeException e ) {
					com.alrovel.pulp.graphics.Graphics.log.error( "Exception while baking room layer. This is bad!", e );
				}
			} else {
				Editor.log.error( "Could not resolve layers with current scene. Skipping!" );
			}

			item.previewTexture.dispose( );
		}
		queue.clear( );

		if( updated ) {

			TileLayerAutoTilesMode autoTilesMode = EditModes.get( EditModes.TileLayerAutoTiles, TileLayerAutoTilesMode.class );

			//Re-generate auto tiles
			VoxelTileSet tileSet = Graphics.assets.tileSetData.get(tileSetName);
			autoTilesMode.fillRoomWithAutoTiles( targetRoom, tileSet );

			// Auto-tile filling runs first, then each tile layer flushes its queued changes.
			Iterables.forEach( targetRoom.tileLayers, TileLayer::flushQueue );
		}

		return updated;
	}

	private boolean mustEnforceLayer( RoomLayerData sourceLayer ) {

		if( sourceLayer.visible )
			return true;

		if( sourceLayer instanceof TileLayerData ) {
			TileLayerData tileLayerData = ( TileLayerData ) sourceLayer;
			for ( TileLayerData.Set set : tileLayerData.sets ) {
				if( !TileLayerData.Set.isSpecialType( set.setName ) && set.getContentCount( ) > 0 )
					return false;
			}
			return true;
		}

		return false;
	}

	@Override
	public void onEnterMode() {

	}

	@Override
	public void onExitMode() {

	}

	@Override
	public void renderSceneView(Batch batch) {

		renderQueueInSceneView(batch, 1);
	}

	void renderQueueInSceneView( Batch batch, float previewAlpha ) {
		for ( ModuleLayerMap item : queue ) {

			// The highlighted item is drawn opaque red and all others white at previewAlpha.
			if ( getHighlightSelection( ) == item )
				batch.setColor( Color.RED );
			else
				batch.setColor( 1, 1, 1, previewAlpha );

			// Only x is shifted by the snapshot crop origin; y uses the preview position as is.
			batch.draw( item.previewTexture, item.previewPosition.x + item.sceneData.snapshotCrop.orig.x, item.previewPosition.y );
		}
	}

	private void removeQueueItem( ModuleLayerMap item ){
		int index = pickInstances.indexOf( item, true );
		if( index >= 0 ){
			pickInstances.removeIndex( index );
			// Keeps the selection inside the shrunk list; for example, with 3 picks, selection 2
			// and index 1 removed, it becomes min(2, min(1, 1)) = 1.
			selectedPickInstance = Math.min( selectedPickInstance, Math.min( index, pickInstances.size - 1 ) );
		}

		item.previewTexture.dispose( );
		queue.removeValue( item, true );
	}

	/**
	 * Hit-tests every queued preview's texture rectangle at its preview position and collects all
	 * hits in queue order, so overlapping previews can be cycled.
	 */
	private boolean pickSelection(int x, int y) {
		pickInstances.clear( );
		Iterables.forEach( queue, item -> {
			tmpBounds.orig.set( item.previewPosition );
			tmpBounds.dims.set( item.previewTexture.getWidth( ), item.previewTexture.getHeight( ) );

			if ( tmpBounds.contains( x, y ) )
				pickInstances.add( item );
		} );
		selectedPickInstance = MathUtils.clamp( selectedPickInstance, 0, pickInstances.size - 1 );

		return pickInstances.size > 0;
	}

	private ModuleLayerMap getHighlightSelection( ) {
		// The index is clamped again here because it may be out of range after picks change.
		if ( pickInstances.size > 0  )
			return pickInstances.get( Math.min( selectedPickInstance, pickInstances.size - 1 ) );
		return null;
	}

	/**
	 * Wraps in both directions; with 3 picks, -1 from index 0 gives (0 + 3 - 1) % 3 = 2.
	 */
	private void cyclePickSelection( int direction ) {
		if ( pickInstances.size > 0  ) {
			if ( direction > 0 )
				selectedPickInstance = ( selectedPickInstance + 1 ) % pickInstances.size;
			else
				selectedPickInstance = ( selectedPickInstance + pickInstances.size  - 1 ) % pickInstances.size;
		}
	}

	@Override
	public void reset() {

	}

	// region Inputs

	@Override
	public void onKeyTyped(char character) {
		if( pickInstances.size <= 0 )
			return;

		if ( character == '+' )
			cyclePickSelection( 1 );
		else if ( character == '-' )
			cyclePickSelection( -1 );
	}

	@Override
	public void onMouseDown(int screenX, int screenY, int button) {
		if( button == Input.Buttons.LEFT ) {

			ModuleLayerMap highlight = getHighlightSelection( );
			if ( highlight != null ){
				// Records the world grab point and its offset from the highlighted preview, which
				// onMouseDragged uses.
				mouseDragStartPosition.set( Editor.scene.unprojectScreenXY( screenX, screenY, 0 ) );
				mouseDragInstanceOffset.set( mouseDragStartPosition ).sub( highlight.previewPosition );
			}
		}
	}

	@Override
	public void onMouseDragged(int screenX, int screenY, int button) {
		// No re-pick happens while dragging, so the preview highlighted at mouse-down stays the
		// one being moved.
		mouseDragPosition.set( Editor.scene.unprojectScreenXY( screenX, screenY, 0 ) );
		ModuleLayerMap highlight = getHighlightSelection( );
		if( highlight != null ){
			highlight.previewPosition.set( mouseDragPosition ).sub( mouseDragInstanceOffset );

			// Snaps to a 32-unit grid when the module forces a grid or left shift is held;
			// otherwise to 1.
			int snap = ( !highlight.forceGrid && !Gdx.input.isKeyPressed( Input.Keys.SHIFT_LEFT ) ? 1 : 32 );
			highlight.previewPosition.snap( snap, snap );
		}
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button) {
		if ( button == Input.Buttons.LEFT ) {
			ModuleLayerMap highlight = getHighlightSelection( );

			// Holding D while releasing the left button deletes the highlighted preview instead of
			// ending a drag.
			if ( Gdx.input.isKeyPressed( Input.Keys.D )  && highlight != null) {
				removeQueueItem( highlight );
			}
		}
	}

	@Override
	public void onMouseMoved(int x, int y) {
		// Re-picks on every move so the highlight follows the cursor.
		renderPosition.set( Editor.scene.unprojectScreenXY( x, y, 0 ) );

		pickSelection( renderPosition.x, renderPosition.y );
	}

	@Override
	public void onScrolled(int direction) {
		cyclePickSelection( direction );
	}

	// endregion
}
