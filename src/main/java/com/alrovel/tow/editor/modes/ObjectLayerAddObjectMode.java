/*
 * Lets the user place new object instances on the selected object layer. A preview instance
 * follows the mouse, and a left click adds an instance built from the preview's data to both the
 * layer and the scene. The sprite to place comes either from the object browser, through
 * activeObjectViewSet, or from a right-click copy in the edit-object mode, through the listener
 * registered in the constructor. Both paths set sprite and previewInstance together and reset
 * viewOffset and the mouse-move sentinel. The render handlers and onMouseMoved return early while
 * no object layer or sprite is set, and onMouseUp returns early without an object layer.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSpriteView;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.scene.GameSceneView;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.ObjectInstanceData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.utils.EditSnapModes;
import com.alrovel.tow.level.ObjectLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class ObjectLayerAddObjectMode extends EditMode implements LayerViewListener {

    /**
     * Set by onLayerSelected and null whenever the selected layer is not an ObjectLayer, which
     * makes the handlers return early.
     */
    private ObjectLayer objectLayer;
    private VoxelSprite sprite;
    /**
     * Non-null exactly when sprite is non-null. Its position is the cursor-tracked point, which is
     * offset from the placement position by viewOffset.
     */
    private ObjectInstance previewInstance;
    /**
     * Taken from the view's getCenterOfFootprint and subtracted from the preview point both when
     * drawing and when placing.
     */
    private IntVector2 viewOffset = new IntVector2();

    /**
     * Last unprojected mouse position. A z of Integer.MIN_VALUE marks it as unset, so the next
     * move positions the preview absolutely instead of by delta.
     */
    private IntVector3 previousMouseMovedPosition = new IntVector3();

    private final TextureRegion renderRegion = new TextureRegion();
    private final IntVector3 renderPosition = new IntVector3();

    private IntVector3 tmpIVec3 = new IntVector3();
    private Vector3 tmpVec3 = new Vector3();


    ObjectLayerAddObjectMode() {

        // Loads a right-click copy from the edit-object mode. The preview takes the copied
        // instance's data, x and y from the screen point where the copy happened, and the copied
        // z.
        ObjectLayerEditObjectMode.onCopyHighlight(selection-> {
            sprite = selection.sprite;
            previewInstance = new ObjectInstance(selection.sprite, new ObjectInstanceData(selection.instance));
            previewInstance.prepare();

            VoxelSpriteView view = sprite.getView(selection.instance.index);

            tmpIVec3.set(Editor.scene.unprojectScreenXY(selection.screenXY.x, selection.screenXY.y, 0));
            previewInstance.getPosition().set(tmpIVec3.x, tmpIVec3.y, selection.instance.position.z);

            viewOffset.set(view.getCenterOfFootprint());
            previousMouseMovedPosition.z = Integer.MIN_VALUE; // invalidate for later use
        });
    }

    @Override
    public void init() {
        super.init();
        Editor.ui.widgets.objectBrowser.onSelectObject(this::activeObjectViewSet);
    }

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        objectLayer = layer instanceof ObjectLayer ? (ObjectLayer)layer : null;
    }

    /**
     * Sets or clears the object to place. With a sprite, the preview starts at IntVector3.ZERO
     * with that view's index and is positioned by the next mouse move. With null, the browser
     * selection is cleared and, if this mode is current, the edit-object mode takes over.
     */
    private void activeObjectViewSet(VoxelSprite sprite, int viewIndex) {
        this.sprite = sprite;
        previewInstance = null;

        if (sprite != null) {
            VoxelSpriteView view = sprite.getView(viewIndex);
            viewOffset.set(view.getCenterOfFootprint());

            previewInstance = new ObjectInstance(sprite, new ObjectInstanceData(view.getIndex(), IntVector3.ZERO, false));
            previousMouseMovedPosition.z = Integer.MIN_VALUE; // invalidate for later use

        } else {
            Editor.ui.widgets.objectBrowser.clearSelection();
            EditModes.switchToIfCurrent(EditModes.ObjectLayerEditObject, EditModes.ObjectLayerAddObject);
        }
    }

    @Override
    public void reset() {
        objectLayer = null;
        sprite = null;
        previewInstance = null;
    }

    @Override
    public void renderSceneView(Batch batch) {
        if (objectLayer == null) return;
        if (sprite == null) return;

        // previewInstance is non-null here because it is only null while sprite is null.
        VoxelSpriteView view = previewInstance.getView();
        if (!view.canRender()) return;

        view.getColorIndexMapTexture(renderRegion, Graphics.assets.editorObjectTextures);
        view.convertToGeometryWorldPosition(renderPosition, previewInstance.getPosition());
        batch.setColor(1, 0, 0, 1);
        // Shifting by viewOffset puts the drawing where onMouseUp would place the object.
        batch.draw(renderRegion, renderPosition.x - viewOffset.x, renderPosition.y - viewOffset.y);
    }

    @Override
    public void renderUIView(OrthographicCamera sceneCamera, ShapeRenderer shapes) {
        if (objectLayer == null) return;
        if (sprite == null) return;

        // The footprint is shown at the placement position (preview point minus viewOffset) with z
        // 0, then converted to geometry world space and projected to the screen.
        tmpIVec3.set(previewInstance.getPosition().x, previewInstance.getPosition().y, 0);
        tmpIVec3.sub(viewOffset.x, viewOffset.y, 0);

        VoxelSpriteView view = previewInstance.getView();
        if (!view.canRender()) return;

        view.convertToGeometryWorldPosition(tmpIVec3, tmpIVec3);
        GameSceneView.project(tmpVec3, sceneCamera, tmpIVec3);

        view.renderFootprint(shapes, tmpVec3, Graphics.sceneView.getPixelUpscale(0));
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button) {
        if (objectLayer == null) return;

        if (button == Input.Buttons.LEFT) {

            // Add an object instance to the room where we've clicked on
            if (sprite != null) {
                // Placement is the preview point minus viewOffset. For example, a preview at (100,
                // 50) with offset (8, 4) places the instance at (92, 46); the subtraction works on
                // a new vector, not on the preview's position.
                IntVector3 position = new IntVector3(previewInstance.getPosition());
                position.sub(viewOffset.x, viewOffset.y, 0);

                // A separate data object per click, so the preview keeps following the mouse and
                // later clicks add further instances.
                ObjectInstanceData placementInstance = new ObjectInstanceData(previewInstance.getJsonData());
                placementInstance.position.set(position);

                // The layer model and the scene both receive the same data, and refresh comes
                // after both updates.
                objectLayer.addObject(sprite, placementInstance);
                Editor.scene.addSprite(objectLayer.getSortIndex(), sprite, placementInstance);
                Editor.scene.refresh();
            }

        } else if (button == Input.Buttons.RIGHT) {
            // Dropping the sprite also clears the browser selection and returns to the edit-object
            // mode if this mode is active.
            activeObjectViewSet(null, 0);
        }
    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {
        if (objectLayer == null) return;
        if (sprite == null) return;

        IntVector3 position = new IntVector3(Editor.scene.unprojectScreenXY(screenX, screenY, previewInstance.getPosition().z));

        if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
            // Adjust the height of the sprite. Pretend we are editing the "z" coordinate
            int dY = previousMouseMovedPosition.z == Integer.MIN_VALUE ? 0 : position.y - previousMouseMovedPosition.y;
            // dY is 0 on the first move after the sentinel was set. Otherwise it is the
            // unprojected y change; for example, y going from 40 to 46 raises z by 6.
            previewInstance.getPosition().z += dY;

        } else {
            // After the sentinel the preview jumps to the cursor. Later moves add the cursor delta
            // to the current preview position: preview (100, 50) with the cursor going from (10,
            // 10) to (13, 12) gives (103, 52).
            if (previousMouseMovedPosition.z == Integer.MIN_VALUE) {
                previewInstance.getPosition().set(position.x, position.y, previewInstance.getPosition().z);
            } else {
                previewInstance.getPosition().add(position).sub(previousMouseMovedPosition);
            }

            EditSnapModes.Axis snapAxis = EditSnapModes.getAxis();
            if (snapAxis != EditSnapModes.Axis.None) {
                // Snaps the preview's data with viewOffset as anchor. The Y snap mode passes
                // IntVector3.Y and any other non-None mode passes IntVector3.Z.
                Editor.scene.snapSpriteAnchor(objectLayer.getSortIndex(), sprite, previewInstance.getJsonData(), null,
                        new IntVector3(viewOffset.x, viewOffset.y, 0), snapAxis == EditSnapModes.Axis.Y ? IntVector3.Y : IntVector3.Z);
            }
        }
        // Recorded in both branches, which also replaces the MIN_VALUE sentinel so later moves
        // work by delta.
        previousMouseMovedPosition.set(position);
    }
}
