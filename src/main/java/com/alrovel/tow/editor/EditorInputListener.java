/*
 * Routes editor keyboard, mouse and scroll input to the editor UI, after first letting the
 * camera-panning parent class consume each event. Touch events are handled only for the first
 * pointer and for buttons 0 and 1, whose pressed state is kept in a two-slot array that
 * onTouchDragged reads to decide which button is dragging. Camera pan moves the current scene view
 * directly, while zoom is sent as a deferred pixel-scale event.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.ui.GameInputCameraPanListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameSceneInputDebugOptions;
import com.alrovel.pulp.graphics.scene.events.PixelScaleEvent;

public class EditorInputListener extends GameInputCameraPanListener {

	/**
	 * One flag per handled mouse button, indexed by button number; set on touch down and cleared
	 * on touch up.
	 */
	private boolean[] mouseDragEnabled;

	@Deprecated
	private IntVector2[] mouseDragStartPosition;

	@Deprecated
	private IntVector2 previousDragPosition;

	public EditorInputListener() {
		mouseDragEnabled = new boolean[]{false, false};
		this.mouseDragStartPosition = new IntVector2[]{ new IntVector2(), new IntVector2() };
		this.previousDragPosition = new IntVector2();
	}


	@Override
	public boolean onKeyDown(int keycode) {
		// Whenever the parent does not consume the key, the UI receives it and the event is
		// reported as handled, so no later processor sees it.
		if (super.onKeyDown(keycode)) return true;
		Editor.ui.onKeyDown(keycode);
		return true;
	}


	@Override
	public boolean onKeyUp(int keycode) {
		if (super.onKeyUp(keycode)) return true;

		switch (keycode) {
			// F6 breaks out early so it skips the debug-option handler, but it still reaches the
			// UI key-up call below.
			case Keys.F6:
				break;

			case Keys.LEFT:
			case Keys.RIGHT:
				if (UIUtils.ctrl()) {
					// Ctrl+Right passes 1 and Ctrl+Left passes -1 to loadInSameFolder; without
					// Ctrl these arrows do nothing here except reach the UI.
					Editor.scene.loadInSameFolder(keycode == Keys.RIGHT ? 1 : -1);
				}
				break;

			default:
				GameSceneInputDebugOptions.onKeyUp(keycode);
		}

		Editor.ui.onKeyUp(keycode);
		return true;
	}

	@Override
	public boolean onKeyTyped(char character) {
		if (super.onKeyTyped(character)) return true;
		Editor.ui.onKeyTyped(character);
		return true;
	}

	@Override
	public boolean onTouchDown(int screenX, int screenY, int pointer, int button) {
		if (super.onTouchDown(screenX, screenY, pointer, button))
			return true;

		// Only buttons 0 and 1 fit the two-slot flag array, so any higher button or extra pointer
		// is rejected before indexing it.
		if (pointer != 0 || button > 1)
			return false;

		mouseDragEnabled[button] = true;
		mouseDragStartPosition[button].set(screenX, screenY);
		previousDragPosition.set(screenX, screenY);
		Editor.ui.onMouseDown(screenX, screenY, button);
		return true;
	}

	@Override
	public boolean onTouchUp(int screenX, int screenY, int pointer, int button) {
		if (super.onTouchUp(screenX, screenY, pointer, button))
			return true;

		if (pointer != 0 || button > 1)
			return false;

		Editor.ui.onMouseUp(screenX, screenY, button);
		mouseDragEnabled[button] = false;
		return true;
	}

	@Override
	public boolean onTouchDragged(int screenX, int screenY, int pointer) {
		if (super.onTouchDragged(screenX, screenY, pointer))
			return true;

		if (pointer != 0) return false;

		// Button 0 wins when held; otherwise 1 is reported, including when neither flag is set.
		int button = mouseDragEnabled[0]? 0 : 1;
		Editor.ui.onMouseDragged(screenX, screenY, button);
		previousDragPosition.set(screenX, screenY);
		return true;
	}

	@Override
	public boolean onMouseMoved(int screenX, int screenY) {
		Editor.ui.onMouseMoved(screenX, screenY);
		return true;
	}

	@Override
	public void onScrollStopped(int amount) {
		super.onScrollStopped(amount);
		Editor.ui.onScrolled(amount);
	}

	@Override
	public void onCameraPan(int dx, int dy) {
		PulpHero.context.scene.view.moveBy(dx, dy);
	}

	@Override
	public void onCameraZoom(int incDecrAMount) {
		// The zoom amount is written into the event by the lambda and delivered later rather than
		// during input handling.
		PulpHero.events.signal(e -> e.amount = incDecrAMount, PixelScaleEvent.class, EventHandler.SignalMode.DEFERRED);
	}

	@Override
	public void update(float dt) {}
}
