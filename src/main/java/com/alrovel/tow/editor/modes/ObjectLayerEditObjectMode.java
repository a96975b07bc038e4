/*
 * Selects, drags, deletes and copies existing object instances on the selected object layer. Each
 * mouse move refills pickInstances with the objects under the cursor, and the highlighted one is
 * chosen from that list by an index that the +/- keys and the scroll wheel cycle. A left press
 * records the drag start, and dragging changes the instance's position directly. The release then
 * either deletes the instance (D held) or commits the move to the scene and the undo manager. A
 * right click passes the highlighted selection to the static copy listeners, and a browser
 * selection, or entering this mode while one exists, switches to the add-object mode.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelSpriteView;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.scene.GameSceneView;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.voxel.ObjectInstanceData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.undo.DeleteObjectAction;
import com.alrovel.tow.editor.undo.MoveObjectAction;
import com.alrovel.tow.editor.utils.EditSnapModes;
import com.alrovel.tow.level.ObjectLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class ObjectLayerEditObjectMode extends EditMode implements LayerViewListener {

    private ObjectLayer layer;
    /**
     * Objects under the cursor, refilled by each mouse move; may be empty.
     */
    private Array<ObjectLayer.ObjectLayerViewSelection> pickInstances = new Array<>();
    /**
     * Readers bound this with Math.min because a delete can shrink the list between mouse moves.
     */
    private int selectedPickInstance = 0;

    private IntVector3 mouseDragPosition = new IntVector3();
    /**
     * Base for incremental drag deltas, updated after every drag event.
     */
    private IntVector3 previousMouseMovePosition = new IntVector3();
    /**
     * Unprojected press point, compared with the last drag point on release to tell a click from a
     * move.
     */
    private IntVector3 mouseDragStartPosition = new IntVector3();
    /**
     * Instance position at press time, restored before a delete and used as the undo "from"
     * position.
     */
    private IntVector3 mouseDragInstancePosition = new IntVector3();
    /**
     * Offset from the instance position to the press point, handed to snapping.
     */
    private IntVector3 mouseDragAnchorPosition = new IntVector3();

    private IntVector3 tmpIVec3 = new IntVector3();
    private Vector3 tmpVec3 = new Vector3();

    public ObjectLayerEditObjectMode() {
        super("Objects", "Edit objects", -1);

        // When an object is copied, we need to switch to the add object mode if we're in edit mode
        onCopyHighlight(selection -> {
            EditModes.switchToIfCurrent(EditModes.ObjectLayerAddObject, EditModes.ObjectLayerEditObject);
        });
    }

    @Override
    public void init() {
        super.init();
        // Only non-null selections switch modes; the add mode's own callback takes the sprite.
        Editor.ui.widgets.objectBrowser.onSelectObject((sprite, index)-> {
            if (sprite != null) {
                EditModes.switchToIfCurrent(EditModes.ObjectLayerAddObject, EditModes.ObjectLayerEditObject);
            }
        });
    }

    @Override
    public void renderUIView(OrthographicCamera sceneCamera, ShapeRenderer shapes) {
        ObjectLayer.ObjectLayerViewSelection selection = highlightInstance();
        if (selection == null) return;

        // No offset is subtracted because the instance position is already the placed position. z
        // is dropped, so the footprint is drawn at z 0.
        tmpIVec3.set(selection.instance.position.x, selection.instance.position.y, 0);

        VoxelSpriteView view = selection.sprite.getView(selection.instance.index);
        if (!view.canRender()) return;

        view.convertToGeometryWorldPosition(tmpIVec3, tmpIVec3);
        GameSceneView.project(tmpVec3, sceneCamera, tmpIVec3);

        view.renderFootprint(shapes, tmpVec3, Graphics.sceneView.getPixelUpscale(0));
    }

    @Override
    public void onLayerSelected(Room room, RoomLayer newLayer) {
        layer = newLayer instanceof ObjectLayer ? (ObjectLayer) newLayer : null;
    }

    public ObjectLayer.ObjectLayerViewSelection highlightInstance() {
        if (pickInstances.size > 0) {
            // Math.min keeps a stale index usable: index 2 after the list shrinks to 2 entries
            // returns entry 1.
            return pickInstances.get(Math.min(selectedPickInstance, pickInstances.size - 1));
        }
        return null;
    }

    private void cyclePickInstances(int direction) {
        if (pickInstances.size > 0) {
            if (direction > 0) {
                selectedPickInstance = (selectedPickInstance + 1) % pickInstances.size;
            } else {
                // Adding size before the modulo avoids a negative result. With size 3 and index 0,
                // going back gives (0 + 3 - 1) % 3 = 2, the last entry.
                selectedPickInstance = (selectedPickInstance + pickInstances.size - 1) % pickInstances.size;
            }
        }
    }

    @Override
    public void reset() {
        layer = null;
    }

    @Override
    public void onKeyTyped(char character) {
        if (pickInstances.size > 0) {

            if (character == '+') {
                cyclePickInstances(1);
            } else if (character == '-') {
                // Select below highlighted object
                cyclePickInstances(-1);
            }
        }
    }

    @Override
    public void onMouseDown(int screenX, int screenY, int button) {
        if (layer == null) return;

        if (button == Input.Buttons.LEFT) {
            // Remember where the drag of the highlighted object starts
            ObjectLayer.ObjectLayerViewSelection selection = highlightInstance();
            if (selection != null) {
                // All three drag points start at the press point, so a release without any drag
                // gives distance 0.
                previousMouseMovePosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));
                mouseDragPosition.set(previousMouseMovePosition);
                mouseDragStartPosition.set(previousMouseMovePosition);
                mouseDragInstancePosition.set(selection.instance.position);
                // Anchor is the press point minus the instance position; a press at (120, 80) on
                // an instance at (100, 70) gives (20, 10).
                mouseDragAnchorPosition.set(previousMouseMovePosition).sub(selection.instance.position);
            }
        }
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button) {
        if (layer == null) return;

        if (button == Input.Buttons.LEFT) {
            ObjectLayer.ObjectLayerViewSelection selection = highlightInstance();
            if (selection != null) {
                // With D held, any drag since the press is undone by restoring the press-time
                // position. The layer removal, the scene removal and the undo action therefore all
                // use that position.
                if (Gdx.input.isKeyPressed(Input.Keys.D)) {
                    // Delete the object
                    selection.instance.position.set(mouseDragInstancePosition);
                    layer.removeObject(selection.instance);

                    Editor.scene.removeSprite(layer.getSortIndex(), selection.sprite, selection.instance);
                    Editor.scene.refresh();

                    Editor.undoManager.pushAction(new DeleteObjectAction(selection.sprite, selection.instance, layer));
                    // Drops the deleted object from the pick list so highlightInstance stops
                    // returning it.
                    pickInstances.removeValue(selection, true);

                } else {
                    // Zero distance means a plain click, so nothing is moved and no undo step is
                    // pushed.
                    int distanceSqr = IntVector3.distanceSquared(mouseDragStartPosition, mouseDragPosition);
                    if (distanceSqr > 0) {
                        // from carries the press-time position and to carries the current one. The
                        // scene sprite is only moved here, because dragging changed just the
                        // instance data.
                        ObjectInstanceData from = new ObjectInstanceData(selection.instance);
                        from.position.set(mouseDragInstancePosition);

                        ObjectInstanceData to = new ObjectInstanceData(selection.instance);
                        to.position.set(selection.instance.position);

                        Editor.scene.moveSprite(layer.getSortIndex(), selection.sprite, from, to);
                        Editor.scene.refresh();
                        Editor.undoManager.pushAction(new MoveObjectAction(selection.sprite, selection.instance, from.position, layer));
                    }
                }
            }

        } else if (button == Input.Buttons.RIGHT) {
            // Copy the highlighted object
            ObjectLayer.ObjectLayerViewSelection selection = highlightInstance();
            if (selection != null) {
                // This mode's own listener switches to the add mode, and the add mode's listener
                // loads the selection as its preview.
                copyListeners.forEach(listener -> listener.accept(selection));
            }
        }
    }

    @Override
    public void onMouseDoubleClick(int screenX, int screenY) {
        // When the user double clicks on the object, we open up an edit window for said object
        ObjectLayer.ObjectLayerViewSelection selection = highlightInstance();
        if (selection != null) {
            Editor.ui.addWindow(new ObjectPropertiesWindow(selection.instance));
        }
    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {
        if (layer == null) return;

        // Projects screen space coordinates to the 2d map view for picking purposes
        final IntVector3 position = Editor.scene.unprojectScreenXY(screenX, screenY, 0);

        // pickObjects receives both the raw screen point and the unprojected map point. The clamp
        // then keeps the index inside the refilled list.
        layer.pickObjects(screenX, screenY, position, pickInstances);
        selectedPickInstance = MathUtils.clamp(selectedPickInstance, 0, pickInstances.size - 1);
    }

    @Override
    public void onMouseDragged(int screenX, int screenY, int button) {
        if (layer == null || button != Input.Buttons.LEFT) return;

        ObjectLayer.ObjectLayerViewSelection selection = highlightInstance();
        if (selection == null) return;

        mouseDragPosition.set(Editor.scene.unprojectScreenXY(screenX, screenY, 0));

        if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
            // Adjust the height of the sprite. Pretend we are editing the "z" coordinate
            int dY = mouseDragPosition.y - previousMouseMovePosition.y;
            // dY is the change in unprojected y since the last drag event, so going from 80 to 74
            // lowers z by 6; x and y stay put while shift is held.
            selection.instance.position.z += dY;

        } else {
            // Moves by the delta since the previous drag event, not since the press, so an
            // adjustment made by snapping carries over to later events.
            selection.instance.position.add(mouseDragPosition).sub(previousMouseMovePosition);

            EditSnapModes.Axis snapAxis = EditSnapModes.getAxis();
            if (snapAxis != EditSnapModes.Axis.None) {
                // Snaps using the press-time position and anchor. The Y snap mode passes
                // IntVector3.Y and other non-None modes pass IntVector3.Z.
                Editor.scene.snapSpriteAnchor(layer.getSortIndex(), selection.sprite, selection.instance,
                        mouseDragInstancePosition, mouseDragAnchorPosition, snapAxis == EditSnapModes.Axis.Y ? IntVector3.Y : IntVector3.Z);
            }
        }
        // Set in both branches so the next drag event measures its delta from here.
        previousMouseMovePosition.set(mouseDragPosition);
    }

    @Override
    public void onScrolled(int direction) {
        // A positive direction cycles forward, while zero or negative cycles back.
        cyclePickInstances(direction);
    }

    @Override
    public void onEnterMode() {
        // Entering with a browser selection goes straight to placing it.
        if (Editor.ui.widgets.objectBrowser.getSelection() != null) {
            EditModes.switchTo(EditModes.ObjectLayerAddObject);
        }
    }

    /**
     * Static, so listeners registered by any mode's constructor are shared. Each right click calls
     * all of them with the highlighted selection.
     */
    private static ListenerTable<Consumer<ObjectLayer.ObjectLayerViewSelection>> copyListeners = new ListenerTable<>();
    public static void onCopyHighlight(Consumer<ObjectLayer.ObjectLayerViewSelection> onCopy) {
        copyListeners.add(onCopy);
    }
}
