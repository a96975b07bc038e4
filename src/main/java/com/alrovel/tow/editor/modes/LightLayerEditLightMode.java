/*
 * Lets the user pick, move, raise, delete, copy and open properties for lights on the selected
 * light layer. Each mouse move refills pickInstances from the default scene's pickLights, filtered
 * to this layer, and selectedPickInstance chooses the highlight; scrolling or typing '+' and '-'
 * cycles through the stack. A left press records the light's start position, and each drag moves
 * the light by the motion since the previous event and refreshes all scene lights. A left release
 * either deletes the light with D held or resizes the scene voxels at the light and pushes a move
 * undo action. A right release passes the highlight to the copy listeners, which include one that
 * switches to the add mode.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.scene.GameSceneView;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.lights.DirectionalLightSource;
import com.alrovel.pulp.graphics.lights.LightSource;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.undo.DeleteLightAction;
import com.alrovel.tow.editor.undo.MoveLightAction;
import com.alrovel.tow.editor.widgets.LightProperties;
import com.alrovel.tow.level.LightLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class LightLayerEditLightMode extends EditMode implements LayerViewListener {

	/**
	 * Non-null only while a LightLayer is selected; mouse press, release, move and drag return at
	 * once without it.
	 */
	private LightLayer layer;
	private Array<LightSource> pickInstances = new Array<>();
	/**
	 * Can exceed the list after a deletion; highlightInstance caps it with Math.min.
	 */
	private int selectedPickInstance = 0;
	private IntVector3 mouseDragPosition = new IntVector3();
	/**
	 * Reference point for drags: each event applies the offset from here and then moves it to the
	 * current cursor.
	 */
	private IntVector3 previousMouseMovePosition = new IntVector3();
	/**
	 * Copied from the light at press time and given to MoveLightAction on release as the position
	 * to return to.
	 */
	private IntVector3 mouseDragInstancePosition = new IntVector3();

	private static ListenerTable<Consumer<LightSource>> copyListeners = new ListenerTable<>();

	/**
	 * Extent passed to pickLights around the cursor's scene position.
	 */
	private static final Vector3 LIGHT_PICK_RADIUS = new Vector3(16, 16, 16);

	public LightLayerEditLightMode() {
		super("Lights", "Edit lights", -1);

		// Copying a highlight switches to the add mode if this mode is current.
		LightLayerEditLightMode.onCopyHighlight((light) -> {
			EditModes.switchToIfCurrent(EditModes.LightLayerAddLight, EditModes.LightLayerEditLight);
		});
	}

	@Override
	public void init() {
		super.init();

		// Choosing any light type in the browser switches to the add mode if this mode is current.
		Editor.ui.widgets.lightBrowser.onSelectLightType((type, shapeType) -> {
			EditModes.switchToIfCurrent(EditModes.LightLayerAddLight, EditModes.LightLayerEditLight);
		});
	}

	@Override
	public void onLayerSelected(Room room, RoomLayer layer) {
		this.layer = (layer instanceof LightLayer) ? (LightLayer)layer : null;
	}

	public LightSource highlightInstance() {
		if (pickInstances.size > 0)
			return pickInstances.get(Math.min(selectedPickInstance, pickInstances.size - 1));
		return null;
	}

	/**
	 * Wraps both ways; with 3 picks, stepping back from 0 gives (0 + 2) % 3 = 2.
	 */
	private void cyclePickInstances(int direction) {
		if (pickInstances.size > 0) {
			if (direction > 0)
				selectedPickInstance = (selectedPickInstance + 1) % pickInstances.size;
			else
				selectedPickInstance = (selectedPickInstance + pickInstances.size - 1) % pickInstances.size;
		}
	}

	@Override
	public void reset() {
		this.layer = null;
	}

	@Override
	public void onKeyTyped(char character) {
		if (pickInstances.size > 0) {
			if (character == '+') {
				cyclePickInstances(1);
			} else if (character == '-') {
				cyclePickInstances(-1);
			}
		}
	}

	@Override
	public void onMouseDown(int screenX, int screenY, int button) {
		if (layer == null)
			return;

		if (button == Input.Buttons.LEFT) {
			LightSource highlight = highlightInstance();
			if (highlight != null) {
				previousMouseMovePosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));
				// Saves where the light was when the press began, so the move can be undone on
				// release.
				mouseDragInstancePosition.set(highlight.getPosition());
			}
		}
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button) {
		if (layer == null)
			return;

		if (button == Input.Buttons.LEFT) {
			LightSource highlight = highlightInstance();

			if (Gdx.input.isKeyPressed(Input.Keys.D)) {
				if (highlight != null) {
					// The undo action is built first, so findLight runs while the light is still
					// in the layer; the light is then removed and dropped from the picks.
					Editor.undoManager.pushAction(new DeleteLightAction(
						highlight, layer.findLight(highlight), layer));
					layer.removeLight(GraphicsScenes.Default, highlight);
					pickInstances.removeValue(highlight, true);
				}
			} else {
				if (highlight != null) {
					// Resizes the scene voxels at the light's final position before recording the
					// move for undo.
					GraphicsScenes.forScene(GraphicsScenes.Default,
						(scene) -> scene.voxels.resize(highlight.getPosition(), highlight.getPosition()));
					Editor.undoManager.pushAction(new MoveLightAction(highlight, mouseDragInstancePosition));
				}
			}
		} else if (button == Input.Buttons.RIGHT) {
			LightSource highlight = highlightInstance();
			if (highlight != null) {
				// Hands the highlighted light to every copy listener, including the add mode's,
				// which takes a copy of it as its preview.
				copyListeners.forEach( (listener) -> listener.accept(highlight) );
			}
		}
	}

	@Override
	public void onMouseDoubleClick(int screenX, int screenY) {
		LightSource highlight = highlightInstance();
		if (highlight != null) {
			// Directional and point lights each open a LightProperties window at the cursor; other
			// light types open nothing.
			if (highlight instanceof DirectionalLightSource) {
				DirectionalLightSource light = (DirectionalLightSource)highlight;
				Editor.ui.addWindow(new LightProperties(screenX, screenY, light));
			} else if (highlight instanceof PointLightSource) {
				PointLightSource light = (PointLightSource)highlight;
				Editor.ui.addWindow(new LightProperties(screenX, screenY, light));
			}
		}
	}

	@Override
	public void onMouseMoved(int screenX, int screenY) {
		if (layer == null)
			return;

		IntVector3 position = Editor.scene.unprojectScreenXY(screenX, screenY, 0);
		// Picks lights around the cursor in the default scene, then keeps only those that belong
		// to this layer.
		GraphicsScenes.forScene(GraphicsScenes.Default,
			(scene) -> scene.pickLights(pickInstances, position, LIGHT_PICK_RADIUS, new Ray()));
		layer.filterLightSources(pickInstances);
		// Keeps the selection inside the freshly picked list.
		selectedPickInstance = MathUtils.clamp(selectedPickInstance, 0, pickInstances.size - 1);
	}

	@Override
	public void onMouseDragged(int screenX, int screenY, int button) {
		if (layer == null || button != Input.Buttons.LEFT)
			return;
		LightSource highlight = highlightInstance();
		if (highlight == null)
			return;

		IntVector3 position = highlight.getPosition();
		mouseDragPosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));
		// Left shift turns vertical mouse motion into a change of z and leaves x and y alone;
		// otherwise the light moves by the full 3D offset since the previous event.
		if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
			int dY = mouseDragPosition.y - previousMouseMovePosition.y;
			highlight.setPosition(position.x, position.y, position.z + dY);
		} else {
			highlight.setPosition(position.x + mouseDragPosition.x - previousMouseMovePosition.x,
							  position.y + mouseDragPosition.y - previousMouseMovePosition.y,
							  position.z + mouseDragPosition.z - previousMouseMovePosition.z);
		}

		// Refreshes every light in the scene after each drag step, so the lighting follows the
		// moved light as it goes.
		GraphicsScenes.forScene(GraphicsScenes.Default, GraphicsScene::refreshAllLights);
		previousMouseMovePosition.set(mouseDragPosition);
	}

	@Override
	public void onScrolled(int direction) {
		cyclePickInstances(direction);
	}

	@Override
	public void renderUIView(OrthographicCamera sceneCamera, Batch batch) {
		if (layer != null && layer.isVisible()) {
			LightSource highlight = highlightInstance();
			if (highlight == null)
				return;

			batch.setColor(Color.RED);
			float size = Editor.uiStyles.editLightsPositionIndicator.getMinWidth();
			float offset = size * 0.5f;

			// Marks the point on the floor below the light by projecting its x and y at z = 0,
			// centered by half the indicator's width.
			IntVector3 floorPosition = new IntVector3(highlight.getPosition().x, highlight.getPosition().y, 0);
			Vector3 position = GameSceneView.project(new Vector3(), sceneCamera, floorPosition);
			Editor.uiStyles.editLightsPositionIndicator.draw(batch, position.x - offset, position.y - offset, size, size);
			batch.setColor(Color.WHITE);
		}
	}

	public static void onCopyHighlight(Consumer<LightSource> onCopy) {
		copyListeners.add(onCopy);
	}

	@Override
	public void onEnterMode() {
		// Entering this mode while the browser has a light type selected goes straight on to the
		// add mode.
		if (Editor.ui.widgets.lightBrowser.getSelectedNode() != null)
			EditModes.switchTo(EditModes.LightLayerAddLight);
	}
}
