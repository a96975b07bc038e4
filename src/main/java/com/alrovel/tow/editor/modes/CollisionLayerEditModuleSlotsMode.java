/*
 * Lets the editor pick, move, resize, delete, connect and tag room module slots on the selected
 * collision layer. Mouse movement turns the cursor into a tile index and collects every slot whose
 * bounds contain that tile into pickInstances. selectedPickInstance chooses one of those slots,
 * and '+', '-' or the scroll wheel cycle it. That choice is the highlight the other handlers act
 * on. A press records the start tile and the slot's bounds, so drags compute moves and resizes
 * from that snapshot; with left shift held, the press instead starts a connection line that
 * follows the cursor and is resolved on release. Except for the double click, the mouse handlers
 * do nothing until a collision layer is selected.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class CollisionLayerEditModuleSlotsMode extends EditMode implements LayerViewListener {

	/**
	 * Null whenever the selected layer is not a collision layer; the guarded handlers then return
	 * early.
	 */
	private CollisionLayer collisionLayer;
	/**
	 * Slots under the last picked tile, in the order forEachModuleSlot visits them; rebuilt on
	 * mouse move and while dragging a connection.
	 */
	private Array<RoomModuleSlotData> pickInstances = new Array<>();
	/**
	 * Can point past the end after a removal, so getHighlightSelection caps it before reading.
	 */
	private int selectedPickInstance = 0;
	private IntVector2 tmpIVec2 = new IntVector2();
	/**
	 * Snapshot taken on press; drags add the tile delta to it rather than accumulating per event,
	 * so the result depends only on the start and current tile.
	 */
	private IntVector2 mouseDragStartTile = new IntVector2();
	private IntRectangle selectionDragStartBounds = new IntRectangle();

	/**
	 * True from a left-shift press on a slot until the next release.
	 */
	private boolean connecting;
	private IntVector2 connectingStartPosition = new IntVector2();
	private IntVector2 connectingUpdatePosition = new IntVector2();
	/**
	 * Kept apart from pickInstances because dragging re-picks at the cursor, which would otherwise
	 * lose the slot the line started from.
	 */
	private RoomModuleSlotData connectingStartHighlight;
	private RoomModuleSlotData connectingUpdateHighlight;

	@Override
	public void onLayerSelected(Room room, RoomLayer layer) {
		this.collisionLayer = layer instanceof CollisionLayer ? (CollisionLayer) layer : null;
	}

	@Override
	public void renderSceneView(ShapeRenderer shapes) {
		if (collisionLayer == null)
			return;

		// Red while D is held, green when the line end is over a slot, yellow over empty space.
		if (connecting) {
			if (Gdx.input.isKeyPressed(Keys.D))
				shapes.setColor(Color.RED);
			else if (connectingUpdateHighlight != null)
				shapes.setColor(Color.GREEN);
			else
				shapes.setColor(Color.YELLOW);
			shapes.line(connectingStartPosition.x, connectingStartPosition.y,
					connectingUpdatePosition.x, connectingUpdatePosition.y);
		}
	}

	@Override
	public void onMouseDown(int screenX, int screenY, int button) {
		if (collisionLayer == null)
			return;
		RoomModuleSlotData highlight = getHighlightSelection();
		if (highlight == null)
			return;
		unprojectTilePosition(mouseDragStartTile, screenX, screenY);
		selectionDragStartBounds.set(highlight.bounds);
		// Left shift decides on press whether this gesture connects or edits; it is not checked
		// again during the drag.
		connecting = Gdx.input.isKeyPressed(Keys.SHIFT_LEFT);
		if (connecting) {
			connectingStartHighlight = highlight;
			connectingUpdateHighlight = highlight;
			collisionLayer.getCenterOfSlot(connectingStartPosition, highlight);
		}
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button) {
		if (collisionLayer == null)
			return;
		if (connecting) {
			// Releasing over empty space removes the start slot's last connection; releasing back
			// on the start slot changes nothing.
			if (connectingUpdateHighlight != null) {
				if (connectingUpdateHighlight != connectingStartHighlight)
					connectingStartHighlight.connectTo(connectingUpdateHighlight);
			} else
				connectingStartHighlight.disconnectLast();
			connecting = false;
		} else {
			RoomModuleSlotData highlight = getHighlightSelection();
			if (highlight == null)
				return;
			// D held on release deletes the highlight, and it is also dropped from pickInstances
			// so it cannot stay highlighted.
			if (Gdx.input.isKeyPressed(Keys.D)) {
				collisionLayer.removeModuleSlot(highlight);
				pickInstances.removeValue(highlight, true);
			}
		}
	}

	@Override
	public void onMouseDragged(int screenX, int screenY, int button) {
		if (collisionLayer == null)
			return;
		unprojectTilePosition(tmpIVec2, screenX, screenY);
		if (connecting) {
			int tileX = tmpIVec2.x;
			int tileY = tmpIVec2.y;
			// Converts the tile to its world-unit centre in place, so the raw tile is saved first
			// for picking.
			getCenterOfTile(tmpIVec2, tmpIVec2);
			// When the tile centre equals the current line end, no re-pick happens and the
			// previous picks are reused.
			if (!tmpIVec2.equals(connectingUpdatePosition)) {
				connectingUpdatePosition.set(tmpIVec2);
				pickSelection(tileX, tileY);
			}
			connectingUpdateHighlight = getHighlightSelection();
			// Over a slot, the line end moves to that slot's centre instead of the tile centre.
			if (connectingUpdateHighlight != null)
				collisionLayer.getCenterOfSlot(connectingUpdatePosition, connectingUpdateHighlight);
		} else {
			// This branch never re-picks, so the slot chosen before the press stays the one
			// edited.
			RoomModuleSlotData highlight = getHighlightSelection();
			if (highlight == null)
				return;
			// S held resizes from the press-time size: width 3 dragged from tile 5 to 7 gives 5,
			// and dragged back to tile 1 gives -1, raised to 1. Otherwise the origin moves by the
			// tile delta, so origin (4,4) pressed at (5,5) and dragged to (7,6) becomes (6,5).
			if (Gdx.input.isKeyPressed(Keys.S)) {
				int w = Math.max(1, selectionDragStartBounds.dims.x + tmpIVec2.x - mouseDragStartTile.x);
				int h = Math.max(1, selectionDragStartBounds.dims.y + tmpIVec2.y - mouseDragStartTile.y);
				highlight.bounds.dims.set(w, h);
			} else
				highlight.bounds.orig.set(selectionDragStartBounds.orig).add(tmpIVec2).sub(mouseDragStartTile);
		}
	}

	@Override
	public void onMouseDoubleClick(int screenX, int screenY) {
		// Has no layer check; it opens a properties window at the cursor for whatever highlight
		// remains from the last pick.
		RoomModuleSlotData highlight = getHighlightSelection();
		if (highlight != null)
			Editor.ui.addWindow(new ObjectPropertiesWindow(screenX, screenY, highlight));
	}

	@Override
	public void onMouseMoved(int screenX, int screenY) {
		if (collisionLayer == null)
			return;
		unprojectTilePosition(tmpIVec2, screenX, screenY);
		pickSelection(tmpIVec2.x, tmpIVec2.y);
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
		// A positive direction steps forward; zero or a negative direction steps back.
		cyclePickSelection(direction);
	}

	/**
	 * Unprojects to world coordinates at depth 0, then snaps each axis with MathUtilsExt.floorNeg
	 * against the tile size and divides by that size to get a tile index; collisionLayer must be
	 * set.
	 */
	private IntVector2 unprojectTilePosition(IntVector2 out, int screenX, int screenY) {
		out.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));
		out.x = MathUtilsExt.floorNeg(out.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
		out.y = MathUtilsExt.floorNeg(out.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();
		return out;
	}

	private void pickSelection(int tileX, int tileY) {
		pickInstances.clear();
		CollisionLayerData layerData
			= collisionLayer.getLayerData();
		layerData.forEachModuleSlot(slot -> {
			if (slot.bounds.contains(tileX, tileY))
				pickInstances.add(slot);
		});
		// Keeps the previous index when it still fits. With no picks the upper bound is -1, but
		// readers check size before indexing, so that value is never read.
		selectedPickInstance = MathUtils.clamp(selectedPickInstance, 0, pickInstances.size-1);
	}

	private RoomModuleSlotData getHighlightSelection() {
		if (pickInstances.size > 0)
			return pickInstances.get(Math.min(selectedPickInstance, pickInstances.size - 1));
		return null;
	}

	private void getCenterOfTile(IntVector2 out, IntVector2 tile) {
		int tileWidth = collisionLayer.getTileWidth();
		int tileHeight = collisionLayer.getTileHeight();
		// Integer centre: tile (2,3) with 32x32 tiles gives (80,112); with an odd size the half
		// rounds down.
		out.set(tile.x * tileWidth + tileWidth / 2,
				tile.y * tileHeight + tileHeight / 2);
	}

	private void cyclePickSelection(int direction) {
		if (pickInstances.size > 0) {
			// Wraps in both directions: with 3 picks, stepping back from 0 gives (0+3-1)%3 = 2.
			if (direction > 0)
				selectedPickInstance = (selectedPickInstance + 1) % pickInstances.size;
			else
				selectedPickInstance = (selectedPickInstance + pickInstances.size - 1) % pickInstances.size;
		}
	}

	public boolean isSelected(RoomModuleSlotData slot) {
		// Compares by identity with the current highlight, so it is false for every non-null slot
		// when nothing is picked.
		return getHighlightSelection() == slot;
	}

	@Override
	public void onKeyDown(int keyCode) {
		RoomModuleSlotData highlight = getHighlightSelection();
		if (highlight == null)
			return;

		// Number keys assign an exploration event sector
		int sector = -1;
		if (keyCode == Keys.NUM_0)
			sector = 0;
		else if (keyCode == Keys.NUM_1)
			sector = 1;
		else if (keyCode == Keys.NUM_2)
			sector = 2;
		else if (keyCode == Keys.NUM_3)
			sector = 3;
		else if (keyCode == Keys.NUM_4)
			sector = 4;
		else if (keyCode == Keys.NUM_5)
			sector = 5;
		else if (keyCode == Keys.NUM_6)
			sector = 6;
		else if (keyCode == Keys.NUM_7)
			sector = 7;
		else if (keyCode == Keys.NUM_8)
			sector = 8;
		else if (keyCode == Keys.NUM_9)
			sector = 9;

		// Arrow keys toggle connectableDirections in the order up 0, right 1, down 2, left 3. This
		// chain runs independently of the number-key chain above.
		if (keyCode == Keys.UP)
			highlight.connectableDirections[0] = !highlight.connectableDirections[0];
		else if (keyCode == Keys.RIGHT)
			highlight.connectableDirections[1] = !highlight.connectableDirections[1];
		else if (keyCode == Keys.DOWN)
			highlight.connectableDirections[2] = !highlight.connectableDirections[2];
		else if (keyCode == Keys.LEFT)
			highlight.connectableDirections[3] = !highlight.connectableDirections[3];

		// A number key also sets the slot's type to ExplorationEvent, replacing whatever type it
		// had.
		if (sector != -1) {
			highlight.sector = sector;
			highlight.type = RoomModuleSlotType.ExplorationEvent;
		}
	}
}
