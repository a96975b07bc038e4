/*
 * Lets the user pick, highlight, drag, snap, delete and copy decal instances on the selected decal
 * layer. Each mouse move asks the layer for the decals under the cursor, and '+'/'-' or the scroll
 * wheel cycle which one is highlighted. Rendering and every mouse handler work on that highlight
 * through highlightInstance. A left press records the drag state, and drags then move the instance
 * live. The left release either deletes the instance (D held) or records the move in the scene and
 * the undo stack. A right release hands the highlight to the static copy listeners.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelDecalInstance;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.undo.DeleteDecalAction;
import com.alrovel.tow.editor.undo.MoveDecalAction;
import com.alrovel.tow.level.DecalLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class DecalLayerEditDecalMode extends EditMode implements LayerViewListener {
	private DecalLayer layer;
	/**
	 * Decals found under the cursor by the last pickDecals call; selectedPickInstance indexes into
	 * it and is clamped again when read.
	 */
	private Array<DecalLayer.Selection> pickInstances = new Array<>();
	private int selectedPickInstance = 0;
	/**
	 * During a drag this holds the cursor in scene space, and previousMouseMovePosition holds the
	 * cursor at the previous drag event so each event can apply only the delta.
	 */
	private IntVector3 mouseDragPosition = new IntVector3();
	private IntVector3 previousMouseMovePosition = new IntVector3();
	/**
	 * The press point, compared with the cursor on release to tell a real drag from a click.
	 */
	private IntVector3 mouseDragStartPosition = new IntVector3();
	/**
	 * The instance position at press time, used as the undo "from" and restored before a delete.
	 */
	private IntVector3 mouseDragInstancePosition = new IntVector3();
	/**
	 * Free position built by adding up mouse deltas, so releasing shift mid-drag returns to where
	 * the decal would be without snapping.
	 */
	private IntVector2 mouseDragPreviewNoSnapPosition = new IntVector2();
	// Whether mouseDragPreviewNoSnapPosition currently includes previewOffset.
	private boolean mouseDragSnapOffset = false;
	// The preview should be on the cursor, but the instance position is in its top left.
	private IntVector2 previewOffset = new IntVector2();
	private TextureRegion renderRegion = new TextureRegion();
	/**
	 * Static, so every instance of this mode shares the listeners; the constructor registers one
	 * of its own.
	 */
	private static ListenerTable<BiConsumer<VoxelDecal, VoxelDecalInstance>> copyListeners = new ListenerTable<>();
	public DecalLayerEditDecalMode() {
		super("Decals", "Edit decals", -1);
		// A right-click copy while editing switches to the add mode, but only if this edit mode is
		// current.
		onCopyHighlight((d,i) -> EditModes.switchToIfCurrent(EditModes.DecalLayerAddDecal, EditModes.DecalLayerEditDecal));
	}

	@Override public void init() {
		super.init();
		// Picking a non-null decal in the browser leaves edit mode for add mode, again only when
		// edit mode is current.
		Editor.ui.widgets.decalBrowser.onSelectDecal(d -> { if(d!=null) {EditModes.switchToIfCurrent(EditModes.DecalLayerAddDecal, EditModes.DecalLayerEditDecal);}});
	}

	@Override public void renderSceneView(Batch batch) {
		DecalLayer.Selection sel = highlightInstance();
		if(sel != null) {
			sel.decal.getColorIndexMapTexture(renderRegion, Graphics.assets.editorDecalTextures);
			batch.setColor(1,0,0,1);
			// Drawn red at the instance position, which is its top-left corner; renderRegion is
			// reused for every draw.
			batch.draw(renderRegion, sel.instance.position.x, sel.instance.position.y);
		}
	}

	@Override public void onLayerSelected(Room room, RoomLayer layer) {
		// Any other layer type sets null, which makes every mouse handler return at once.
		this.layer = layer instanceof DecalLayer ? (DecalLayer) layer : null;
	}

	public DecalLayer.Selection highlightInstance() {
		if(pickInstances.size > 0) {
			// The min covers a list that shrank since the index was chosen, e.g. index 3 with 2
			// picks reads entry 1.
			return pickInstances.get(Math.min(selectedPickInstance, pickInstances.size-1));
		} else {
			return null;
		}
	}

	private void cyclePickInstances(int direction) {
		if(pickInstances.size > 0) {
			if(direction > 0) {
				selectedPickInstance = (selectedPickInstance + 1) % pickInstances.size;
			} else {
				// Adding size first keeps the operand non-negative, since Java's % keeps the sign:
				// index 0 of 3 becomes (0+3-1)%3 = 2, not -1.
				selectedPickInstance = (selectedPickInstance + pickInstances.size - 1) % pickInstances.size;
			}
		}
	}

	@Override
	public void reset() {
		// Only the layer is cleared; the pick list and drag fields are kept.
		layer = null;
	}


	@Override public void onKeyTyped(char character) {
		if(pickInstances.size > 0) {
			if(character == '+') {
				cyclePickInstances(1);
			} else if(character == '-') {
				cyclePickInstances(-1);
			}
		}
	}

	@Override public void onMouseDown(int screenX, int screenY, int button) {
		if(layer == null) {
			return;
		}
		if(button == Input.Buttons.LEFT) {
			DecalLayer.Selection sel = highlightInstance();
			if(sel != null) {
				// All three drag points start at the press point.
				previousMouseMovePosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));
				mouseDragPosition.set(previousMouseMovePosition);
				mouseDragStartPosition.set(previousMouseMovePosition);
				mouseDragInstancePosition.set(sel.instance.position.x, sel.instance.position.y, 0);
				sel.decal.getColorIndexMapTexture(renderRegion, Graphics.assets.editorDecalTextures);
				// Half the decal size, e.g. a 64x48 region gives (32,24), used to convert between
				// the top-left position and the cursor-centred one.
				previewOffset.set(renderRegion.getRegionWidth()/2, renderRegion.getRegionHeight()/2);
				mouseDragPreviewNoSnapPosition.set(sel.instance.position);
				mouseDragSnapOffset = Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT);
				// Left shift held: drag snaps to the tile grid
				if(mouseDragSnapOffset) {
					// With shift held at the press, the free position tracks the decal centre
					// rather than its top-left, which mouseDragSnapOffset records.
					mouseDragPreviewNoSnapPosition.add(previewOffset);
				}
			}
		}
	}

	@Override public void onMouseUp(int screenX, int screenY, int button) {
		if(layer == null) {
			return;
		}
		if(button == Input.Buttons.LEFT) {
			DecalLayer.Selection sel = highlightInstance();
			if(sel != null) {
				// D held: delete the instance
				if(Gdx.input.isKeyPressed(Input.Keys.D)) {
					// Delete instance
					sel.instance.position.set(mouseDragInstancePosition);
					layer.removeDecal(sel.instance);
					Editor.scene.removeDecal(layer.getSortIndex(), sel.decal, sel.instance);
					Editor.scene.refresh();
					Editor.undoManager.pushAction(new DeleteDecalAction(sel.decal, sel.instance, layer));
					// Removed by identity so the deleted instance can no longer be highlighted.
					pickInstances.removeValue(sel, true);
				} else {
					// A press and release at the same cursor point gives 0, so no move or undo
					// entry is recorded.
					int distSqr = IntVector3.distanceSquared(mouseDragStartPosition, mouseDragPosition);
					if(distSqr > 0) {
						// from and to are fresh instances carrying only positions, which describe
						// the move to the scene and the undo action.
						VoxelDecalInstance from = new VoxelDecalInstance();
						from.position.set(mouseDragInstancePosition.x, mouseDragInstancePosition.y);
						VoxelDecalInstance to = new VoxelDecalInstance();
						to.position.set(sel.instance.position);
						layer.touchDecal(sel.decal, sel.instance);
						Editor.scene.moveDecal(layer.getSortIndex(), sel.decal, from, to);
						Editor.scene.refresh();
						Editor.undoManager.pushAction(new MoveDecalAction(sel.decal, sel.instance, from.position, to.position, layer.getSortIndex()));
					}
				}
			}
		} else if(button == Input.Buttons.RIGHT) {
			DecalLayer.Selection sel = highlightInstance();
			if(sel != null) {
				// Every registered listener receives the highlighted decal and its instance.
				copyListeners.forEach(l -> l.accept(sel.decal, sel.instance));
			}
		}
	}

	@Override public void onMouseMoved(int screenX, int screenY) {
		if(layer == null) {
			return;
		}
		IntVector3 pos = Editor.scene.unprojectScreenXY(screenX, screenY, 0);
		// The cursor is unprojected at depth 0 and only x and y are used for picking.
		layer.pickDecals(new IntVector2(pos.x, pos.y), pickInstances);
		// If the new list is shorter, the index is pulled back to its last entry, e.g. index 4
		// with 3 picks becomes 2.
		selectedPickInstance = MathUtils.clamp(selectedPickInstance, 0, pickInstances.size-1);
	}


	@Override public void onMouseDragged(int screenX, int screenY, int button) {
		if(layer == null || button != Input.Buttons.LEFT) {
			return;
		}
		DecalLayer.Selection sel = highlightInstance();
		if(sel == null) {
			return;
		}
		mouseDragPosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));
		// Applies only the cursor movement since the last drag event, whether or not snapping is
		// on.
		mouseDragPreviewNoSnapPosition.add(mouseDragPosition.x, mouseDragPosition.y).sub(previousMouseMovePosition.x, previousMouseMovePosition.y);
		boolean snap = Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT);
		// If shift was toggled mid-drag, the half-size offset is added or removed so the free
		// position switches between centre and top-left.
		if(snap != mouseDragSnapOffset) {
			if(snap) {
				mouseDragPreviewNoSnapPosition.add(previewOffset);
			} else {
				mouseDragPreviewNoSnapPosition.sub(previewOffset);
			}
			mouseDragSnapOffset = snap;
		}
		if(snap) {
			sel.instance.position.set(mouseDragPreviewNoSnapPosition);
			// The centre is snapped to the 32-unit grid, moved 16 to a cell's middle, and turned
			// back into a top-left corner; e.g. a snap to (32,64) gives (48,80), and with a
			// (32,24) offset the result is (16,56).
			sel.instance.position.snap(32, 32).add(16, 16).sub(previewOffset);
		} else {
			sel.instance.position.set(mouseDragPreviewNoSnapPosition);
		}
		// This becomes the base for the next drag delta.
		previousMouseMovePosition.set(mouseDragPosition);
	}

	@Override public void onScrolled(int direction) {
		// A positive direction steps forward; zero or a negative direction steps back.
		cyclePickInstances(direction);
	}


	public static void onCopyHighlight(BiConsumer<VoxelDecal, VoxelDecalInstance> onCopy) {
		copyListeners.add(onCopy);
	}

	@Override public void onEnterMode() {
		if(Editor.ui.widgets.decalBrowser.getSelection() != null) {
			// Entering with a browser selection redirects straight to add mode; switchTo then
			// skips the listener calls for this edit mode.
			EditModes.switchTo(EditModes.DecalLayerAddDecal);
		}
	}
}
