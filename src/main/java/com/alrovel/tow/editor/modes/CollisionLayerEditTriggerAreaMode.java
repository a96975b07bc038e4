/*
 * Lets the editor pick, move, resize and delete trigger areas on the selected collision layer.
 * Mouse movement maps the cursor to a tile and gathers every area whose bounds contain it into
 * pickInstances. selectedPickInstance, cycled with '+', '-' or the scroll wheel, picks the area
 * the other handlers act on. A press snapshots the start tile and the area's bounds, drags
 * recompute position or size from that snapshot, and a release with D held deletes the area.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.gameplay.objects.TriggerArea;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class CollisionLayerEditTriggerAreaMode extends EditMode implements LayerViewListener {

	/**
	 * Null unless the selected layer is a collision layer; the guarded handlers then do nothing.
	 */
	private CollisionLayer collisionLayer;
	private Array<TriggerArea> pickInstances = new Array<>();
	/**
	 * Can point past the end after a removal; getHighlightSelection caps it.
	 */
	private int selectedPickInstance = 0;
	private IntVector2 tmpIVec2 = new IntVector2();
	private IntVector2 mouseDragStartTile = new IntVector2();
	private IntRectangle selectionDragStartBounds = new IntRectangle();

	@Override
	public void onLayerSelected(Room room, RoomLayer layer) {
		this.collisionLayer = layer instanceof CollisionLayer ?
				(CollisionLayer) layer : null;
	}

	@Override
	public void onMouseDown(int screenX, int screenY, int button) {
		if (collisionLayer == null)
			return;
		TriggerArea highlight = getHighlightSelection();
		if (highlight == null)
			return;
		unprojectTilePosition(mouseDragStartTile, screenX, screenY);
		// Drags compute from these values rather than from the previous drag event, so the result
		// depends only on the start and current tile.
		selectionDragStartBounds.set(highlight.bounds);
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button) {
		if (collisionLayer == null)
			return;
		TriggerArea highlight = getHighlightSelection();
		if (highlight == null)
			return;
		if (Gdx.input.isKeyPressed(Keys.D)) {
			collisionLayer.removeTriggerArea(highlight);
			// Removing the area from pickInstances too keeps it from remaining the highlight.
			pickInstances.removeValue(highlight, true);
		}
	}

	@Override
	public void onMouseDragged(int screenX, int screenY, int button) {
		if (collisionLayer == null)
			return;
		// Uses the highlight picked before the press; this handler does not re-pick.
		TriggerArea highlight = getHighlightSelection();
		if (highlight == null)
			return;
		unprojectTilePosition(tmpIVec2, screenX, screenY);
		// S held resizes, keeping each axis at least 1 tile. Otherwise the origin moves by the
		// tile delta from the press, so origin (2,2) pressed at (3,3) and dragged to (1,3) becomes
		// (0,2).
		if (Gdx.input.isKeyPressed(Keys.S)) {
			int w = Math.max(1, selectionDragStartBounds.dims.x + tmpIVec2.x - mouseDragStartTile.x);
			int h = Math.max(1, selectionDragStartBounds.dims.y + tmpIVec2.y - mouseDragStartTile.y);
			highlight.bounds.dims.set(w, h);
		} else
			highlight.bounds.orig.set(selectionDragStartBounds.orig).add(tmpIVec2).sub(mouseDragStartTile);
	}

	@Override
	public void onMouseMoved(int screenX, int screenY) {
		if (collisionLayer == null)
			return;
		unprojectTilePosition(tmpIVec2, screenX, screenY);
		pickSelection(tmpIVec2.x, tmpIVec2.y);
	}

	@Override
	public void onMouseDoubleClick(int screenX, int screenY) {
		TriggerArea highlight = getHighlightSelection();
		// Opens the properties window for the current highlight and has no layer check.
		if (highlight != null)
			Editor.ui.addWindow(new ObjectPropertiesWindow(highlight));
	}

	@Override
	public void onKeyTyped(char character) {
		if (pickInstances.size > 0) {
			if (character == '+')
				cyclePickSelection(1);
			else if (character == '-')
				cyclePickSelection(-1);
		}
	}

	@Override
	public void onScrolled(int direction) {
		// Zero or a negative direction steps back.
		cyclePickSelection(direction);
	}

	private IntVector2 unprojectTilePosition(IntVector2 out, int screenX, int screenY) {
		out.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));
		// Snaps with MathUtilsExt.floorNeg against the tile size and divides by it, turning world
		// units into a tile index.
		out.x = MathUtilsExt.floorNeg(out.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
		out.y = MathUtilsExt.floorNeg(out.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();
		return out;
	}

	private void pickSelection(int tileX, int tileY) {
		pickInstances.clear();
		CollisionLayerData layerData
			= collisionLayer.getLayerData();
		layerData.forEachTriggerArea(area -> {
			if (area.bounds.contains(tileX, tileY))
				pickInstances.add(area);
		});
		// With no picks the upper bound is -1; readers check size first, so that index is never
		// used.
		selectedPickInstance = MathUtils.clamp(selectedPickInstance, 0, pickInstances.size-1);
	}

	private TriggerArea getHighlightSelection() {
		if (pickInstances.size > 0)
			return pickInstances.get(Math.min(selectedPickInstance, pickInstances.size - 1));
		return null;
	}

	private void cyclePickSelection(int direction) {
		if (pickInstances.size > 0) {
			// Wraps in both directions: with 4 picks, back from 0 gives 3 and forward from 3 gives
			// 0.
			if (direction > 0)
				selectedPickInstance = (selectedPickInstance + 1) % pickInstances.size;
			else
				selectedPickInstance = (selectedPickInstance + pickInstances.size - 1) % pickInstances.size;
		}
	}

	public boolean isSelected(TriggerArea area) {
		return getHighlightSelection() == area;
	}
}
