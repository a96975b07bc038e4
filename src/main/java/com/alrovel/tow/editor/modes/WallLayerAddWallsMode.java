/*
 * Previews and paints wall heights on the tile grid of the selected wall layer. onLayerSelected
 * supplies the target layer, and activeType supplies the height to paint. Moving the mouse turns
 * the cursor into a tile for the preview. A left-button drag or release calls placeTile, which
 * adds a wall of the active height, or removes the wall while D is held. previousTileXY is reset
 * on each press and stops one drag from writing the same tile twice in a row.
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
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorColors;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.WallGrid;
import com.alrovel.tow.level.WallLayer;

public class WallLayerAddWallsMode extends EditMode implements LayerViewListener {
    private WallLayer wallLayer;
    /**
     * Sentinel taken from the Empty edit type. While wallHeight equals it, the preview, mouse
     * tracking and placement on release are skipped, and placeTile adds nothing, though removal
     * with D still runs.
     */
    private static final int NO_WALL_HEIGHT = WallGrid.EditType.Empty.getHeight();
    private int wallHeight = NO_WALL_HEIGHT;
    /**
     * Starts at Integer.MAX_VALUE on both axes, so no real tile matches it before the first
     * placement.
     */
    private IntVector2 previousTileXY = new IntVector2(Integer.MAX_VALUE, Integer.MAX_VALUE);
    private IntVector2 previewTileXY = new IntVector2();


    public WallLayerAddWallsMode() {
        super("Walls", "Edit walls", -1);
    }

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        // Any layer that is not a WallLayer clears the target, which turns off both preview and
        // placement.
        wallLayer = layer instanceof WallLayer ? (WallLayer)layer : null;
    }

    /**
     * Height used for the next placements: zero paints floor, a negative value a chasm and a
     * positive value a wall.
     */
    public void activeType(int height) {
        this.wallHeight = height;
    }

    @Override
    public void reset() {
        wallLayer = null;
        wallHeight = NO_WALL_HEIGHT;
    }

    @Override
    public void renderSceneView(Batch batch) {
        if (wallLayer == null || wallHeight == NO_WALL_HEIGHT) {
            return;
        }

        // Height 0 draws a single floor overlay on the hovered tile.
        if (wallHeight == 0) {
            EditorColors.FloorOverlay.set(batch);
            batch.draw(
                    Editor.whiteTileTexture,
                    previewTileXY.x * wallLayer.getTileWidth(),
                    previewTileXY.y * wallLayer.getTileHeight()
            );
        } else if (wallHeight < 0) {
            // For height -3, i runs -2, -1, 0 and shades rows y-2 to y as the chasm front; the
            // floor overlay then goes on row y-3.
            for (int i = wallHeight + 1; i <= 0; ++i) {
                EditorColors.ChasmOverlayFront.set(batch);
                batch.draw(
                        Editor.whiteTileTexture,
                        previewTileXY.x * wallLayer.getTileWidth(),
                        (previewTileXY.y + i) * wallLayer.getTileHeight()
                );
            }

            EditorColors.ChasmOverlayFloor.set(batch);
            batch.draw(
                    Editor.whiteTileTexture,
                    previewTileXY.x * wallLayer.getTileWidth(),
                    (previewTileXY.y + wallHeight) * wallLayer.getTileHeight()
            );
        } else {
            // For height 2, front overlays cover rows y and y+1, and the top overlay goes on row
            // y+2.
            for (int i = 0; i < wallHeight; ++i) {
                EditorColors.WallOverlayFront.set(batch);
                batch.draw(
                        Editor.whiteTileTexture,
                        previewTileXY.x * wallLayer.getTileWidth(),
                        (previewTileXY.y + i) * wallLayer.getTileHeight()
                );
            }
            EditorColors.WallOverlayTop.set(batch);
            batch.draw(
                    Editor.whiteTileTexture,
                    previewTileXY.x * wallLayer.getTileWidth(),
                    (previewTileXY.y + wallHeight) * wallLayer.getTileHeight()
            );
        }
    }

    @Override
    public void onMouseDown(int screenX, int screenY, int button) {
        // Forgets the last placed tile, so the first drag step of a new press places even on the
        // tile where the previous stroke ended.
        previousTileXY.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button) {
        // A release places one tile, even on a tile the drag has just written.
        if (wallLayer == null || !wallLayer.isVisible() || wallHeight == NO_WALL_HEIGHT) {
            return;
        }

        if (button == Input.Buttons.LEFT) {
            placeTile(screenX, screenY, false);
        }
    }

    @Override
    public void onMouseDragged(int screenX, int screenY, int button) {
        // The height is not checked here: placeTile skips adding when there is no height but still
        // removes while D is held.
        if (wallLayer == null || !wallLayer.isVisible() || button != Input.Buttons.LEFT) {
            return;
        }

        placeTile(screenX, screenY, true);
    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {
        if (wallLayer == null || wallHeight == NO_WALL_HEIGHT) {
            return;
        }

        // The cursor is intersected with the z = 0 plane to get world coordinates.
        Vector3 unprojected = PulpHero.context.scene.view.unproject(
                new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));

        int tileX = MathUtilsExt.floorNeg((int)unprojected.x, wallLayer.getTileWidth()) / wallLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)unprojected.y, wallLayer.getTileHeight()) / wallLayer.getTileHeight();

        previewTileXY.set(tileX, tileY);
    }

    private void placeTile(int screenX, int screenY, boolean dragged) {
        Vector3 unprojected = PulpHero.context.scene.view.unproject(
                new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));

        int tileX = MathUtilsExt.floorNeg((int)unprojected.x, wallLayer.getTileWidth()) / wallLayer.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int)unprojected.y, wallLayer.getTileHeight()) / wallLayer.getTileHeight();

        IntVector2 tileXY = new IntVector2(tileX, tileY);

        // During a drag, staying on the tile last written does nothing, so each tile is written
        // once per pass over it.
        if (dragged && tileXY.equals(previousTileXY)) {
            return;
        }

        // Holding D turns a click or a drag into removal, whatever the active height.
        if (Gdx.input.isKeyPressed(Input.Keys.D)) {
            wallLayer.removeWall(tileXY);
        } else {
            if (wallHeight != NO_WALL_HEIGHT) {
                wallLayer.addWall(tileXY, wallHeight);
            }
        }

        // Recorded after an add or a remove, and also when nothing was added because no height was
        // set.
        previousTileXY.set(tileXY);
    }
}
