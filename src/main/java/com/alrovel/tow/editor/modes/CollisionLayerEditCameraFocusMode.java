/*
 * Selects, moves, deletes and inspects the CameraFocusPoints of the selected collision layer.
 * Hovering collects every point whose bounds contain the cursor into pickInstances, and '+', '-'
 * or the scroll wheel choose among overlapping points. Pressing stores a drag anchor, dragging
 * shifts the chosen point's bounds origin, and releasing with D held removes the point. A double
 * click opens its properties window.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.CameraFocusPoint;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class CollisionLayerEditCameraFocusMode extends EditMode implements LayerViewListener
{
	private CollisionLayer collisionLayer;
	/**
	 * Points under the cursor as of the last mouse move; they are rebuilt on each move and not on
	 * press or drag.
	 */
	private Array<CameraFocusPoint> pickInstances = new Array<>();
	/**
	 * Index into pickInstances, wrapped by cyclePickSelection and clamped when the list is
	 * rebuilt.
	 */
	private int selectedPickInstance = 0;
	private IntVector2 tmpIVec2 = new IntVector2();
	private IntVector2 mouseDragStart = new IntVector2();
	private Vector3 tmpVec3 = new Vector3();

	@Override
	public void onLayerSelected(Room room, RoomLayer layer)
	{
		collisionLayer = layer instanceof CollisionLayer ? (CollisionLayer) layer : null;
	}

	@Override
	public void onMouseDown(int screenX, int screenY, int button)
	{
		if (collisionLayer == null) return;
		CameraFocusPoint highlight = getHighlightSelection();
		if (highlight == null) return;
		unprojectPosition(mouseDragStart, screenX, screenY);
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button)
	{
		if (collisionLayer == null) return;
		CameraFocusPoint highlight = getHighlightSelection();
		if (highlight == null) return;

		// Deletion checks the D key only, so releasing any mouse button while D is held removes
		// the point.
		if (Gdx.input.isKeyPressed(Input.Keys.D))
		{
			collisionLayer.removeCameraFocusPoint(highlight);
			// Removing the point from the hover list too keeps it from staying highlighted.
			pickInstances.removeValue(highlight, true);
		}
	}

	@Override
	public void onMouseDragged(int screenX, int screenY, int button)
	{
		if (collisionLayer == null) return;

		CameraFocusPoint point = getHighlightSelection();
		if (point == null) return;
		unprojectPosition(tmpIVec2, screenX, screenY);
		// Only the origin moves, so the size is kept; the shift is the cursor's change since the
		// last event: anchor (10,10) and cursor (13,8) move the bounds by (3,-2).
		point.bounds.orig.add(tmpIVec2).sub(mouseDragStart);
		// Re-anchoring after each event makes every drag step add only its own movement.
		mouseDragStart.set(tmpIVec2);
	}

	@Override
	public void onMouseMoved(int screenX, int screenY)
	{
		if (collisionLayer == null) return;
		unprojectPosition(tmpIVec2, screenX, screenY);
		pickSelection(tmpIVec2.x, tmpIVec2.y);
	}

	@Override
	public void onMouseDoubleClick(int screenX, int screenY)
	{
		CameraFocusPoint point = getHighlightSelection();
		if (point != null) Editor.ui.addWindow(new ObjectPropertiesWindow(point));
	}

	@Override
	public void onKeyTyped(char character)
	{
		if (pickInstances.size > 0)
		{
			if (character == '+') cyclePickSelection(1);
			else if (character == '-') cyclePickSelection(-1);
		}
	}

	@Override
	public void onScrolled(int amount)
	{
		cyclePickSelection(amount);
	}

	/**
	 * Returns out as well, so a call can be chained; the coordinates are truncated toward zero.
	 */
	private IntVector2 unprojectPosition(IntVector2 out, int screenX, int screenY)
	{
		tmpVec3 = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
		out.x = (int) tmpVec3.x;
		out.y = (int) tmpVec3.y;
		return out;
	}

	private void pickSelection(int tx, int ty)
	{
		pickInstances.clear();
		collisionLayer.getLayerData().forEachCameraFocusPoint((point) -> {
			// The hit test is the point's whole bounds rectangle, unlike the fixed-size box used
			// for area effect spawns.
			if (point.bounds.contains(tx, ty)) pickInstances.add(point);
		});
		// An empty list leaves the index at -1, which getHighlightSelection never reads because it
		// returns null first.
		selectedPickInstance = MathUtils.clamp(selectedPickInstance, 0, pickInstances.size - 1);
	}

	private CameraFocusPoint getHighlightSelection()
	{
		if (pickInstances.size > 0) return pickInstances.get(Math.min(selectedPickInstance, pickInstances.size - 1));
		else return null;
	}

	private void cyclePickSelection(int delta)
	{
		if (pickInstances.size > 0)
		{
			if (delta > 0) selectedPickInstance = (selectedPickInstance + 1) % pickInstances.size;
			else selectedPickInstance = (selectedPickInstance + pickInstances.size - 1) % pickInstances.size;
		}
	}

	public boolean isSelected(CameraFocusPoint point)
	{
		return getHighlightSelection() == point;
	}
}
