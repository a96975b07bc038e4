/*
 * Debug tool for placing UI actors by hand. While active it is the first input processor: a left
 * click selects the actor under the pointer, or its parent with shift held, and tints it red.
 * Arrow keys then move the selection and log each new position. activate and deactivate add it to
 * and remove it from the multiplexer and set or clear the stage, and isActive reports whether a
 * stage is set.
 */
package com.alrovel.pulp.gameplay.ui.utils;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.alrovel.game.ui.SynchronizedStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LayoutHelperTool extends InputAdapter {

	private SynchronizedStage stage;

	private Vector2 tmpVec2 = new Vector2();
	private Actor currentActor;
	private float standardDistance = 5;
	private float accurateDistance = 1;

	private InputMultiplexer multiplexer;

	private static Logger LOG = LoggerFactory.getLogger("LayoutHelper");

	public LayoutHelperTool(InputMultiplexer multiplexer) {
		this.multiplexer = multiplexer;
	}

	private void selectActor(Actor actor) {
		if (currentActor != null) {
			// Restores the previous selection's tint before the new actor is marked.
			currentActor.setColor(Color.WHITE);
		}

		currentActor = actor;
		if (currentActor != null) {
			currentActor.setColor(Color.RED);
			LOG.info("selected: {}, name: {}", currentActor.getClass().getSimpleName(), currentActor.getName());
		}
	}

	public void activate(SynchronizedStage stage) {
		// Index 0 puts it ahead of the other processors, so clicks and keys it consumes never
		// reach the game.
		multiplexer.addProcessor(0, this);
		this.stage = stage;
		LOG.info("activated!");
	}

	public void deactivate() {
		multiplexer.removeProcessor(this);
		this.stage = null;
		if (currentActor != null) {
			currentActor.setColor(Color.WHITE);
		}
		LOG.info("deactivated!");
	}

	public boolean isActive() {
		return stage != null;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)  {

		if (button == Input.Buttons.LEFT && stage != null) {
			tmpVec2.set(screenX, screenY);
			int stageX = stage.screenToStageX(screenX);
			int stageY = stage.screenToStageY(screenY);
			// y is flipped against the stage height before the hit test, and passing false makes
			// the test ignore touchability, so actors that are not touchable can be picked too.
			Actor actor = stage.hit(stageX, stage.getHeight()-stageY, false);
			if (actor != null) {
				if (UIUtils.shift() && actor.getParent() != null)
					selectActor(actor.getParent());
				else
					selectActor(actor);
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (currentActor == null) {
			return false;
		}

		if (keycode == Input.Keys.LEFT) {
			// Moves 5 units per press, or 1 with alt held; up is positive y.
			currentActor.moveBy(UIUtils.alt() ? -accurateDistance : -standardDistance, 0);
		} else if (keycode == Input.Keys.RIGHT) {
			currentActor.moveBy(UIUtils.alt() ? accurateDistance : standardDistance, 0);
		} else if (keycode == Input.Keys.UP) {
			currentActor.moveBy(0, UIUtils.alt() ? accurateDistance : standardDistance);
		} else if (keycode == Input.Keys.DOWN) {
			currentActor.moveBy(0, UIUtils.alt() ? -accurateDistance : -standardDistance);
		} else if (keycode == Input.Keys.ESCAPE) {
			selectActor(null);
		} else if (keycode == Input.Keys.PAGE_UP) {
			// Walks the selection up to the parent; an actor with no parent clears the selection.
			selectActor(currentActor.getParent());
		} else {
			// Other keys are left for later processors.
			return false;
		}
		if (currentActor != null)
			LOG.info("new position: {}, {}", currentActor.getX(), currentActor.getY());
		return true;
	}

}
