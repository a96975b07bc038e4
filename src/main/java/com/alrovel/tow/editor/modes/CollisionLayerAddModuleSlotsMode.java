/*
 * Lets the editor mark rectangular module slots on the selected collision layer, measured in
 * tiles. previewBounds holds the tile rectangle shown in the scene. Mouse movement makes it the
 * single hovered tile, a press anchors it at the pressed tile, and dragging stretches it between
 * that anchor and the current tile. A left-click release, or a selection box covering more than
 * one tile, adds a slot of type None with an empty array over that rectangle. A right-click
 * release switches to module slot edit mode only when the rectangle is no bigger than one tile.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorColors;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

class CollisionLayerAddModuleSlotsMode extends EditMode implements LayerViewListener {

    private CollisionLayer collisionLayer;
    /**
     * Measured in tiles, not pixels: orig is the lowest tile index and dims counts the tiles on
     * each axis.
     */
    private IntRectangle previewBounds = new IntRectangle();
    /**
     * Tile pressed at the start of the current drag; onMouseDragged measures the rectangle from
     * it.
     */
    private IntVector2 mouseDragStartTile = new IntVector2();

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        collisionLayer = (layer instanceof CollisionLayer)? (CollisionLayer) layer : null;
    }

    @Override
    public void reset() {
        collisionLayer = null;
        // A zero size makes renderSceneView skip drawing until the mouse moves or is pressed
        // again.
        previewBounds.dims.set(IntVector2.ZERO);
    }

    @Override
    public void renderSceneView(Batch batch) {
        if (collisionLayer == null) return;
        if (previewBounds.area() == 0) return;

        EditorColors.ModuleSlot.set(batch);
        int tilew = collisionLayer.getTileWidth();
        int tileh = collisionLayer.getTileHeight();
        // Each tile of the rectangle is filled separately: orig (1, 2) with dims (2, 1) and
        // 16-pixel tiles fills the squares at (16, 32) and (32, 32).
        for (int y = previewBounds.orig.y; y < previewBounds.orig.y + previewBounds.dims.y; ++y) {
            for (int x = previewBounds.orig.x; x < previewBounds.orig.x + previewBounds.dims.x; ++x) {
                Editor.uiStyles.genericWhiteRect.draw(batch, x * tilew, y * tileh, tilew, tileh);
            }
        }
    }

    @Override public void onMouseDown(int screenX, int screenY, int button) {
        if (collisionLayer == null) return;
        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int)pos.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)pos.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();
        // A press starts a one-tile rectangle at the pressed tile and anchors the drag there.
        previewBounds.orig.set(tileX, tileY);
        previewBounds.dims.set(IntVector2.ONE);
        mouseDragStartTile.set(tileX, tileY);
    }

    @Override public void onMouseUp(int screenX, int screenY, int button) {
        if (collisionLayer == null) return;
        if (button == Input.Buttons.LEFT) {
            // previewBounds itself is passed to the layer, then shrunk back to one tile for the
            // hover preview.
            collisionLayer.addModuleSlot(RoomModuleSlotType.None, new Array<>(), previewBounds);
            previewBounds.dims.set(IntVector2.ONE);
        } else if (button == Input.Buttons.RIGHT) {
            // Didn't update the bounds, so just switch modes
            if (previewBounds.area() <= 1) EditModes.switchTo(EditModes.CollisionLayerEditModuleSlots);

        }

    }

    @Override public void onMouseDragged(int screenX, int screenY, int button) {
        if (collisionLayer == null) return;
        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int)pos.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)pos.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();

        // Taking the minimum corner and inclusive spans lets the drag go in any direction: anchor
        // (2, 5) and current tile (0, 7) give orig (0, 5) and dims (3, 3).
        previewBounds.orig.set(
                Math.min(tileX, mouseDragStartTile.x),
                Math.min(tileY, mouseDragStartTile.y));
        previewBounds.dims.set(
                Math.abs(tileX - mouseDragStartTile.x) + 1,
                Math.abs(tileY - mouseDragStartTile.y) + 1);
    }

    @Override public void onMouseMoved(int screenX, int screenY) {
        if (collisionLayer == null) return;
        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int)pos.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)pos.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();
        // Hovering without a button resets the preview to the single tile under the cursor, which
        // discards any earlier rectangle.
        previewBounds.orig.set(tileX, tileY);
        previewBounds.dims.set(IntVector2.ONE);
    }

    @Override public void onMouseSelectionBox(int fromScreenX, int fromScreenY, int toScreenX, int toScreenY) {
        if (collisionLayer == null) return;
        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), fromScreenX, fromScreenY, new Plane(Vector3.Z, 0));
        int tileXFrom = MathUtilsExt.floorNeg((int)pos.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
        int tileYFrom = MathUtilsExt.floorNeg((int)pos.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();
        // pos is reused for the second corner, so the first corner's tile indices have to be read
        // before this call.
        pos = PulpHero.context.scene.view.unproject(pos, toScreenX, toScreenY, new Plane(Vector3.Z, 0));
        int tileXTo = MathUtilsExt.floorNeg((int)pos.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
        int tileYTo = MathUtilsExt.floorNeg((int)pos.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();

        previewBounds.orig.set(
                Math.min(tileXFrom, tileXTo),
                Math.min(tileYFrom, tileYTo));
        // Both end tiles are included, hence the +1
        previewBounds.dims.set(
                Math.abs(tileXFrom - tileXTo) + 1,
                Math.abs(tileYFrom - tileYTo) + 1);

        // A box of a single tile adds nothing; only larger boxes become a slot.
        if (previewBounds.area() <= 1) return;
        collisionLayer.addModuleSlot(RoomModuleSlotType.None, new Array<>(), previewBounds);
    }

}
