/*
 * Lets the editor place camera focus points on the selected collision layer. Mouse movement keeps
 * a preview position in world coordinates, drawn as the focus-point icon plus a gold square of
 * eventWindowSize centred on it. A left-click release adds a focus rectangle at the click point,
 * sized from the icon. A right-click release switches to the camera focus edit mode. The icon
 * drawable is fetched during rendering and placePoint reads its size, so a render has to run
 * before the first placement.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class CollisionLayerAddCameraFocusMode extends EditMode implements LayerViewListener {

    private CollisionLayer collisionLayer;
    private IntVector2 previewPosition = new IntVector2();
    private CollisionLayerData.DropZoneType activeDropZoneType;
    /**
     * Side length, in world units, of the square drawn around the preview position.
     */
    public static final float eventWindowSize = 260.f;
    Drawable drawable;

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        collisionLayer = (layer instanceof CollisionLayer)? (CollisionLayer) layer : null;
    }

    @Override
    public void reset() {
        collisionLayer = null;
    }

    @Override
    public void renderSceneView(Batch batch) {
        if(collisionLayer == null) return;
        if(drawable == null) drawable = Editor.uiStyles.cameraFocusPointDrawable;

        batch.setColor(Color.RED);
        // The icon is centred horizontally on the preview point and drawn upward from it, in red.
        drawable.draw(batch,
                previewPosition.x - drawable.getMinWidth() / 2.f,
                previewPosition.y,
                drawable.getMinWidth(),
                drawable.getMinHeight());
    }

    @Override
    public void renderSceneView(ShapeRenderer shapes) {
        shapes.setColor(Color.GOLD);
        // The square is centred on the preview: a preview at (500, 300) gives a square from (370,
        // 170) to (630, 430).
        shapes.rect(previewPosition.x - eventWindowSize / 2.f, previewPosition.y - eventWindowSize / 2.f, eventWindowSize, eventWindowSize);
    }


    @Override
    public void onMouseDown(int screenX, int screenY, int button) {
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button) {
        if(collisionLayer == null || !collisionLayer.isVisible()) return;
        if(button == Input.Buttons.LEFT) {
            placePoint(screenX, screenY);

        } else if(button == Input.Buttons.RIGHT) {
            EditModes.switchTo(EditModes.CollisionLayerEditCameraFocus);
        }
    }

    @Override
    public void onMouseDragged(int screenX, int screenY, int button) {
        if(collisionLayer == null || !collisionLayer.isVisible()) return;

    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {
        if(collisionLayer == null) return;

        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        previewPosition.set((int)pos.x, (int)pos.y );
    }

    private void placePoint(int screenX, int screenY) {
        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        IntRectangle bounds = new IntRectangle();
        // The rectangle's origin is the raw click point truncated to ints, and its size is the
        // icon's minimum size, which is only set once renderSceneView has run.
        bounds.orig.set((int) pos.x, (int) pos.y);
        bounds.dims.set((int) drawable.getMinWidth(), (int) drawable.getMinHeight());
        collisionLayer.addCameraFocusPoint(bounds);
    }

}
