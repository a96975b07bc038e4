/*
 * Lets the editor paint and erase tiles on the selected tile layer with a brush. The brush comes
 * from the tile browser or from a selection box over existing tiles; mouse moves update the
 * preview tile that renderSceneView draws, and a left release or drag places tiles or, with D
 * held, removes them. Screen coordinates become tile coordinates by unprojecting onto the z = 0
 * plane and dividing by the layer's tile size. previousTileXY stops a drag from reapplying the
 * brush on the tile it just hit, and onMouseDown resets it so each stroke starts fresh.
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
import com.alrovel.pulp.game.scene.RoomLayerType;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.state.TileBrowserListener;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.TileBrush;
import com.alrovel.tow.level.TileLayer;
import com.alrovel.tow.level.WallLayer;

class TileLayerAddTilesMode extends EditMode implements LayerViewListener, TileBrowserListener {

    private TileLayer tileLayer;
    private WallLayer wallLayer;
    private TileBrush brush;
    /**
     * Last tile the brush hit; Integer.MAX_VALUE marks no tile yet, so the first tile of a stroke
     * never matches it.
     */
    private IntVector2 previousTileXY = new IntVector2(Integer.MAX_VALUE, Integer.MAX_VALUE);
    private IntVector2 previewTileXY = new IntVector2();

    TileLayerAddTilesMode() {
        super("Tiles", "Edit tiles", -1);
    }

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        if (layer instanceof TileLayer) {
            tileLayer = (TileLayer)layer;
            // The room's chasm wall layer is kept alongside the tile layer and handed to the brush
            // whenever tiles are placed.
            wallLayer = room.queries().getWallLayer(RoomLayerType.ChasmWalls);
        } else {
            tileLayer = null;
            wallLayer = null;
        }
    }

    @Override
    public void onTileBrushSelected(TileBrush brush) {
        this.brush = brush;
    }

    @Override
    public void renderSceneView(Batch batch) {
        if (brush == null)
            return;
        // Draws the brush preview at the tile under the cursor; previewTileXY changes only in
        // onMouseMoved.
        brush.renderSceneView(batch, Editor.uiStyles.tileDeleteMarker16px, previewTileXY, tileLayer);
    }

    @Override
    public void onMouseDown(int screenX, int screenY, int button) {
        previousTileXY.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button) {
        if (brush == null || tileLayer == null)
            return;

        if (button == Input.Buttons.LEFT) {
            if (Gdx.input.isKeyPressed(Input.Keys.D)) {
                // A plain release passes paint = false, so it applies even on the tile the drag
                // last painted.
                removeTiles(screenX, screenY, false);
            } else {
                placeTiles(screenX, screenY, false);
            }
        }
    }

    @Override
    public void onMouseDragged(int screenX, int screenY, int button) {
        if (tileLayer == null)
            return;

        if (button == Input.Buttons.LEFT) {
            if (Gdx.input.isKeyPressed(Input.Keys.D)) {
                removeTiles(screenX, screenY, true);
            } else {
                placeTiles(screenX, screenY, true);
            }
            // Also updates the preview tile, so it follows the cursor while dragging.
            onMouseMoved(screenX, screenY);
        }
    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {
        if (brush == null || tileLayer == null)
            return;

        Vector3 out = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int)out.x, tileLayer.getTileWidth()) / tileLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)out.y, tileLayer.getTileHeight()) / tileLayer.getTileHeight();
        previewTileXY.set(tileX, tileY);
    }

    @Override
    public void onMouseSelectionBox(int fromScreenX, int fromScreenY, int toScreenX, int toScreenY) {
        if (tileLayer == null)
            return;

        Vector3 out = PulpHero.context.scene.view.unproject(new Vector3(), fromScreenX, fromScreenY, new Plane(Vector3.Z, 0));
        int fromTileX = MathUtilsExt.floorNeg((int)out.x, tileLayer.getTileWidth()) / tileLayer.getTileWidth();
        int fromTileY = MathUtilsExt.floorNeg((int)out.y, tileLayer.getTileHeight()) / tileLayer.getTileHeight();
        out = PulpHero.context.scene.view.unproject(out, toScreenX, toScreenY, new Plane(Vector3.Z, 0));
        int toTileX = MathUtilsExt.floorNeg((int)out.x, tileLayer.getTileWidth()) / tileLayer.getTileWidth();
        int toTileY = MathUtilsExt.floorNeg((int)out.y, tileLayer.getTileHeight()) / tileLayer.getTileHeight();
        IntVector2 minTileXY = new IntVector2(Math.min(fromTileX, toTileX), Math.min(fromTileY, toTileY));
        int width = Math.max(fromTileX, toTileX) - minTileXY.x + 1;
        int height = Math.max(fromTileY, toTileY) - minTileXY.y + 1;
        brush = new TileBrush(tileLayer, minTileXY, width, height);
    }

    /**
     * During a drag (paint true) the brush is skipped when the tile equals the last one hit; the
     * last tile is recorded even when there is no brush.
     */
    private void placeTiles(int screenX, int screenY, boolean paint) {
        Vector3 out = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int)out.x, tileLayer.getTileWidth()) / tileLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)out.y, tileLayer.getTileHeight()) / tileLayer.getTileHeight();
        IntVector2 tileXY = new IntVector2(tileX, tileY);
        if (paint && tileXY.equals(previousTileXY))
            return;

        if (brush != null) {
            brush.apply(tileLayer, wallLayer, tileXY, 0);
        }
        previousTileXY.set(tileXY);
    }

    /**
     * Uses the same tile test as placeTiles, but erases through the brush's remove.
     */
    private void removeTiles(int screenX, int screenY, boolean paint) {
        Vector3 out = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int)out.x, tileLayer.getTileWidth()) / tileLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)out.y, tileLayer.getTileHeight()) / tileLayer.getTileHeight();
        IntVector2 tileXY = new IntVector2(tileX, tileY);
        if (paint && tileXY.equals(previousTileXY))
            return;

        if (brush != null) {
            brush.remove(tileLayer, tileXY);
        }
        previousTileXY.set(tileXY);
    }
}
