/*
 * Edit mode that edits nothing: its UI pass draws only the default scene simulation's own UI view,
 * and it ignores mouse releases.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.alrovel.pulp.graphics.GraphicsScenes;

public class NullEditMode extends EditMode {

	@Override
	public void renderUIView(OrthographicCamera sceneCamera, ShapeRenderer shapes) {
		// Passes the scene camera and shape renderer on to the simulation of the default scene.
		GraphicsScenes.forScene(GraphicsScenes.Default,
			(scene) -> scene.getSimulation().renderUIView(sceneCamera, shapes));
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button) {
	}
}
