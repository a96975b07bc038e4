/*
 * Paints drop zone tiles of a chosen type onto the selected collision layer. activeType sets the
 * drop zone type and makes this the current mode. Mouse movement maps the cursor to a tile index
 * for a preview square tinted by that type. Left clicks and left-button drags add a drop zone on
 * each tile reached, or remove it while D is held.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorColors;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class CollisionLayerAddDropZoneMode extends EditMode implements LayerViewListener {

    private CollisionLayer collisionLayer;
    /**
     * Sentinel that matches no real tile, so the first tile of a press is never treated as a
     * repeat.
     */
    private IntVector2 previousTileXY = new IntVector2(Integer.MAX_VALUE, Integer.MAX_VALUE);
    private IntVector2 previewTileXY = new IntVector2();
    /**
     * Set only through activeType; reset does not clear it, so the last chosen type stays
     * selected.
     */
    private CollisionLayerData.DropZoneType activeDropZoneType;

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        collisionLayer = (layer instanceof CollisionLayer)? (CollisionLayer) layer : null;
    }

    @Override
    public void reset() {
        collisionLayer = null;
    }

    public void activeType(CollisionLayerData.DropZoneType type) {
        activeDropZoneType = type;
        EditModes.switchToIfNotCurrent(EditModes.CollisionLayerAddDropZone, EditModes.CollisionLayerAddDropZone);
    }

    @Override
    public void renderSceneView(Batch batch) {
        if(collisionLayer == null) return;

        EditorColors.set(activeDropZoneType, batch);
        // Fills one tile-sized rectangle at the preview tile: tile (2, -1) with 16-pixel tiles
        // covers x 32 to 48 and y -16 to 0.
        Editor.uiStyles.genericWhiteRect.draw(batch,
                previewTileXY.x * collisionLayer.getTileWidth(),
                previewTileXY.y * collisionLayer.getTileHeight(),
                collisionLayer.getTileWidth(),
                collisionLayer.getTileHeight());
    }

    @Override
    public void onMouseDown(int screenX, int screenY, int button) {
        // Cleared on each press so a new stroke can start on the tile where the last one ended.
        previousTileXY.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button) {
        if(collisionLayer == null || !collisionLayer.isVisible()) return;
        if(button == Input.Buttons.LEFT) {
            // Only the left button places; other buttons do nothing on release in this mode.
            placeTile(screenX, screenY, false);
        }
    }

    @Override
    public void onMouseDragged(int screenX, int screenY, int button) {
        if(collisionLayer == null || !collisionLayer.isVisible()) return;

        if(button == Input.Buttons.LEFT) {
            placeTile(screenX, screenY, true);
        }
    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {
        if(collisionLayer == null) return;

        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        // Uses the same tile conversion as placeTile, so the preview square lines up with the tile
        // that will be edited.
        int tileX = MathUtilsExt.floorNeg((int)pos.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)pos.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();
        previewTileXY.set(tileX, tileY);
    }

    private void placeTile(int screenX, int screenY, boolean paint) {
        Vector3 pos = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int)pos.x, collisionLayer.getTileWidth()) / collisionLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)pos.y, collisionLayer.getTileHeight()) / collisionLayer.getTileHeight();
        IntVector2 tileXY = new IntVector2(tileX, tileY);
        // Consecutive drag events on the same tile apply only once.
        if(paint && tileXY.equals(previousTileXY)) return;

        // Holding D erases the drop zone at this tile instead of adding one.
        if(Gdx.input.isKeyPressed(Input.Keys.D)) {
            collisionLayer.removeDropZone(tileXY);
        } else {
            collisionLayer.addDropZone(tileXY, activeDropZoneType);
        }

        // Remembered so the next drag event can tell whether the cursor has left this tile.
        previousTileXY.set(tileXY);
    }

}
