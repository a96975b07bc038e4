/*
 * Lets the user pick, move, raise, resize, delete, copy and open properties for effect sprite
 * instances on the selected effect sprite layer. Each mouse move refills pickInstances with the
 * sprites under the cursor that belong to this layer, and selectedPickInstance chooses the
 * highlighted one; scrolling or typing '+' and '-' cycles through them. A left press records the
 * start state, each drag applies only the motion since the previous event, and a left release
 * either pushes a move undo action or, with D held, deletes the sprite. A right release passes the
 * highlight to the copy listeners, and this class's own listener then switches to the add mode.
 * Mouse press, release, move and drag do nothing while layer is null.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstance;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstanceData;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.undo.DeleteEffectSpriteAction;
import com.alrovel.tow.editor.undo.MoveEffectSpriteAction;
import com.alrovel.tow.level.EffectSpriteLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class EffectSpriteLayerEditMode extends EditMode implements LayerViewListener {

	/**
	 * Set by onLayerSelected only when the chosen layer is an EffectSpriteLayer, and cleared by
	 * reset; while it is null the mouse handlers return at once.
	 */
	private EffectSpriteLayer layer;
	/**
	 * Refilled on every mouse move and reused, so it always holds the stack under the cursor's
	 * last position.
	 */
	private Array<EffectSpriteInstance> pickInstances = new Array<>();
	/**
	 * Can point past the end after a deletion shrinks the list, which is why highlightInstance
	 * caps it with Math.min.
	 */
	private int selectedPickInstance = 0;
	private IntVector3 mouseDragPosition = new IntVector3();
	/**
	 * Reference point for drags: each drag event applies the offset from here and then moves it up
	 * to the current cursor.
	 */
	private IntVector3 previousMouseMovePosition = new IntVector3();
	private IntVector3 mouseDragStartPosition = new IntVector3();
	/**
	 * Holds the sprite's x and y plus its height in z at press time, and is given to
	 * MoveEffectSpriteAction on release as the state to return to.
	 */
	private IntVector3 mouseDragInstancePosition = new IntVector3();
	private final IntVector2 tmpIVec2 = new IntVector2();

	/**
	 * Static, so all instances of this mode share one set of listeners and every one of them hears
	 * every copy.
	 */
	private static ListenerTable<BiConsumer<EffectSprite2D, EffectSprite2DInstance>> copyListeners = new ListenerTable<>();

	EffectSpriteLayerEditMode() {
		super("Effect Sprites", "Edit Effect Sprites", -1);

		// Copying a highlight switches from this mode to the add mode, but only while this mode is
		// current.
		EffectSpriteLayerEditMode.onCopyHighlight((sprite, instance) -> {
			EditModes.switchToIfCurrent(EditModes.EffectSpriteLayerAdd, EditModes.EffectSpriteLayerEdit);
		});
	}

	@Override
	public void init() {
		super.init();

		// Choosing a sprite in the browser hands over to the add mode; a null selection leaves
		// this mode active.
		Editor.ui.widgets.effectSpriteBrowser.onSelectSprite((sprite) -> {
			if (sprite != null)
				EditModes.switchToIfCurrent(EditModes.EffectSpriteLayerAdd, EditModes.EffectSpriteLayerEdit);
		});
	}

	@Override
	public void renderSceneView(ShapeRenderer shapes) {
		// Outlines the highlighted sprite in red, using its position and dimensions.
		EffectSprite2DInstance highlight = highlightInstance();
		if (highlight != null) {
			highlight.getPosition(tmpIVec2);
			IntVector2 dimensions = highlight.getDimensions();

			shapes.setColor(1, 0, 0, 1);
			shapes.rect(tmpIVec2.x, tmpIVec2.y, dimensions.x, dimensions.y);
		}
	}

	@Override
	public void onLayerSelected(Room room, RoomLayer layer) {
		this.layer = (layer instanceof EffectSpriteLayer) ? (EffectSpriteLayer)layer : null;
	}

	/**
	 * Returns null when nothing is under the cursor; with 2 picks and an index of 5, Math.min
	 * gives index 1, the last one.
	 */
	public EffectSpriteInstance highlightInstance() {
		if (pickInstances.size > 0)
			return pickInstances.get(Math.min(selectedPickInstance, pickInstances.size - 1));
		return null;
	}

	/**
	 * Wraps both ways, and adding size - 1 instead of subtracting 1 keeps the dividend
	 * non-negative: with 3 picks, stepping back from 0 gives (0 + 2) % 3 = 2, and stepping forward
	 * from 2 gives 0.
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
			EffectSprite2DInstance highlight = highlightInstance();
			if (highlight != null) {
				// Stores where the press landed in scene coordinates, so the first drag event
				// moves the sprite relative to this point.
				previousMouseMovePosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));
				highlight.getPosition(tmpIVec2);
				mouseDragStartPosition.set(previousMouseMovePosition);
				mouseDragInstancePosition.set(tmpIVec2.x, tmpIVec2.y, highlight.getHeight());
			}
		}
	}

	@Override
	public void onMouseUp(int screenX, int screenY, int button) {
		if (layer == null)
			return;

		if (button == Input.Buttons.LEFT) {
			EffectSpriteInstance highlight = highlightInstance();

			// Holding D while releasing the left button deletes instead of committing a move; the
			// instance is also dropped from pickInstances so it stops being highlighted before the
			// next mouse move.
			if (Gdx.input.isKeyPressed(Input.Keys.D)) {
				if (highlight != null) {
					layer.removeSprite(GraphicsScenes.Default, highlight);
					Editor.undoManager.pushAction(new DeleteEffectSpriteAction(highlight, layer));
					pickInstances.removeValue(highlight, true);
				}
			} else {
				if (highlight != null) {
					// Pushed on every left release with a highlight, even when no drag took place.
					Editor.undoManager.pushAction(new MoveEffectSpriteAction(highlight, mouseDragInstancePosition));
				}
			}
		} else if (button == Input.Buttons.RIGHT) {
			EffectSprite2DInstance highlight = highlightInstance();
			if (highlight != null) {
				// Hands the sprite and its instance to every registered copy listener.
				copyListeners.forEach( (listener) -> listener.accept(highlight.getEffectSprite(), highlight) );
			}
		}
	}

	@Override
	public void onMouseDoubleClick(int screenX, int screenY) {
		EffectSprite2DInstance highlight = highlightInstance();
		if (highlight != null) {
			// The properties window edits the instance's data object; the callback copies that
			// data's tint onto the live instance's tint.
			EffectSprite2DInstanceData jsonData = highlight.getJsonData();
			ObjectPropertiesWindow properties = new ObjectPropertiesWindow(jsonData, () -> {
				highlight.getTint().set(jsonData.tint);
			});

			Editor.ui.addWindow(properties);
		}
	}

	@Override
	public void onMouseMoved(int screenX, int screenY) {
		if (layer == null)
			return;

		IntVector3 position = Editor.scene.unprojectScreenXY(screenX, screenY, 0);
		// Picks with the cursor position and an empty rectangle, then keeps only the instances
		// that belong to this layer.
		GraphicsScenes.get(GraphicsScenes.Default).pickEffectSprites(pickInstances, position, new IntRectangle());
		layer.filterEffectSpriteInstances(pickInstances);
		// Keeps the selection inside the freshly picked list, so the same depth in the stack stays
		// highlighted when the stack changes under the cursor.
		selectedPickInstance = MathUtils.clamp(selectedPickInstance, 0, pickInstances.size - 1);
	}

	@Override
	public void onMouseDragged(int screenX, int screenY, int button) {
		if (layer == null || button != Input.Buttons.LEFT)
			return;
		EffectSprite2DInstance highlight = highlightInstance();
		if (highlight == null)
			return;

		mouseDragPosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));
		highlight.getPosition(tmpIVec2);

		// Left shift changes only the height, by the vertical mouse motion; x and y are written
		// back unchanged.
		if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
			int dY = mouseDragPosition.y - previousMouseMovePosition.y;
			highlight.setHeight(highlight.getHeight() + dY);
		} else if (Gdx.input.isKeyPressed(Input.Keys.S)) {
			int dX = mouseDragPosition.x - previousMouseMovePosition.x;
			int dY = mouseDragPosition.y - previousMouseMovePosition.y;
			IntVector2 dimensions = highlight.getDimensions();

			// Resize around the sprite's center
			int oldMidPositionX = tmpIVec2.x + dimensions.x/2;
			int oldMidPositionY = tmpIVec2.y + dimensions.y/2;

			dimensions.add(dX, dY);
			dimensions.maxs(1, 1);

			int newMidPositionX = tmpIVec2.x + dimensions.x/2;
			int newMidPositionY = tmpIVec2.y + dimensions.y/2;

			// Shifts the position by the change in half size so the center stays put: at x = 10
			// with width 4 and dX = 2, the old center is 12, the new width 6 gives 13, so x moves
			// by -1 to 9.
			tmpIVec2.add(oldMidPositionX - newMidPositionX, oldMidPositionY - newMidPositionY);
		} else {
			// A plain drag moves the sprite by the cursor's offset since the previous event.
			tmpIVec2.add(mouseDragPosition.x, mouseDragPosition.y).sub(previousMouseMovePosition.x, previousMouseMovePosition.y);
		}

		highlight.setPosition(tmpIVec2.x, tmpIVec2.y);
		// Advances the reference point so the next event applies only new motion.
		previousMouseMovePosition.set(mouseDragPosition);
	}

	@Override
	public void onScrolled(int direction) {
		cyclePickInstances(direction);
	}

	public static void onCopyHighlight(BiConsumer<EffectSprite2D, EffectSprite2DInstance> onCopy) {
		copyListeners.add(onCopy);
	}

	@Override
	public void onEnterMode() {
		// Entering this mode while the browser already has a sprite selected goes straight on to
		// the add mode.
		if (Editor.ui.widgets.effectSpriteBrowser.getSelection() != null)
			EditModes.switchTo(EditModes.EffectSpriteLayerAdd);
	}
}
