/*
 * Places new lights on the selected light layer. A preview light is built when the light browser
 * picks a point-light shape, or is copied from a light copied in the edit mode. The preview
 * follows the cursor on mouse move and is drawn as a red icon. A left release adds a copy of it to
 * the layer and the default scene, and a right release clears the browser selection and returns to
 * the edit mode. Nothing is drawn or placed unless a visible light layer is selected and a preview
 * exists.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.lights.LightSource;
import com.alrovel.pulp.graphics.scene.lights.LightDataProvider;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.LightLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class LightLayerAddLightMode extends EditMode implements LayerViewListener {

	/**
	 * Height given to a new point-light preview; placement then moves only x and y and keeps the
	 * preview's z.
	 */
	private static final int placeLightDefaultZ = 16;

	private LightLayer lightLayer;
	private LightDataProvider<?> previewInstance;

	public LightLayerAddLightMode() {
		super();

		// Copying a light in the edit mode makes a copy of it the preview, so the next left
		// release places a duplicate of that light.
		LightLayerEditLightMode.onCopyHighlight((light) -> {
			previewInstance = LightSource.copyOf(light);
		});
	}

	@Override
	public void init() {
		super.init();

		Editor.ui.widgets.lightBrowser.onSelectLightType((type, shapeType) -> {
			// Only the point-light type is handled; choosing any other type leaves the current
			// preview as it was.
			switch (type) {
				case PointLight: activePointLightShapeType(shapeType); break;
			}
		});
	}

	@Override
	public void onLayerSelected(Room room, RoomLayer layer) {
		this.lightLayer = (layer instanceof LightLayer) ? (LightLayer)layer : null;
	}

	private void activePointLightShapeType(LightLayer.ShapeType shapeType) {
		// Choosing the None shape builds no preview and goes back to the edit mode if this mode is
		// current.
		if (shapeType != LightLayer.ShapeType.None) {
			PointLightData light = new PointLightData();
			light.shapeTypeName = shapeType.getSerializeName();
			light.position.set(0, 0, placeLightDefaultZ);
			previewInstance = light;
		} else {
			EditModes.switchToIfCurrent(EditModes.LightLayerEditLight, EditModes.LightLayerAddLight);
		}
	}

	@Override
	public void reset() {
		lightLayer = null;
		previewInstance = null;
	}

	@Override
	public void renderUIView(OrthographicCamera sceneCamera, Batch batch) {
		if (lightLayer != null && lightLayer.isVisible() && previewInstance != null) {
			// The color is copied so the batch's tint can be restored after drawing in red.
			Color previousColor = batch.getColor().cpy();
			batch.setColor(Color.RED);

			Drawable drawable = Editor.uiStyles.editLights.up;
			float size = drawable.getMinWidth();
			float offset = size * 0.5f;

			// Projects the preview's 3D position onto the screen and centers the icon on it by
			// half its width.
			Vector3 position = PulpHero.context.scene.view.project(new Vector3(), previewInstance.getPosition());
			drawable.draw(batch, position.x - offset, position.y - offset, size, size);
			batch.setColor(previousColor);
		}
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button) {
		if (lightLayer != null && lightLayer.isVisible() && previewInstance != null) {
			if (button == Input.Buttons.LEFT) {
				placeLight(screenX, screenY, false);
			} else if (button == Input.Buttons.RIGHT) {
				Editor.ui.widgets.lightBrowser.clearSelection();
				// A right release cancels placement: it clears the browser selection and returns
				// to the edit mode.
				EditModes.switchToIfCurrent(EditModes.LightLayerEditLight, EditModes.LightLayerAddLight);
			}
		}
	}

	@Override
	public void onMouseMoved(int screenX, int screenY) {
		if (lightLayer != null && lightLayer.isVisible() && previewInstance != null) {
			placeLight(screenX, screenY, true);
		}
	}

	/**
	 * When paint is true only the preview moves; when it is false a copy is also placed.
	 */
	private void placeLight(int screenX, int screenY, boolean paint) {
		GraphicsScenes.forScene(GraphicsScenes.Default, (scene) -> {
			// Unprojects the cursor onto the z = 0 plane and truncates to whole units.
			Vector3 out = PulpHero.context.scene.view.unproject(
					new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
			previewInstance.getPosition().set(
					(int)out.x, (int)out.y, previewInstance.getPosition().z);

			if (!paint) {
				// A copy is placed so the preview can keep following the cursor and place further
				// lights; only point lights reach the layer and the scene, while the voxel resize
				// runs at that single point for any type.
				LightDataProvider<?> placementInstance = previewInstance.getCopy();
				if (previewInstance instanceof PointLightData) {
					PointLightData lightData = (PointLightData) placementInstance;
					lightLayer.addPointLight(lightData);
					scene.addPointLight(lightData, lightLayer.getTimeOfDay());
				}
				scene.voxels.resize(placementInstance.getPosition(), placementInstance.getPosition());
			}
		});
	}
}
