/*
 * Selects, moves, deletes and copies the AreaEffectSpawns of the selected collision layer.
 * Hovering collects every spawn whose hit box contains the cursor into pickInstances, and
 * selectedPickInstance picks one of them; '+', '-' and the scroll wheel cycle through overlapping
 * spawns. Pressing records a drag anchor, dragging moves the highlighted spawn by the cursor's
 * movement, and releasing the left button with D held deletes it. A right release passes the spawn
 * to the static copyListeners, and a double click opens its properties window. The highlight is
 * only refreshed on mouse moves, so a press or drag acts on the spawn picked by the last move.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.AreaEffectSpawn;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class CollisionLayerEditAreaEffectSpawnMode extends EditMode implements LayerViewListener
{
	/**
	 * Static, so listeners are shared by every instance and are never removed in this class.
	 */
	private static ListenerTable<Consumer<AreaEffectSpawn>> copyListeners = new ListenerTable<>();

	private CollisionLayer collisionLayer;
	private Array<AreaEffectSpawn> pickInstances = new Array<>();
	private int selectedPickInstance = 0;
	private IntVector2 tmpIVec2 = new IntVector2();
	private IntVector2 mouseDragStart = new IntVector2();
	private Vector3 tmpVec3 = new Vector3();

	CollisionLayerEditAreaEffectSpawnMode()
	{
		// Each instance's constructor registers a listener that calls EditModes.switchToIfCurrent
		// with the add-spawn and edit-spawn modes whenever a spawn is copied.
		onCopyHighlight((light) -> EditModes.switchToIfCurrent(
				EditModes.CollisionLayerAddAreaEffectSpawn,
				EditModes.CollisionLayerEditAreaEffectSpawn));
	}

	@Override
	public void onLayerSelected(Room room, RoomLayer layer)
	{
		collisionLayer = layer instanceof CollisionLayer ? (CollisionLayer) layer : null;
	}

	@Override
	public void onMouseDown(int screenX, int screenY, int button)
	{
		if (collisionLayer == null) return;
		AreaEffectSpawn spawn = getHighlightSelection();
		if (spawn == null) return;
		// Without a highlighted spawn no anchor is stored, and onMouseDragged also does nothing.
		unprojectPosition(mouseDragStart, screenX, screenY);
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button)
	{
		if (collisionLayer == null) return;
		AreaEffectSpawn spawn = getHighlightSelection();
		if (spawn == null) return;

		if (button == Buttons.LEFT)
		{
			if (Gdx.input.isKeyPressed(Input.Keys.D))
			{
				collisionLayer.removeAreaEffectSpawn(spawn);
				// The layer entry and the effect shown in the default graphics scene are removed
				// separately, and the scene effect is found by the spawn's position.
				GraphicsScenes.get(GraphicsScenes.Default).removeAreaEffect(spawn.position);
				// Dropping the deleted spawn from the hover list stops it from staying highlighted
				// until the next mouse move.
				pickInstances.removeValue(spawn, true);
			}
		}
		else if (button == Buttons.RIGHT)
		{
			copyListeners.forEach((listener) -> listener.accept(spawn));
		}
	}

	@Override
	public void onMouseDragged(int screenX, int screenY, int button)
	{
		if (collisionLayer == null) return;

		AreaEffectSpawn spawn = getHighlightSelection();
		if (spawn == null) return;
		unprojectPosition(tmpIVec2, screenX, screenY);
		// The spawn moves by the cursor's change since the last event, and the anchor then moves
		// to the cursor, so each drag event adds only its own step: anchor (10,10) and cursor
		// (13,8) shift the position by (3,-2).
		spawn.position.add(tmpIVec2).sub(mouseDragStart);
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
		AreaEffectSpawn spawn = getHighlightSelection();
		if (spawn != null) Editor.ui.addWindow(new ObjectPropertiesWindow(spawn));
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

	private void unprojectPosition(IntVector2 out, int screenX, int screenY)
	{
		// Scene coordinates are cast to int, which truncates toward zero. tmpVec3 is replaced by a
		// new vector on each call.
		tmpVec3 = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
		out.x = (int) tmpVec3.x;
		out.y = (int) tmpVec3.y;
	}

	private void pickSelection(int px, int py)
	{
		pickInstances.clear();
		collisionLayer.getLayerData().forEachAreaEffectSpawn((spawn) -> {
			// The hit box is 9 pixels wide, centred on position.x, and 15 pixels tall, rising from
			// position.y: a spawn at (100,50) is picked for x 96 to 104 and y 50 to 64.
			int tx = px - (spawn.position.x - 4);
			int ty = py - spawn.position.y;
			if (tx >= 0 && tx < 9 && ty >= 0 && ty < 15) pickInstances.add(spawn);
		});
		// With libGDX clamp and an empty list, the index becomes -1; the next non-empty pick
		// clamps it back to 0.
		selectedPickInstance = MathUtils.clamp(selectedPickInstance, 0, pickInstances.size - 1);
	}

	private AreaEffectSpawn getHighlightSelection()
	{
		if (pickInstances.size > 0) return pickInstances.get(Math.min(selectedPickInstance, pickInstances.size - 1));
		else return null;
	}

	private void cyclePickSelection(int delta)
	{
		if (pickInstances.size > 0)
		{
			// Any delta of 0 or below steps backward, so a zero scroll also moves the selection;
			// with 3 candidates, stepping back from 0 gives (0+3-1)%3 = 2.
			if (delta > 0) selectedPickInstance = (selectedPickInstance + 1) % pickInstances.size;
			else selectedPickInstance = (selectedPickInstance + pickInstances.size - 1) % pickInstances.size;
		}
	}

	public boolean isSelected(AreaEffectSpawn spawn)
	{
		return getHighlightSelection() == spawn;
	}

	public static void onCopyHighlight(Consumer<AreaEffectSpawn> listener)
	{
		copyListeners.add(listener);
	}
}
