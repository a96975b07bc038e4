/*
 * Lets the user mark a rectangle of collision-layer tiles and store it as a new TriggerArea on
 * that layer. onLayerSelected sets the target layer, and every input handler returns early while
 * no CollisionLayer is selected. Mouse moves, presses, drags and selection boxes all rewrite the
 * shared previewBounds tile rectangle, which renderSceneView draws. A left release, or a selection
 * box covering more than one tile, hands a rectangle built from previewBounds to
 * collisionLayer.addTriggerArea. A right click on a single tile switches to the trigger-area edit
 * mode.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.TriggerArea;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorColors;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class CollisionLayerAddTriggerAreaMode extends EditMode implements LayerViewListener
{
	/**
	 * Null whenever the selected layer is not a CollisionLayer.
	 */
	private CollisionLayer collisionLayer;
	/**
	 * Preview rectangle in tile units, not pixels; orig is the lowest corner tile and dims the
	 * width and height in tiles.
	 */
	private IntRectangle previewBounds = new IntRectangle();
	/**
	 * Tile pressed at mouse-down, kept as the fixed corner while dragging.
	 */
	private IntVector2 mouseDragStartTile = new IntVector2();

	@Override
	public void onLayerSelected(Room room, RoomLayer layer)
	{
		collisionLayer = layer instanceof CollisionLayer ? (CollisionLayer) layer : null;
	}

	@Override
	public void reset()
	{
		collisionLayer = null;
		// Zero dims hide the preview, because renderSceneView returns early when the area is 0.
		previewBounds.dims.set(IntVector2.ZERO);
	}

	@Override
	public void renderSceneView(Batch sceneBatch)
	{
		if (collisionLayer == null) return;
		if (previewBounds.area() == 0) return;

		EditorColors.TriggerArea.set(sceneBatch);
		int tileW = collisionLayer.getTileWidth();
		int tileH = collisionLayer.getTileHeight();

		// One tinted rectangle is drawn per covered tile, so orig (2,3) with dims (3,2) draws six
		// tiles at columns 2 to 4 and rows 3 to 4, each placed at tile index times tile size.
		for (int ty = previewBounds.orig.y; ty < previewBounds.orig.y + previewBounds.dims.y; ty++)
		{
			for (int tx = previewBounds.orig.x; tx < previewBounds.orig.x + previewBounds.dims.x; tx++)
			{
				Editor.uiStyles.genericWhiteRect.draw(sceneBatch, tx * tileW, ty * tileH, tileW, tileH);
			}
		}
	}

	@Override
	public void onMouseDown(int screenX, int screenY, int button)
	{
		if (collisionLayer == null) return;

		// Get mouse position in scene
		Vector3 point = PulpHero.context.scene.view.unproject(new Vector3(),
				screenX, screenY, new Plane(Vector3.Z, 0));
		// The scene point is truncated to int and turned into a tile index with floorNeg and
		// division by the tile size; renderSceneView multiplies that index back by the tile size.
		int tx = MathUtilsExt.floorNeg((int) point.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
		int ty = MathUtilsExt.floorNeg((int) point.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();

		// Update bounds from mouse position, we will be dragging...
		previewBounds.orig.set(tx, ty);
		previewBounds.dims.set(IntVector2.ONE);
		// Dragging measures against this tile; without it onMouseDragged would grow the rectangle
		// from whatever tile was set last.
		mouseDragStartTile.set(tx, ty);
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button)
	{
		if (collisionLayer == null) return;

		if (button == Buttons.LEFT)
		{
			TriggerArea triggerArea = new TriggerArea();
			// The trigger gets its own IntRectangle instance, because previewBounds is reused and
			// keeps changing with the mouse.
			triggerArea.bounds = new IntRectangle(previewBounds);
			collisionLayer.addTriggerArea(triggerArea);
			// The preview shrinks back to one tile, with its origin left at the rectangle's lowest
			// corner.
			previewBounds.dims.set(IntVector2.ONE);
		}
		else if (button == Buttons.RIGHT && previewBounds.area() <= 1)
		{
			// A right click only switches modes when the preview is a single tile, so a right-drag
			// over several tiles never changes mode.
			EditModes.switchTo(EditModes.CollisionLayerEditTriggerArea);
		}
	}

	@Override
	public void onMouseDragged(int screenX, int screenY, int button)
	{
		if (collisionLayer == null) return;

		// Get mouse position in scene
		Vector3 point = PulpHero.context.scene.view.unproject(new Vector3(),
				screenX, screenY, new Plane(Vector3.Z, 0));
		int cx = MathUtilsExt.floorNeg((int) point.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
		int cy = MathUtilsExt.floorNeg((int) point.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();

		// Update bounds from mouse drag, this new point could be the start of the bounds...
		previewBounds.orig.set(Math.min(cx, mouseDragStartTile.x), Math.min(cy, mouseDragStartTile.y));
		// Both ends are inclusive, hence the +1: start (5,5) with the cursor at (3,7) gives dims
		// (3,3).
		previewBounds.dims.set(Math.abs(cx - mouseDragStartTile.x) + 1, Math.abs(cy  - mouseDragStartTile.y) + 1);
	}

	@Override
	public void onMouseMoved(int screenX, int screenY)
	{
		if (collisionLayer == null) return;
		// Get mouse position in scene
		Vector3 point = PulpHero.context.scene.view.unproject(new Vector3(),
				screenX, screenY, new Plane(Vector3.Z, 0));
		int tx = MathUtilsExt.floorNeg((int) point.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
		int ty = MathUtilsExt.floorNeg((int) point.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();

		// Update bounds from mouse position
		previewBounds.orig.set(tx, ty);
		// While hovering, the preview is always the single tile under the cursor.
		previewBounds.dims.set(IntVector2.ONE);
	}

	@Override
	public void onMouseSelectionBox(int fromScreenX, int fromScreenY, int toScreenX, int toScreenY)
	{
		if (collisionLayer == null) return;

		// Get mouse position in scene
		Vector3 point = PulpHero.context.scene.view.unproject(new Vector3(),
				fromScreenX, fromScreenY, new Plane(Vector3.Z, 0));
		int fromTx = MathUtilsExt.floorNeg((int) point.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
		int fromTy = MathUtilsExt.floorNeg((int) point.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();
		// The same point object is reused for the second corner, after the first corner's tiles
		// have already been read from it.
		point = PulpHero.context.scene.view.unproject(point, toScreenX, toScreenY, new Plane(Vector3.Z, 0));
		int toTx = MathUtilsExt.floorNeg((int) point.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
		int toTy = MathUtilsExt.floorNeg((int) point.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();

		previewBounds.orig.set(Math.min(fromTx, toTx), Math.min(fromTy, toTy));
		previewBounds.dims.set(Math.abs(fromTx - toTx) + 1, Math.abs(fromTy - toTy) + 1);

		// We just use the preview bounds directly without the interactive dragging...
		if (previewBounds.area() <= 1) return;
		TriggerArea triggerArea = new TriggerArea();
		triggerArea.bounds = new IntRectangle(previewBounds);
		collisionLayer.addTriggerArea(triggerArea);
	}
}
