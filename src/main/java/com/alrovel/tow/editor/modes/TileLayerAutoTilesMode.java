/*
 * Implements an editor mode that paints floors, raised walls and sunken chasms onto a room's tile
 * grid and then picks matching tiles automatically from neighbour masks. Mouse input is
 * unprojected onto the z = 0 plane and turned into tile cells. A click, a drag sweep or a
 * selection box first clears each cell, records the new height in the wall layers and the
 * collision layer, and then calls refreshAutoTiles over a widened area. refreshAutoTiles reads
 * neighbour masks and looks them up in eight AutoTilesTable instances, whose resolvers pick a
 * variant and queue tiles on the floor, wall, chasm and border layers. editHeight, set by
 * scrolling, selects the kind of cell being edited, and resetLayers must bind the layer fields
 * before any mouse handler runs.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.RoomLayerType;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorColors;
import com.alrovel.tow.editor.state.TileBrowserListener;
import com.alrovel.tow.editor.utils.AutoTilesResolver;
import com.alrovel.tow.editor.utils.AutoTilesTable;
import com.alrovel.tow.editor.utils.EditorShapes;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.RoomQueries;
import com.alrovel.tow.level.TileBrush;
import com.alrovel.tow.level.TileLayer;
import com.alrovel.tow.level.WallGrid;
import com.alrovel.tow.level.WallLayer;

/**
 * Of the two listener callbacks, only the tile-brush one changes state: it selects the tile set
 * that every placed tile comes from.
 */
public class TileLayerAutoTilesMode extends EditMode
        implements LayerViewListener, TileBrowserListener
{
    /**
     * Rebound by resetLayers on entering the mode and by the public reset and fill methods; every
     * edit path dereferences these fields. walls holds a height per cell (0 for floor, positive
     * for walls), chasmWalls holds floor and chasm depths, and the TileLayer fields receive the
     * queued visual tiles.
     */
    private TileLayer floorTiles;
    private TileLayer floorBorders;
    private WallLayer walls;
    private TileLayer wallTiles;
    private TileLayer wallBorders;
    private WallLayer chasmWalls;
    private TileLayer chasmFloorTiles;
    private TileLayer chasmFloorBorders;
    private TileLayer chasmWallTiles;
    private TileLayer chasmWallBorders;
    /**
     * May stay null; each collision update checks for null first and then leaves collisions alone.
     */
    private CollisionLayer collisions;
    /**
     * Null until a brush is selected or a reset or fill method supplies one; rendering, mouse-up,
     * drag edits and box edits return early while it is null.
     */
    private VoxelTileSet tileSet;

    /**
     * 0 edits floors, a positive value edits walls of that height, and a negative value edits
     * chasms of that depth; onScrolled keeps it within -3..3.
     */
    private int editHeight = 0;
    private EditorShapes editorShapes = new EditorShapes();
    /**
     * Last cell touched by a place or remove, so a drag sweep can skip repeats; onMouseDown resets
     * it to Integer.MAX_VALUE so the first cell of a new drag is never taken for a repeat.
     */
    private IntVector2 previousTileXY = new IntVector2();
    /**
     * previewTileXY follows the cursor, while previewDragStartTileXY stays at the press position
     * during a drag; the two are the opposite corners of the preview rectangle.
     */
    private IntVector2 previewTileXY = new IntVector2();
    private IntVector2 previewDragStartTileXY = new IntVector2();

    /**
     * Scratch vector shared by nearly every method, including the layer and table calls it is
     * passed to; its contents are only valid until the next call that writes it.
     */
    private final IntVector2 tmpSetXY = new IntVector2();
    /**
     * Receives each unproject result; callers copy the coordinates into ints before the next
     * unproject overwrites them.
     */
    private final Vector3 tmpVec3 = new Vector3();

    /**
     * NoWallHeight is passed as the default to getWallHeightForXY, so a result equal to it means
     * the layer has no entry at that cell.
     */
    private static final int MinWallHeight = WallGrid.EditType.MIN_HEIGHT;
    private static final int MaxWallHeight = WallGrid.EditType.MAX_HEIGHT;
    private static final int NoWallHeight = WallGrid.EditType.Empty.getHeight();

    private static final int EC = 38;
    private static final int EF = 42;

    /**
     * initializeTables can run here because Java runs instance field initializers, including all
     * table data arrays declared below, before the constructor body.
     */
    TileLayerAutoTilesMode()
    {
        super("Tiles (auto)", "Place tiles and walls with auto-tiling", -1);
        initializeTables();
    }

    /**
     * Rebinds the layer fields to the room now in the scene and returns to floor editing.
     */
    @Override
    public void onEnterMode() {
        resetLayers(Editor.scene.getRoom());
        editHeight = 0;
    }

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        // ignore
    }

    /**
     * A null brush clears the tile set, which turns off previews and most edits until another
     * brush is chosen.
     */
    @Override
    public void onTileBrushSelected(TileBrush brush) {
        if (brush != null)
            tileSet = brush.getTileSet();
        else
            tileSet = null;
    }

    /**
     * Fills the preview rectangle with tinted tiles. Top faces move up by editHeight rows, so
     * walls look raised and chasm floors look lowered, and front faces fill the rows in between.
     * Example: a single cell at row 4 with editHeight 2 gets its top drawn at row 6 and its front
     * at rows 4 and 5.
     */
    @Override
    public void renderSceneView(Batch batch)
    {
        // draw edit indicators
        if (tileSet == null)
            return;

        // extend previewTile if dragging
        int tileX0 = Math.min(previewDragStartTileXY.x, previewTileXY.x);
        // Using min and max lets a drag go in any direction; with no drag both corners equal
        // previewTileXY and the rectangle is a single cell.
        int tileY0 = Math.min(previewDragStartTileXY.y, previewTileXY.y);
        int tileX1 = Math.max(previewDragStartTileXY.x, previewTileXY.x);
        int tileY1 = Math.max(previewDragStartTileXY.y, previewTileXY.y);

        // drawn edit indicator top faces for floor, wall or chasm edit type
        if (editHeight == 0)
            EditorColors.FloorOverlay.set(batch);
        else if (editHeight > 0)
            EditorColors.WallOverlayTop.set(batch);
        else
            EditorColors.ChasmOverlayFloor.set(batch);
        // Each cell is drawn with Editor.whiteTileTexture, tinted by the batch color set just
        // above and placed at world pixel coordinates given by the tile size.
        for (int tileY = tileY0; tileY <= tileY1; ++tileY) {
            for (int tileX = tileX0; tileX <= tileX1; ++tileX) {
                batch.draw(Editor.whiteTileTexture,
                           tileX * tileSet.getTileWidth(),
                           (tileY + editHeight) * tileSet.getTileHeight());
            }
        }

        // drawn edit indicator front faces for floor, wall or chasm edit type
        if (editHeight > 0) {
            EditorColors.WallOverlayFront.set(batch);
            // Wall fronts span editHeight rows starting at the rectangle's lowest row, which
            // closes the gap below the raised top faces.
            for (int tileY = tileY0; tileY < tileY0 + editHeight; ++tileY) {
                for (int tileX = tileX0; tileX <= tileX1; ++tileX) {
                    batch.draw(Editor.whiteTileTexture,
                               tileX * tileSet.getTileWidth(),
                               tileY * tileSet.getTileHeight());
                }
            }
        } else {
            // This branch also runs for floors, but then the loop starts at tileY1 + 1, above
            // tileY1, and draws nothing. For editHeight -2 it covers rows tileY1 - 1 and tileY1,
            // the strip between the rectangle's top edge and the lowered floor.
            EditorColors.ChasmOverlayFront.set(batch);
            for (int tileY = (tileY1 + editHeight + 1); tileY <= tileY1; ++tileY) {
                for (int tileX = tileX0; tileX <= tileX1; ++tileX) {
                    batch.draw(Editor.whiteTileTexture,
                               tileX * tileSet.getTileWidth(),
                               tileY * tileSet.getTileHeight());
                }
            }
        }
    }

    /**
     * Draws outlines that match the filled overlay: the base rectangle and, depending on
     * editHeight, the raised wall top or the lowered chasm floor with the edges that join them.
     */
    @Override
    public void renderSceneView(ShapeRenderer shapes)
    {
        // draw edit indicators
        if (tileSet == null)
            return;
        // Setting the grid to the tile size lets every drawHLine and drawVLine call below take
        // tile coordinates and lengths in tiles.
        editorShapes.setGrid(tileSet.getTileWidth(), tileSet.getTileHeight());

        // extend previewTile if dragging
        int tileX0 = Math.min(previewDragStartTileXY.x, previewTileXY.x);
        int tileY0 = Math.min(previewDragStartTileXY.y, previewTileXY.y);
        int tileX1 = Math.max(previewDragStartTileXY.x, previewTileXY.x);
        int tileY1 = Math.max(previewDragStartTileXY.y, previewTileXY.y);
        EditorColors.FloorOverlay.set(shapes);
        // A floor edit gets a full outline; wall and chasm edits get only the top edge of the base
        // rectangle here, and the branches below add the rest.
        if (editHeight == 0) {
            editorShapes.drawHLine(shapes, tileX0, tileY0, tileX1 - tileX0 + 1, 0);
            editorShapes.drawHLine(shapes, tileX0, tileY1 + 1, tileX1 - tileX0 + 1, 0);
            editorShapes.drawVLine(shapes, tileX0, tileY0, tileY1 - tileY0 + 1, 0);
            editorShapes.drawVLine(shapes, tileX1 + 1, tileY0, tileY1 - tileY0 + 1, 0);
        } else
            editorShapes.drawHLine(shapes, tileX0, tileY1 + 1, tileX1 - tileX0 + 1, 2);

        // draw edit indicator for wall edit type
        if (editHeight > 0) {
            // Wall outline: the base bottom edge, a rectangle offset by MinWallHeight in the
            // chasm-floor color, vertical front edges editHeight tiles tall, and the raised top
            // rectangle.
            editorShapes.drawHLine(shapes, tileX0, tileY0, tileX1 - tileX0 + 1, 2);
            EditorColors.ChasmOverlayFloor.set(shapes);
            editorShapes.drawHLine(shapes, tileX0, tileY0 + MinWallHeight, tileX1 - tileX0 + 1, 2);
            editorShapes.drawHLine(shapes, tileX0, tileY1 + MinWallHeight + 1, tileX1 - tileX0 + 1, 2);
            editorShapes.drawVLine(shapes, tileX0, tileY0 + MinWallHeight, tileY1 - tileY0 + 1, 2);
            editorShapes.drawVLine(shapes, tileX1 + 1, tileY0 + MinWallHeight, tileY1 - tileY0 + 1, 2);
            EditorColors.WallOverlayFront.set(shapes);
            editorShapes.drawVLine(shapes, tileX0, tileY0, editHeight, 0);
            editorShapes.drawVLine(shapes, tileX1 + 1, tileY0, editHeight, 0);
            EditorColors.WallOverlayTop.set(shapes);
            editorShapes.drawHLine(shapes, tileX0, tileY0 + editHeight, tileX1 - tileX0 + 1, 0);
            editorShapes.drawHLine(shapes, tileX0, tileY1 + editHeight + 1, tileX1 - tileX0 + 1, 0);
            editorShapes.drawVLine(shapes, tileX0, tileY0 + editHeight, tileY1 - tileY0 + 1, 0);
            editorShapes.drawVLine(shapes, tileX1 + 1, tileY0 + editHeight, tileY1 - tileY0 + 1, 0);
        }

        // draw edit indicator for chasm edit type
        if (editHeight < 0) {
            // Chasm outline: the rectangle lowered by editHeight rows, then the floor-level top
            // and side edges in the floor color.
            EditorColors.ChasmOverlayFront.set(shapes);
            editorShapes.drawHLine(shapes, tileX0, tileY0 + editHeight, tileX1 - tileX0 + 1, 0);
            editorShapes.drawHLine(shapes, tileX0, tileY1 + editHeight + 1, tileX1 - tileX0 + 1, 2);
            editorShapes.drawVLine(shapes, tileX0, tileY0 + editHeight, tileY1 - tileY0 + 1, 0);
            editorShapes.drawVLine(shapes, tileX1 + 1, tileY0 + editHeight, tileY1 - tileY0 + 1, 0);
            EditorColors.FloorOverlay.set(shapes);
            editorShapes.drawHLine(shapes, tileX0, tileY0, tileX1 - tileX0 + 1, 2);
            editorShapes.drawVLine(shapes, tileX0, tileY0, tileY1 - tileY0 + 1, 2);
            editorShapes.drawVLine(shapes, tileX1 + 1, tileY0, tileY1 - tileY0 + 1, 2);
        }
    }

    /**
     * Runs even without a tile set. It uses floorTiles for the cell size, so the layers must
     * already be bound.
     */
    @Override
    public void onMouseDown(int screenX, int screenY, int button)
    {
        previousTileXY.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
        // Unprojecting onto the z = 0 plane gives world coordinates; the int casts truncate before
        // floorNeg and the division by the tile size turn them into a cell index.
        Vector3 out = PulpHero.context.scene.view.unproject(tmpVec3, screenX, screenY, new Plane(Vector3.Z, 0));
        previewDragStartTileXY.x = MathUtilsExt.floorNeg((int) out.x, floorTiles.getTileWidth()) / floorTiles.getTileWidth();
        previewDragStartTileXY.y = MathUtilsExt.floorNeg((int) out.y, floorTiles.getTileHeight()) / floorTiles.getTileHeight();
    }

    @Override
    public void onMouseUp(int screenX, int screenY, int button)
    {
        if (tileSet == null)
            return;

        // Only the left button edits, and holding D switches to removal. paint is false, so the
        // cell under the cursor is processed on release even if the drag just painted it.
        if (button == Buttons.LEFT) {
            if (Gdx.input.isKeyPressed(Keys.D))
                removeAutoTiles(screenX, screenY, false);
            else
                placeAutoTiles(screenX, screenY, false);
        }
    }

    @Override
    public void onMouseDragged(int screenX, int screenY, int button)
    {
        // Placement passes paint = true, so sweeping inside one cell places it only once; removal
        // passes false and repeats on every drag event.
        if (button == Buttons.LEFT && tileSet != null) {
            if (Gdx.input.isKeyPressed(Keys.D))
                removeAutoTiles(screenX, screenY, false);
            else
                placeAutoTiles(screenX, screenY, true);
        }

        // isDragging = true keeps previewDragStartTileXY at the press cell, so the preview grows
        // with the drag.
        updatePreviewTileXY(screenX, screenY, true);
    }

    @Override
    public void onMouseMoved(int screenX, int screenY)
    {
        updatePreviewTileXY(screenX, screenY, false);
    }

    /**
     * Converts the cursor to a cell for previewTileXY; outside a drag, the drag start follows too,
     * so the preview stays a single cell.
     */
    private void updatePreviewTileXY(int screenX, int screenY, boolean isDragging)
    {
        Vector3 out = PulpHero.context.scene.view.unproject(tmpVec3, screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int) out.x, floorTiles.getTileWidth()) / floorTiles.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int) out.y, floorTiles.getTileHeight()) / floorTiles.getTileHeight();
        previewTileXY.set(tileX, tileY);
        if (!isDragging)
            previewDragStartTileXY.set(previewTileXY);
    }

    /**
     * Applies the current edit to every cell of the dragged box. The whole box is cleared first,
     * then filled unless D is held, and finally refreshed once.
     */
    @Override
    public void onMouseSelectionBox(int fromScreenX, int fromScreenY, int toScreenX, int toScreenY)
    {
        if (tileSet == null)
            return;

        // map from screen to tile coordinates
        Vector3 out = PulpHero.context.scene.view.unproject(tmpVec3, fromScreenX, fromScreenY,  new Plane(Vector3.Z, 0));
        int fromTileX = MathUtilsExt.floorNeg((int) out.x, floorTiles.getTileWidth()) / floorTiles.getTileWidth();
        int fromTileY = MathUtilsExt.floorNeg((int) out.y, floorTiles.getTileHeight()) / floorTiles.getTileHeight();
        out = PulpHero.context.scene.view.unproject(out, toScreenX, toScreenY, new Plane(Vector3.Z, 0));
        int toTileX = MathUtilsExt.floorNeg((int) out.x, floorTiles.getTileWidth()) / floorTiles.getTileWidth();
        int toTileY = MathUtilsExt.floorNeg((int) out.y, floorTiles.getTileHeight()) / floorTiles.getTileHeight();

        // place / remove tiles
        IntVector2 minTileXY = new IntVector2(Math.min(fromTileX, toTileX), Math.min(fromTileY, toTileY));
        int width = Math.max(fromTileX, toTileX) - minTileXY.x + 1;
        int height = Math.max(fromTileY, toTileY) - minTileXY.y + 1;
        // The box is emptied before any cell is placed, so the placing pass never sees heights
        // left from the old contents. Rows run from the highest y down.
        for (int y=minTileXY.y + height-1; y>=minTileXY.y; --y) {
            for (int x=minTileXY.x; x<minTileXY.x+width; ++x)
                removeAllTiles(x, y);
        }
        
        // With D held the box stays empty, which turns the selection into a bulk delete.
        if (!Gdx.input.isKeyPressed(Keys.D)) {
            for (int y=minTileXY.y + height-1; y>=minTileXY.y; --y) {
                for (int x=minTileXY.x; x<minTileXY.x+width; ++x) {
                    if (editHeight == 0) {
                        placeFloorAutoTiles(x, y);
                    } else if (editHeight > 0) {
                        placeWallAutoTiles(x, y, editHeight);
                    } else {
                        placeChasmFloorAutoTiles(x, y, editHeight);
                    }
                }
            }
        }

        // resolve auto tiles
        refreshAutoTiles(minTileXY.x, minTileXY.y, minTileXY.x + width-1, minTileXY.y + height-1);
    }

    /**
     * Shift-scroll steps editHeight by one, and a plain scroll moves it in coarse steps of three
     * from its floorNeg-snapped value. Both are clamped to -3..3; e.g. 3 plus one Shift step is 4,
     * clamped back to 3.
     */
    @Override
    public void onScrolled(int direction)
    {
        if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
            editHeight = MathUtils.clamp(editHeight + direction, -3, 3);
        }
        else {
            editHeight = MathUtils.clamp(MathUtilsExt.floorNeg(editHeight, 3) + 3*direction,
                                         -3, 3);
        }
    }

    /**
     * Unlike onTileBrushSelected, this sets the tile set directly, and a null argument clears it.
     */
    public void resetLayersAndTileSet(Room room, VoxelTileSet tileSet)
    {
        resetLayers(room);
        this.tileSet = tileSet;
    }

    /**
     * Looks up the standard layers by type; a lookup throws when the room lacks the layer, so the
     * fixed-position fallbacks below are not reached. The collision layer may stay null, and edits
     * then leave collisions alone.
     */
    private void resetLayers(Room room)
    {
        // The lookups run before the fallbacks below, which only fill fields that are still null.
        RoomQueries queries = room.queries();
        floorTiles = queries.getTileLayer(RoomLayerType.FloorTiles);
        floorBorders = queries.getTileLayer(RoomLayerType.FloorBorderTiles);
        wallTiles = queries.getTileLayer(RoomLayerType.WallTiles);
        wallBorders = queries.getTileLayer(RoomLayerType.WallBorderTiles);
        chasmFloorTiles = queries.getTileLayer(RoomLayerType.ChasmFloorTiles);
        chasmFloorBorders = queries.getTileLayer(RoomLayerType.ChasmFloorBorderTiles);
        chasmWallTiles = queries.getTileLayer(RoomLayerType.ChasmWallTiles);
        chasmWallBorders = queries.getTileLayer(RoomLayerType.ChasmWallBorderTiles);
        walls = queries.getWallLayer(RoomLayerType.Walls);
        chasmWalls = queries.getWallLayer(RoomLayerType.ChasmWalls);
        collisions = queries.getCollisionLayer();

        // use default layers if standard layers not available
        if (floorTiles == null && room.tileLayers.size > 0) floorTiles = room.tileLayers.get(0);
        if (floorBorders == null && room.tileLayers.size > 1) floorBorders = room.tileLayers.get(1);
        if (wallTiles == null && room.tileLayers.size > 2) wallTiles = room.tileLayers.get(2);
        if (wallBorders == null && room.tileLayers.size > 3) wallBorders = room.tileLayers.get(3);
        // walls falls back to wall layer index 1, not 0, and the chasm layers and chasmWalls get
        // no positional fallback.
        if (walls == null && room.wallLayers.size > 1) walls = room.wallLayers.get(1);
    }

    /**
     * Edits the single cell under the cursor. It clears everything there, records the new floor,
     * wall or chasm, and re-resolves the area around it. paint = true enables skipping the cell
     * placed last.
     */
    private void placeAutoTiles(int screenX, int screenY, boolean paint)
    {
        // map from screen to tile coordinates
        Vector3 out = PulpHero.context.scene.view.unproject(tmpVec3, screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int) out.x, floorTiles.getTileWidth()) / floorTiles.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int) out.y, floorTiles.getTileHeight()) / floorTiles.getTileHeight();

        // don't place the same tile twice if sweeping
        IntVector2 tileXY = tmpSetXY.set(tileX, tileY);
        // tileXY is the same object as tmpSetXY, so this comparison must happen before
        // removeAllTiles, which overwrites the scratch vector.
        if (paint && tileXY.equals(previousTileXY))
            return;

        // update tiles
        removeAllTiles(tileX, tileY);
        // Because the cell was just cleared, turning a wall into a chasm or changing a wall's
        // height leaves no tiles from its previous state.
        if (editHeight == 0)
            placeFloorAutoTiles(tileX, tileY);
        else if (editHeight > 0)
            placeWallAutoTiles(tileX, tileY, editHeight);
        else
            placeChasmFloorAutoTiles(tileX, tileY, editHeight);
        // A one-cell range is enough; refreshAutoTiles widens it to the neighbours whose masks
        // depend on this cell.
        refreshAutoTiles(tileX, tileY, tileX, tileY);

        // store last tile position
        previousTileXY.set(tileX, tileY);
    }

    /**
     * Clears the cell under the cursor and re-resolves the area around it, so neighbouring borders
     * and wall edges adapt to the gap.
     */
    private void removeAutoTiles(int screenX, int screenY, boolean paint)
    {
        // map from screen to tile coordinates
        Vector3 out = PulpHero.context.scene.view.unproject(tmpVec3, screenX, screenY, new Plane(Vector3.Z, 0));
        int tileX = MathUtilsExt.floorNeg((int) out.x, floorTiles.getTileWidth()) / floorTiles.getTileWidth();
        int tileY = MathUtilsExt.floorNeg((int) out.y, floorTiles.getTileHeight()) / floorTiles.getTileHeight();
        
        // don't place the same tile twice if sweeping
        IntVector2 tileXY = tmpSetXY.set(tileX, tileY);
        // Same aliasing as in placeAutoTiles: tileXY is tmpSetXY and must be compared before
        // removeAllTiles reuses it.
        if (paint && tileXY.equals(previousTileXY))
            return;
        
        // remove tiles
        removeAllTiles(tileX, tileY);
        // The cell ends with no height entry in either wall layer, so refresh skips it and only
        // patches its neighbours.
        refreshAutoTiles(tileX, tileY, tileX, tileY);
        previousTileXY.set(tileX, tileY);
    }

    /**
     * Clears a cell in every layer: its chasm entry and the tiles at the chasm's rows, its floor
     * and border tiles, its wall entry and the tiles on the wall's rows, and the collision cell
     * covering it.
     */
    @Deprecated
    private void removeAllTiles(int tileX, int tileY)
    {
        // remove chasm layers
        int height = chasmWalls.getWallHeightForXY(tileX, tileY, NoWallHeight);
        if (height != NoWallHeight) {
            chasmWalls.removeWall(tmpSetXY.set(tileX, tileY));
            chasmFloorTiles.queueRemoveTile(tileX, tileY + height);
            chasmFloorBorders.queueRemoveTile(tileX, tileY + height);
            for (int h=height; h<=0; h++)
                chasmWallTiles.queueRemoveTile(tileX, tileY + h);
        }
        // These three layers hold tiles on the cell's own row, so they are cleared whether or not
        // a chasm entry existed.
        floorTiles.queueRemoveTile(tileX, tileY);
        chasmWallBorders.queueRemoveTile(tileX, tileY);
        floorBorders.queueRemoveTile(tileX, tileY);

        // remove wall layers
        height = walls.getWallHeightForXY(tileX, tileY, NoWallHeight);
        // A wall of height 2 at row y has tiles on rows y, y + 1 and y + 2 and its border on row y
        // + 2; all are removed along with the height entry.
        if (height != NoWallHeight) {
            walls.removeWall(tmpSetXY.set(tileX, tileY));
            wallBorders.queueRemoveTile(tileX, tileY + height);
            for (int h=0; h<=height; h++)
                wallTiles.queueRemoveTile(tileX, tileY + h);
        }

        // remove collisions
        tmpSetXY.set(MathUtilsExt.floorNeg(tileX, 2), MathUtilsExt.floorNeg(tileY, 2)).div(2);
        // Collision coordinates are tile coordinates halved through floorNeg and div(2), so tiles
        // that map to the same halved cell share one collision entry, and clearing one tile clears
        // that shared entry.
        if (collisions != null) collisions.removeCollision(tmpSetXY);
    }

    /**
     * Rebuilds floor tiles and auto tiles for a whole room from the heights already stored in its
     * wall layers. It keeps an existing tile set and uses fillTileSet only when none is set.
     */
    public void fillRoomWithAutoTiles(Room room, VoxelTileSet fillTileSet)
    {
        if (tileSet == null)
            tileSet = fillTileSet;
        resetLayers(room);

        // compute tileExtends
        IntRectangle chasmBounds = chasmWalls.getTileExtends(new IntRectangle());
        // The refresh area is the walls extent, grown to include the chasm extent when that extent
        // has a non-zero area.
        IntRectangle bounds = walls.getTileExtends(new IntRectangle());
        if (chasmBounds.area() > 0)
            bounds.extend(chasmBounds);

        // remove floor tiles under walls and place floor tiles
        walls.forEach((set, tile) -> {
            // The first pass clears floor and floor border tiles under every cell whose stored
            // height is not 0.
            if (set.height == 0)
                return;
            removeFloorAutoTiles(tile.position.x, tile.position.y);
        });
        // The second pass gives each height-0 cell a floor tile from the full 0x1FF mask, the same
        // lookup prepareDefaultFloorAutoTiles uses.
        walls.forEach((set, tile) -> {
            if (set.height != 0)
                return;
            floorAutoTiles.resolve(tmpSetXY, 0x1FF, tile.position.x, tile.position.y, 0);
            floorTiles.queueAddTile(tileSet, tmpSetXY, tile.position.x, tile.position.y, 0);
        });

        // resolve auto tiles
        refreshAutoTiles(bounds.orig.x, bounds.orig.y, bounds.orig.x+bounds.dims.x-1, bounds.orig.y+bounds.dims.y-1);
    }

    /**
     * Re-resolves all auto tiles in a rectangle of cells, widened because a cell's tiles and its
     * neighbours' masks reach past it. For each cell the walls height selects floor borders, wall
     * fronts with their top, or chasm floor borders with chasm walls. Example: a call for cell
     * (5,5) scans columns 4..6 and rows 5 + MinWallHeight - 2 through 5 + MaxWallHeight + 2.
     */
    private void refreshAutoTiles(int tileX0, int tileY0, int tileX1, int tileY1)
    {
        // resolve auto wall tiles
        tileX0--;
        // The row range stretches below by MinWallHeight and above by MaxWallHeight, plus two rows
        // of margin each way, so every row a wall or chasm of any allowed height draws on, and its
        // border neighbours, is scanned.
        tileY0 += MinWallHeight - 2;
        tileX1++;
        tileY1 += MaxWallHeight + 2;
        for (int tileY=tileY0; tileY<=tileY1; tileY++) {
            for (int tileX=tileX0; tileX<=tileX1; tileX++) {
                int height = walls.getWallHeightForXY(tileX, tileY, NoWallHeight);
                // Floor cells get their borders patched, inside a lookup of the cell's floor tile.
                // The callback ignores its arguments and uses tmpSetXY as scratch, and tx and ty
                // are copies because a lambda can only capture effectively final locals.
                if (height == 0) {
                    final int tx = tileX, ty = tileY;
                    floorTiles.findTileSetXYForTileXY(tileX, tileY, (tileSet, setXY) -> {
                        patchChasmWallBorderTile(tx, ty, tmpSetXY);
                        patchFloorBorderTile(tx, ty, tmpSetXY);
                    });
                } else if (height != NoWallHeight) {
                    // A wall of height 3 gets front tiles for h = 0, 1 and 2 and then its top at h
                    // = 3, which also places the ceiling tile.
                    if (height > 0) {
                        for (int h=0; h<height; h++)
                            patchWallTile(tileX, tileY, h, tmpSetXY);
                        patchWallBorderTile(tileX, tileY, height, tmpSetXY);
                    } else {
                        final int tx = tileX, ty = tileY;
                        chasmFloorTiles.findTileSetXYForTileXY(tileX, tileY, (tileSet, setXY) -> {
                            patchChasmFloorBorderTile(tx, ty, tmpSetXY);
                        });
                        // For a depth of -2 this patches chasm wall tiles at h = -1 and h = 0; the
                        // chasm floor itself is placed when the chasm is created.
                        for (int h=height+1; h<=0; h++)
                            patchChasmWallTile(tileX, tileY, h, tmpSetXY);
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    //
    //   Floors
    //
    // ----------------------------------------------------------------------------------------

    private void placeFloorAutoTiles(int tileX, int tileY)
    {
        // update data layers
        chasmWalls.addWall(tmpSetXY.set(tileX, tileY), 0);
        // Height-0 entries go into both wall layers, so the masks read from either layer see this
        // cell as floor.
        walls.addWall(tmpSetXY.set(tileX, tileY), 0);
        // Only the floor tile is placed here; the floor borders depend on neighbours and come from
        // refreshAutoTiles.
        prepareDefaultFloorAutoTiles(tileSet, tileX, tileY);

        // update collisions
        tmpSetXY.set(MathUtilsExt.floorNeg(tileX, 2), MathUtilsExt.floorNeg(tileY, 2)).div(2);
        if (collisions != null) collisions.addCollision(tmpSetXY, CollisionLayerData.Type.Free);
    }

    /**
     * The 0x1FF mask matches the all-ones floor entry. resolveFloorTile reads the tileSet field,
     * not this parameter, so the field must be non-null even when another tile set is passed.
     */
    public void prepareDefaultFloorAutoTiles(VoxelTileSet tileSet, int tileX, int tileY)
    {
        floorAutoTiles.resolve(tmpSetXY, 0x1FF, tileX, tileY, 0);
        floorTiles.queueAddTile(tileSet, tmpSetXY, tileX, tileY, 0);
    }

    /**
     * Clears only the floor and floor border tiles; the cell's height entries are kept.
     */
    @Deprecated
    private void removeFloorAutoTiles(int tileX, int tileY)
    {
        floorTiles.queueRemoveTile(tileX, tileY);
        floorBorders.queueRemoveTile(tileX, tileY);
    }

    /**
     * Picks one tile from 2×2 blocks of floor tiles. The cell's parity picks the position in the
     * block, and a hash of the cell picks the block. Example: cell (3,4) at height 0 gives ix = 1
     * and iy = 0, so block 1 uses index 1*4 + 0*2 + 1 = 5.
     */
    private IntVector2 resolveFloorTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        // More blocks are allowed as the tile set grows: 46 rows give (46 - 42) * 3 / 2 = 6. The
        // floor entry's 28 coordinate pairs give 28 / 8 - 1 = 2, and the larger value wins.
        int extraSetRows = (tileSet.getRows() - 42) * 3 / 2;
        extraSetRows = Math.max(extraSetRows, setTiles.length / 8 - 1);
        int ix = MathUtilsExt.moduloNeg(tileX, 2);
        int iy = MathUtilsExt.moduloNeg(tileY + height, 2);
        // The block is the hash reduced modulo 1 + extraSetRows, so it varies from cell to cell
        // but stays the same every time the same cell is resolved.
        int set = MathUtilsExt.moduloNeg(pseudoHash(tileX, tileY, height), 1 + extraSetRows);
        return out.set(setTiles[set * 4 + (iy * 2 + ix)]);
    }

    /**
     * Same 2×2 block layout as resolveFloorTile, but with a fixed four blocks, which the ceiling
     * entry's 16 coordinate pairs fill exactly.
     */
    private IntVector2 resolveCeilingTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        int extraSetRows = 3;
        int ix = MathUtilsExt.moduloNeg(tileX, 2);
        int iy = MathUtilsExt.moduloNeg(tileY + height, 2);
        int set = MathUtilsExt.moduloNeg(pseudoHash(tileX, tileY, height), 1 + extraSetRows);
        return out.set(setTiles[set * 4 + (iy * 2 + ix)]);
    }

    /**
     * Packs x into the upper 16 bits and adds y and height below, using Java's wrapping int
     * arithmetic; e.g. (1,2,0) becomes 65538.
     */
    private int pseudoHash(int tileX, int tileY, int height) {
        return hash32shiftmult(tileX * 65536 + tileY + height);
    }

    /**
     * Mixes the bits so that adjacent keys give unrelated results; the output depends only on the
     * key, so a cell keeps its variant across refreshes.
     */
    private int hash32shiftmult(int key) {
        int c2=0x27d4eb2d; // a prime or an odd constant
        // >>> binds tighter than ^, so this is key ^ 61 ^ (key >>> 16).
        key = key ^ 61 ^ key>>>16;
        // Adds key shifted left by three, which is key * 9 in wrapping int arithmetic.
        key = key + (key << 3);
        key = key ^ key >>> 4;
        key = key * c2;
        key = key ^ key >>> 15;
        return key;
    }

    /**
     * Reads a 2-bit-per-neighbour mask (the _FCW layout) from walls and looks it up in the floor
     * border table; a match with negative coordinates, such as the table's key-0 entry, removes
     * any border tile instead.
     */
    private void patchFloorBorderTile(int tileX, int tileY, IntVector2 tmpSetXY)
    {
        int ternaryMask = walls.getFloorTernaryMaskForXY(tileX, tileY);
        IntVector2 setXY = floorBorderAutoTiles.resolve(tmpSetXY, ternaryMask, tileX, tileY, 0);
        if (setXY.x >= 0 && setXY.y >= 0)
            floorBorders.queueAddTile(tileSet, setXY, tileX, tileY, 0);
        else
            floorBorders.queueRemoveTile(tileX, tileY);
    }

    /**
     * Single-tile entries always yield their first coordinate.
     */
    private IntVector2 resolveFloorBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        return out.set(setTiles[0]);
    }

    /**
     * Cycles through the entry's tiles by column, so a long straight border alternates its
     * variants.
     */
    private IntVector2 resolveHorizontalFloorBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        return out.set(setTiles[MathUtilsExt.moduloNeg(tileX, setTiles.length)]);
    }

    /**
     * Cycles through the entry's tiles by row for vertical borders.
     */
    private IntVector2 resolveVerticalFloorBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        return out.set(setTiles[MathUtilsExt.moduloNeg(tileY, setTiles.length)]);
    }

    // ----------------------------------------------------------------------------------------
    //
    //   Walls
    //
    // ----------------------------------------------------------------------------------------

    private void placeWallAutoTiles(int tileX, int tileY, int height)
    {
        // update data layers
        walls.addWall(tmpSetXY.set(tileX, tileY), height);

        // update collisions
        tmpSetXY.set(MathUtilsExt.floorNeg(tileX, 2), MathUtilsExt.floorNeg(tileY, 2)).div(2);
        // Only the height and a Blocked collision are recorded here; the wall's tiles are produced
        // later, by refreshAutoTiles.
        if (collisions != null) collisions.addCollision(tmpSetXY, CollisionLayerData.Type.Blocked);
    }

    /**
     * Resolves the front tile of a wall at level height. The lookup first uses the mask with its
     * centre bit cleared and then the full mask. If neither matches with valid coordinates,
     * nothing is added or removed.
     */
    private void patchWallTile(int tileX, int tileY, int height, IntVector2 tmpIVec2)
    {
        // Cells the walls layer reports as hidden at this level get no tile.
        if (!isWallTileVisible(tileX, tileY, height))
            return;
        int binaryMask = walls.getFrontBinaryMaskForXY(tileX, tileY, height);
        // 0x1EF is 0x1FF without bit 4, which _M fills from the middle of the nine cells, so the
        // lookup ignores the centre cell.
        IntVector2 setXY = wallAutoTiles.resolve(tmpIVec2, binaryMask & 0x1EF, tileX, tileY, height);
        if (setXY.x >= 0 && setXY.y >= 0) {
            wallTiles.queueAddTile(tileSet, setXY, tileX, tileY + height, height);
            return;
        }
        setXY = wallAutoTiles.resolve(tmpIVec2, binaryMask, tileX, tileY, height);
        if (setXY.x >= 0 && setXY.y >= 0) {
            wallTiles.queueAddTile(tileSet, setXY, tileX, tileY + height, height);
            return;
        }
    }

    /**
     * Entries list their tiles in triples, one per front level, and each triple is one column
     * variant. Example: the first wall entry has 24 pairs, so 8 triples; tileX = 2 gives x = 3 mod
     * 8 = 3, and level 1 gives y = 1, index 3*3 + 1 = 10.
     */
    private IntVector2 resolveWallTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        int numSets = setTiles.length / 3;
        int x = MathUtilsExt.moduloNeg(tileX + 1, numSets);
        int y = 1;
        // Level 0 uses the first tile of the triple; level 1 uses the second, and level 2 or more
        // the third.
        if (height == 0) y = 0;
        else y = Math.min(height, 2);
        // One-triple entries index by level only, so no modulo by one set is needed.
        if (numSets == 1)
            out.set(setTiles[y]);
        else
            out.set(setTiles[x * 3 + y]);
        return out;
    }

    /**
     * Places the ceiling tile and the border on a wall's top row. Both are skipped when walls
     * reports the top level of the cell as hidden.
     */
    private void patchWallBorderTile(int tileX, int tileY, int height, IntVector2 tmpIVec2)
    {
        if (!isWallTileVisible(tileX, tileY, height))
            return;

        // place ceiling tile on top of the wall
        floorAutoTiles.resolve(tmpSetXY, 0, tileX, tileY, 0);
        // Mask 0 matches the _M(0,0,0, 0,0,0, 0,0,0) entry, which resolves through
        // resolveCeilingTile; the ceiling goes on wallTiles at the wall's top row.
        wallTiles.queueAddTile(tileSet, tmpSetXY, tileX, tileY + height, height);

        // patch wall border tile
        int binaryMask = walls.getTopBinaryMaskForXY(tileX, tileY);
        // The top mask ignores the centre cell, the same as the front mask. A wall with walls on
        // all eight sides gives 495 and an isolated wall gives 0, and both map to -1,-1, so their
        // border is removed.
        IntVector2 setXY = wallBorderAutoTiles.resolve(tmpIVec2, binaryMask & 0x1EF, tileX, tileY, height);
        if (setXY.x >= 0 && setXY.y >= 0)
            wallBorders.queueAddTile(tileSet, setXY, tileX, tileY + height, height);
        else
            wallBorders.queueRemoveTile(tileX, tileY + height);
    }

    /**
     * Single-tile wall border entries (corners) always yield their first coordinate.
     */
    private IntVector2 resolveWallBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        return out.set(setTiles[0]);
    }

    /**
     * Cycles through horizontal wall border variants by column.
     */
    private IntVector2 resolveHorizontalWallBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        return out.set(setTiles[MathUtilsExt.moduloNeg(tileX, setTiles.length)]);
    }

    /**
     * Cycles through vertical wall border variants by row.
     */
    private IntVector2 resolveVerticalWallBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        return out.set(setTiles[MathUtilsExt.moduloNeg(tileY, setTiles.length)]);
    }

    /**
     * Asks only the walls layer; patchChasmWallTile also calls this, so chasm wall visibility is
     * read from walls, not chasmWalls.
     */
    private boolean isWallTileVisible(int tileX, int tileY, int height)
    {
        return walls.isWallVisibleForXY(tileX, tileY, height);
    }

    // ----------------------------------------------------------------------------------------
    //
    //   Chasms
    //
    // ----------------------------------------------------------------------------------------

    private void placeChasmFloorAutoTiles(int tileX, int tileY, int height)
    {
        // update data layers
        chasmWalls.addWall(tmpSetXY.set(tileX, tileY), height);

        // remove leftovers
        chasmWallBorders.queueRemoveTile(tileX, tileY + height);
        for (int h=0; h<height+1; h++)
            chasmWallTiles.queueRemoveTile(tileX, tileY + h);

        // The chasm floor tile goes on the lowered row; borders and chasm walls come from
        // refreshAutoTiles.
        prepareDefaultChasmFloorAutoTiles(tileSet, tileX, tileY, height);

        // update collisions
        tmpSetXY.set(MathUtilsExt.floorNeg(tileX, 2), MathUtilsExt.floorNeg(tileY, 2)).div(2);
        // Chasm cells mark their collision cell as Void, as opposed to Free for floors and Blocked
        // for walls.
        if (collisions != null) collisions.addCollision(tmpSetXY, CollisionLayerData.Type.Void);
    }

    /**
     * Resolves the chasm floor from the full 0x1FF mask and places it depth rows below the cell;
     * e.g. height -2 at row 7 places it on row 5 with layer height -2.
     */
    public void prepareDefaultChasmFloorAutoTiles(VoxelTileSet tileSet, int tileX, int tileY, int height)
    {
        chasmFloorAutoTiles.resolve(tmpSetXY, 0x1FF, tileX, tileY, height);
        chasmFloorTiles.queueAddTile(tileSet, tmpSetXY, tileX, tileY + height, height);
    }

    /**
     * Same four-block 2×2 layout as resolveCeilingTile, matching the 16 pairs of the chasm floor
     * entry.
     */
    private IntVector2 resolveChasmFloorTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        int extraSetRows = 3;
        int ix = MathUtilsExt.moduloNeg(tileX, 2);
        int iy = MathUtilsExt.moduloNeg(tileY + height, 2);
        int set = MathUtilsExt.moduloNeg(pseudoHash(tileX, tileY, height), 1 + extraSetRows);
        return out.set(setTiles[set * 4 + (iy * 2 + ix)]);
    }

    /**
     * The mask comes from which neighbours hold chasm floor tiles, with the centre bit cleared;
     * when all eight neighbours do, 495 maps to -1,-1 and the border is removed.
     */
    private void patchChasmFloorBorderTile(int tileX, int tileY, IntVector2 tmpSetXY)
    {
        int binaryMask = chasmFloorTiles.getBinaryMaskForXY(tileX, tileY);
        // Called from refreshAutoTiles with height 0, so the border tile goes on the cell's own
        // row.
        IntVector2 setXY = chasmFloorBorderAutoTiles.resolve(tmpSetXY, binaryMask & 0x1EF, tileX, tileY, 0);
        if (setXY.x >= 0 && setXY.y >= 0)
            chasmFloorBorders.queueAddTile(tileSet, setXY, tileX, tileY, 0);
        else
            chasmFloorBorders.queueRemoveTile(tileX, tileY);
    }

    private IntVector2 resolveChasmFloorBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        return out.set(setTiles[0]);
    }

    private IntVector2 resolveHorizontalChasmFloorBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        // Offsets the column by one before cycling, so chasm floor borders start one variant later
        // than wall borders in the same column.
        return out.set(setTiles[MathUtilsExt.moduloNeg(tileX + 1, setTiles.length)]);
    }

    private IntVector2 resolveVerticalChasmFloorBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        // % binds tighter than -, so this is tileY - (height % 2). Java's % keeps the dividend's
        // sign, so height -3 gives tileY + 1, and the height-0 calls from refreshAutoTiles use
        // tileY.
        return out.set(setTiles[MathUtilsExt.moduloNeg(tileY - height % 2, setTiles.length)]);
    }

    /**
     * Resolves a chasm front tile at level height (0 or below) from a chasmWalls mask; unlike
     * patchWallTile there is no second lookup, and a miss leaves the layer unchanged.
     */
    private void patchChasmWallTile(int tileX, int tileY, int height, IntVector2 tmpIVec2)
    {
        if (!isWallTileVisible(tileX, tileY, height))
            return;
        int binaryMask = chasmWalls.getChasmFrontBinaryMaskForXY(tileX, tileY, height);
        IntVector2 setXY = chasmWallAutoTiles.resolve(tmpIVec2, binaryMask, tileX, tileY, height);
        if (setXY.x >= 0 && setXY.y >= 0) {
            chasmWallTiles.queueAddTile(tileSet, setXY, tileX, tileY + height, height);
            return;
        }
    }

    /**
     * Mirrors resolveWallTile for levels at or below zero: the column variant comes from tileX +
     * 1, and the level picks the row within the triple.
     */
    private IntVector2 resolveChasmWallTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        int numSets = setTiles.length / 3;
        int x = MathUtilsExt.moduloNeg(tileX + 1, numSets);
        int y;
        if (height == 0) y = 0;
        else y = Math.max(height, -2);
        // The result must index a triple, so it is 0..2: level 0 gives -1 and becomes 2, level -1
        // gives -2 and becomes 1, and levels -2 or lower give -3 and become 0.
        y = MathUtilsExt.moduloNeg(y - 1, 3);
        if (numSets == 1)
            out.set(setTiles[y]);
        else
            out.set(setTiles[x * 3 + y]);
        return out;
    }

    /**
     * Uses a 2-bit-per-neighbour mask from chasmWalls, where 1 marks a chasm and 2 a wall
     * neighbour, to place or remove the border where floor meets chasm.
     */
    private void patchChasmWallBorderTile(int tileX, int tileY, IntVector2 tmpSetXY)
    {
        int ternaryMask = chasmWalls.getFloorTernaryMaskForXY(tileX, tileY);
        IntVector2 setXY = chasmWallBorderAutoTiles.resolve(tmpSetXY, ternaryMask, tileX, tileY, 0);
        if (setXY.x >= 0 && setXY.y >= 0)
            chasmWallBorders.queueAddTile(tileSet, setXY, tileX, tileY, 0);
        else
            chasmWallBorders.queueRemoveTile(tileX, tileY);
    }

    /**
     * Single-tile chasm wall border entries always yield their first coordinate.
     */
    private IntVector2 resolveChasmWallBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        return out.set(setTiles[0]);
    }

    /**
     * Cycles through horizontal chasm wall border variants by column.
     */
    private IntVector2 resolveHorizontalChasmWallBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        return out.set(setTiles[MathUtilsExt.moduloNeg(tileX, setTiles.length)]);
    }

    /**
     * Cycles through vertical chasm wall border variants by row.
     */
    private IntVector2 resolveVerticalChasmWallBorderTile(IntVector2 out, int tileX, int tileY, int height, IntVector2[] setTiles)
    {
        return out.set(setTiles[MathUtilsExt.moduloNeg(tileY, setTiles.length)]);
    }

    // ----------------------------------------------------------------------------------------
    //
    //   Tile tables
    //
    // ----------------------------------------------------------------------------------------

    // Floors
    private final AutoTilesTable floorAutoTiles = new AutoTilesTable();
    /**
     * Key 0, no floor neighbours, is the ceiling entry with 16 coordinate pairs; key 511, all nine
     * bits set, is the floor entry with 28 pairs read by resolveFloorTile.
     */
    private final AutoTilesTable.Entry[] floorAutoTilesData = new AutoTilesTable.Entry[] {

        _T(_M(0,0,0, 0,0,0, 0,0,0), this::resolveCeilingTile, 2,3, 3,3, 2,2, 3,2, /**/ 0,41, 1,41, 0,40, 1,40,
                                                              /**/ 2,41, 3,41, 2,40, 3,40, /**/ 4,41, 5,41, 4,40, 5,40),
        _T(_M(1,1,1, 1,1,1, 1,1,1), this::resolveFloorTile,   2,15, 3,15, 2,14, 3,14, /**/ 0,43, 1,43, 0,42, 1,42,
                                                              /**/ 2,43, 3,43, 2,42, 3,42, /**/ 4,43, 5,43, 4,42, 5,42,
                                                              /**/ 0,45, 1,45, 0,44, 1,44, /**/ 2,45, 3,45, 2,44, 3,44,
                                                              /**/ 4,45, 5,45, 4,44, 5,44),
    };

    // Floor Borders
    private final AutoTilesTable floorBorderAutoTiles = new AutoTilesTable();
    /**
     * Keys use the _FCW layout with 2 for a wall neighbour, and several keys can share one entry.
     * Straight edges list six tiles that their resolvers cycle through; the final key-0 entry,
     * with no wall around, yields -1,-1 so the border is removed.
     */
    private final AutoTilesTable.Entry[] floorBorderAutoTilesData = new AutoTilesTable.Entry[] {
        _T(_FCW(2,2,2, 0,0,0, 0,0,0, /**/ 2,2,0, 0,0,0, 0,0,0, /**/ 0,2,2, 0,0,0, 0,0,0),
                   this::resolveHorizontalFloorBorderTile, 1,12, 2,12, 3,12, 4,12, 2,16, 3,16),
        _T(_FCW(0,0,0, 0,0,0, 2,2,2, /**/ 0,0,0, 0,0,0, 2,2,0, /**/ 0,0,0, 0,0,0, 0,2,2),
                   this::resolveHorizontalFloorBorderTile, 1,17, 2,17, 3,17, 4,17, 2,13, 3,13),
        _T(_FCW(2,0,0, 2,0,0, 2,0,0, /**/ 0,0,0, 2,0,0, 2,0,0, /**/ 2,0,0, 2,0,0, 0,0,0),
                   this::resolveVerticalFloorBorderTile,   5,16, 5,15, 5,14, 5,13, 1,15, 1,14),
        _T(_FCW(0,0,2, 0,0,2, 0,0,2, /**/ 0,0,0, 0,0,2, 0,0,2, /**/ 0,0,2, 0,0,2, 0,0,0),
                   this::resolveVerticalFloorBorderTile,   0,16, 0,15, 0,14, 0,13, 4,15, 4,14),
        _T(_FCW(2,0,0,
                0,0,0,
                0,0,0),    this::resolveFloorBorderTile, 1,16),
        _T(_FCW(0,0,2,
                0,0,0,
                0,0,0),    this::resolveFloorBorderTile, 4,16),
        _T(_FCW(0,0,0,
                0,0,0,
                2,0,0),    this::resolveFloorBorderTile, 1,13),
        _T(_FCW(0,0,0,
                0,0,0,
                0,0,2),    this::resolveFloorBorderTile, 4,13),

        _T(_FCW(2,2,2,
                2,0,0,
                2,0,0),    this::resolveFloorBorderTile, 5,12),
        _T(_FCW(2,2,2,
                0,0,2,
                0,0,2),    this::resolveFloorBorderTile, 0,12),
        _T(_FCW(2,0,0,
                2,0,0,
                2,2,2),    this::resolveFloorBorderTile, 5,17),
        _T(_FCW(0,0,2,
                0,0,2,
                2,2,2),    this::resolveFloorBorderTile, 0,17),

        // no border tile
        _T(0,                     this::resolveFloorBorderTile, -1,-1)
    };

    // Walls
    private final AutoTilesTable wallAutoTiles = new AutoTilesTable();
    /**
     * Keys are 9-bit front masks from _M. The first entry holds 8 triples of column variants for
     * straight fronts; the others hold a single triple for ends and corners, and the last repeats
     * one tile for every level.
     */
    private final AutoTilesTable.Entry[] wallAutoTilesData = new AutoTilesTable.Entry[] {
        _T(_M(0,0,0, 1,1,1, 1,1,1, /**/  0,0,1, 1,1,1, 1,1,1, /**/ 1,0,0, 1,1,1, 1,1,1, /**/ 1,1,1, 1,1,1, 0,0,0),
                      this::resolveWallTile, 1,8, 1,7, 1,6, 2,8, 2,7, 2,6, 3,8, 3,7, 3,6, 4,8, 4,7, 4,6,
                                             1,11, 1,10, 1,9, 2,11, 2,10, 2,9, 3,11, 3,10, 3,9, 4,11, 4,10, 4,9),
        _T(_M(1,1,1, 1,1,1, 1,0,0, /**/  0,1,0, 1,1,1, 1,0,0, /**/ 0,1,1, 0,1,1, 1,0,0),
                                                this::resolveWallTile, 5,8, 5,7, 5,6),
        _T(_M(1,1,1, 1,1,1, 0,0,1, /**/  0,1,0, 1,1,1, 0,0,1, /**/ 1,1,0, 1,1,0, 0,0,1),
                                                this::resolveWallTile, 0,8, 0,7, 0,6),
        _T(_M(0,1,1, 0,1,1, 0,0,0,
              0,1,0, 0,1,1, 0,0,0),             this::resolveWallTile, 5,11, 5,10, 5,9),
        _T(_M(1,1,0, 1,1,0, 0,0,0,
              0,1,0, 1,1,0, 0,0,0),             this::resolveWallTile, 0,11, 0,10, 0,9),

        _T(_M(0,0,0, 1,0,1, 1,1,1, /**/ 1,1,1, 1,0,1, 1,1,1, /**/ 1,0,0, 1,0,1, 1,1,1,
              1,1,0, 1,0,1, 1,1,1, /**/ 0,0,1, 1,0,1, 1,1,1, /**/ 0,1,1, 1,0,1, 1,1,1),
                                                this::resolveWallTile, 2,2, 2,2, 2,2)
    };

    // Wall Borders
    private final AutoTilesTable wallBorderAutoTiles = new AutoTilesTable();
    /**
     * Keys here are raw 9-bit masks passed through _B; e.g. 47 equals _M(0,0,0, 1,0,1, 1,1,1),
     * whose centre bit is clear. Keys 0 and 495 produce no border.
     */
    private final AutoTilesTable.Entry[] wallBorderAutoTilesData = new AutoTilesTable.Entry[] {
            _T(_B(47,111,303,
                  367),                            this::resolveHorizontalWallBorderTile, 2,0, 3,0, 4,0, 1,0, 2,4, 3,4),
            _T(_B(488,489,492,
                  493),                            this::resolveHorizontalWallBorderTile, 2,5, 3,5, 4,5, 1,5, 2,1, 3,1),
            _T(_B(422,486,423,
                  487),                            this::resolveVerticalWallBorderTile, 0,3, 0,2, 0,1, 0,4, 4,3, 4,2),
            _T(_B(203,459,207,
                  463),                            this::resolveVerticalWallBorderTile, 5,3, 5,2, 5,1, 5,4, 1,3, 1,2),

            _T(_M(0,0,0, 1,0,0, 1,1,0,/**/ 0,0,1, 1,0,0, 1,1,0),
                                                   this::resolveWallBorderTile, 0,0),
            _T(_M(0,0,0, 0,0,1, 0,1,1,/**/ 1,0,0, 0,0,1, 0,1,1),
                                                   this::resolveWallBorderTile, 5,0),
            _T(_M(1,1,0, 1,0,0, 0,0,0,/**/ 1,1,0, 1,0,0, 0,0,1),
                                                   this::resolveWallBorderTile, 0,5),
            _T(_M(0,1,1, 0,0,1, 0,0,0,/**/ 0,1,1, 0,0,1, 1,0,0),
                                                   this::resolveWallBorderTile, 5,5),

            _T(_M(1,1,0, 1,0,1, 1,1,1),            this::resolveWallBorderTile, 4,4),
            _T(_M(0,1,1, 1,0,1, 1,1,1),            this::resolveWallBorderTile, 1,4),
            _T(_M(1,1,1, 1,0,1, 0,1,1),            this::resolveWallBorderTile, 1,1),
            _T(_M(1,1,1, 1,0,1, 1,1,0),            this::resolveWallBorderTile, 4,1),

        _T(0,                 this::resolveWallBorderTile, -1,-1),
        _T(495,               this::resolveWallBorderTile, -1,-1),
    };

    // Deep floors
    private final AutoTilesTable chasmFloorAutoTiles = new AutoTilesTable();
    /**
     * One entry for the full 0x1FF mask with four 2×2 blocks, read by resolveChasmFloorTile.
     */
    private final AutoTilesTable.Entry[] chasmFloorAutoTilesData = new AutoTilesTable.Entry[] {
            _T(_M(1,1,1, 1,1,1, 1,1,1), this::resolveChasmFloorTile, 2,33, 3,33, 2,32, 3,32, /**/ 0,39, 1,39, 0,38, 1,38,
                                                                     /**/ 2,39, 3,39, 2,38, 3,38, /**/ 4,39, 5,39, 4,38, 5,38),
    };

    // Deep floor borders
    private final AutoTilesTable chasmFloorBorderAutoTiles = new AutoTilesTable();
    /**
     * Keys are 9-bit masks with the centre bit clear, given either through _M or as raw values;
     * e.g. 488 = 256 + 128 + 64 + 32 + 8, the same as _M(1,1,1, 1,0,1, 0,0,0). Each group of four
     * keys shares one tile list.
     */
    private final AutoTilesTable.Entry[] chasmFloorBorderAutoTilesData = new AutoTilesTable.Entry[] {

        _T(_M(0,0,0, 1,0,1, 1,1,1), this::resolveHorizontalChasmFloorBorderTile, 1,30, 2,30, 3,30, 4,30, 3,34, 2,34),
        _T(_M(0,0,1, 1,0,1, 1,1,1), this::resolveHorizontalChasmFloorBorderTile, 1,30, 2,30, 3,30, 4,30, 3,34, 2,34),
        _T(_M(1,0,0, 1,0,1, 1,1,1), this::resolveHorizontalChasmFloorBorderTile, 1,30, 2,30, 3,30, 4,30, 3,34, 2,34),
        _T(_M(1,0,1, 1,0,1, 1,1,1), this::resolveHorizontalChasmFloorBorderTile, 1,30, 2,30, 3,30, 4,30, 3,34, 2,34),

        _T(488,                   this::resolveHorizontalChasmFloorBorderTile, 1,35, 2,35, 3,35, 4,35, 2,31, 3,31),
        _T(489,                   this::resolveHorizontalChasmFloorBorderTile, 1,35, 2,35, 3,35, 4,35, 2,31, 3,31),
        _T(492,                   this::resolveHorizontalChasmFloorBorderTile, 1,35, 2,35, 3,35, 4,35, 2,31, 3,31),
        _T(493,                   this::resolveHorizontalChasmFloorBorderTile, 1,35, 2,35, 3,35, 4,35, 2,31, 3,31),

        _T(422,                   this::resolveVerticalChasmFloorBorderTile,   0,34, 0,33, 0,32, 0,31, 4,32, 4,33),
        _T(486,                   this::resolveVerticalChasmFloorBorderTile,   0,34, 0,33, 0,32, 0,31, 4,32, 4,33),
        _T(423,                   this::resolveVerticalChasmFloorBorderTile,   0,34, 0,33, 0,32, 0,31, 4,32, 4,33),
        _T(487,                   this::resolveVerticalChasmFloorBorderTile,   0,34, 0,33, 0,32, 0,31, 4,32, 4,33),

        _T(203,                   this::resolveVerticalChasmFloorBorderTile,   5,34, 5,33, 5,32, 5,31, 1,32, 1,33),
        _T(459,                   this::resolveVerticalChasmFloorBorderTile,   5,34, 5,33, 5,32, 5,31, 1,32, 1,33),
        _T(207,                   this::resolveVerticalChasmFloorBorderTile,   5,34, 5,33, 5,32, 5,31, 1,32, 1,33),
        _T(463,                   this::resolveVerticalChasmFloorBorderTile,   5,34, 5,33, 5,32, 5,31, 1,32, 1,33),

        _T(38,                   this::resolveChasmFloorBorderTile, 0,30),
        _T(102,                  this::resolveChasmFloorBorderTile, 0,30),
        _T(11,                   this::resolveChasmFloorBorderTile, 5,30),
        _T(267,                  this::resolveChasmFloorBorderTile, 5,30),

        _T(416,                  this::resolveChasmFloorBorderTile, 0,35),
        _T(417,                  this::resolveChasmFloorBorderTile, 0,35),
        _T(200,                  this::resolveChasmFloorBorderTile, 5,35),
        _T(204,                  this::resolveChasmFloorBorderTile, 5,35),

        _T(431,                  this::resolveChasmFloorBorderTile, 4,34),
        _T(239,                  this::resolveChasmFloorBorderTile, 1,34),
        _T(494,                  this::resolveChasmFloorBorderTile, 4,31),
        _T(491,                  this::resolveChasmFloorBorderTile, 1,31),

        // no border tile
        _T(495,                  this::resolveChasmFloorBorderTile, -1,-1),
    };

    // Deep walls
    private final AutoTilesTable chasmWallAutoTiles = new AutoTilesTable();
    /**
     * Keys are front masks from chasmWalls. The first entry has 8 column triples for straight
     * fronts, and the rest have one triple each, read by resolveChasmWallTile.
     */
    private final AutoTilesTable.Entry[] chasmWallAutoTilesData = new AutoTilesTable.Entry[] {
            _T(_M(0,0,0, 1,1,1, 1,1,1), this::resolveChasmWallTile, 1,26, 1,25, 1,24, 2,26, 2,25, 2,24, 3,26, 3,25, 3,24, 4,26, 4,25, 4,24,
                                                                    1,29, 1,28, 1,27, 2,29, 2,28, 2,27, 3,29, 3,28, 3,27, 4,29, 4,28, 4,27),
            _T(_M(0,0,0, 0,1,1, 0,1,1,
                  1,0,0, 0,1,1, 0,1,1),             this::resolveChasmWallTile, 5,26, 5,25, 5,24),
            _T(_M(0,0,0, 1,1,0, 1,1,0,
                  0,0,1, 1,1,0, 1,1,0),             this::resolveChasmWallTile, 0,26, 0,25, 0,24),
            _T(_M(1,0,0, 1,1,1, 1,1,1),             this::resolveChasmWallTile, 5,29, 5,28, 5,27),
            _T(_M(0,0,1, 1,1,1, 1,1,1),             this::resolveChasmWallTile, 0,29, 0,28, 0,27),
    };

    // Deep wall borders
    private final AutoTilesTable chasmWallBorderAutoTiles = new AutoTilesTable();
    /**
     * Keys use the _FCW layout with 1 for a chasm and 2 for a wall neighbour; key 0 has no chasm
     * around and removes the border.
     */
    private final AutoTilesTable.Entry[] chasmWallBorderAutoTilesData = new AutoTilesTable.Entry[] {
        _T(_FCW(1,1,1, 0,0,0, 0,0,0,
                0,1,1, 0,0,0, 0,0,0,
                1,1,0, 0,0,0, 0,0,0,
                2,1,1, 0,0,0, 0,0,0,
                1,1,2, 0,0,0, 0,0,0),       this::resolveHorizontalChasmWallBorderTile, 2,18, 3,18, 4,18, 1,18, 2,22, 3,22),
        _T(_FCW(0,0,0, 0,0,0, 1,1,1,
                0,0,0, 0,0,0, 0,1,1,
                0,0,0, 0,0,0, 1,1,0,
                0,0,0, 0,0,0, 2,1,1,
                0,0,0, 0,0,0, 1,1,2),       this::resolveHorizontalChasmWallBorderTile, 2,23, 3,23, 4,23, 1,23, 2,19, 3,19),
        _T(_FCW(0,0,1, 0,0,1, 0,0,1,
                0,0,0, 0,0,1, 0,0,1,
                0,0,1, 0,0,1, 0,0,0,
                0,0,2, 0,0,1, 0,0,1,
                0,0,1, 0,0,1, 0,0,2),       this::resolveVerticalChasmWallBorderTile,   0,21, 0,20, 0,19, 0,22, 4,21, 4,20),
        _T(_FCW(1,0,0, 1,0,0, 1,0,0,
                0,0,0, 1,0,0, 1,0,0,
                1,0,0, 1,0,0, 0,0,0,
                2,0,0, 1,0,0, 1,0,0,
                1,0,0, 1,0,0, 2,0,0),       this::resolveVerticalChasmWallBorderTile,   5,21, 5,20, 5,19, 5,22, 1,21, 1,20),

        _T(_FCW(1,1,1, 1,0,0, 1,0,0,
                0,1,1, 1,0,0, 1,0,0,
                2,1,1, 1,0,0, 1,0,0),       this::resolveChasmWallBorderTile, 5,18),
        _T(_FCW(1,1,1, 0,0,1, 0,0,1,
                1,1,0, 0,0,1, 0,0,1,
                1,1,2, 0,0,1, 0,0,1),       this::resolveChasmWallBorderTile, 0,18),
        _T(_FCW(1,0,0, 1,0,0, 1,1,1,
                1,0,0, 1,0,0, 0,1,1,
                1,0,0, 1,0,0, 2,1,1),       this::resolveChasmWallBorderTile, 5,23),
        _T(_FCW(0,0,1, 0,0,1, 1,1,1,
                0,0,1, 0,0,1, 1,1,0,
                0,0,1, 0,0,1, 1,1,2),       this::resolveChasmWallBorderTile, 0,23),

        _T(_FCW(1,0,0, 0,0,0, 0,0,0),       this::resolveChasmWallBorderTile, 1,22),
        _T(_FCW(0,0,1, 0,0,0, 0,0,0),       this::resolveChasmWallBorderTile, 4,22),
        _T(_FCW(0,0,0, 0,0,0, 0,0,1),       this::resolveChasmWallBorderTile, 4,19),
        _T(_FCW(0,0,0, 0,0,0, 1,0,0),       this::resolveChasmWallBorderTile, 1,19),

        _T(_FCW(1,2,2, 0,0,0, 0,0,0),       this::resolveChasmWallBorderTile, 1,37),
        _T(_FCW(2,2,1, 0,0,0, 0,0,0),       this::resolveChasmWallBorderTile, 0,37),
        _T(_FCW(0,0,1, 0,0,2, 0,0,2),       this::resolveChasmWallBorderTile, 2,37),
        _T(_FCW(1,0,0, 2,0,0, 2,0,0),       this::resolveChasmWallBorderTile, 3,37),
        _T(_FCW(0,0,2, 0,0,2, 0,0,1),       this::resolveChasmWallBorderTile, 4,37),
        _T(_FCW(2,0,0, 2,0,0, 1,0,0),       this::resolveChasmWallBorderTile, 5,37),

        _T(_FCW(2,2,2, 1,0,0, 1,0,0,
                0,2,2, 1,0,0, 1,0,0,
                1,2,2, 1,0,0, 1,0,0),       this::resolveChasmWallBorderTile, 1,36),
        _T(_FCW(2,2,2, 0,0,1, 0,0,1,
                2,2,0, 0,0,1, 0,0,1,
                2,2,1, 0,0,1, 0,0,1),       this::resolveChasmWallBorderTile, 0,36),
        _T(_FCW(1,1,1, 2,0,0, 2,0,0,
                0,1,1, 2,0,0, 2,0,0,
                2,1,1, 2,0,0, 2,0,0),       this::resolveChasmWallBorderTile, 3,36),
        _T(_FCW(1,1,1, 0,0,2, 0,0,2,
                1,1,0, 0,0,2, 0,0,2,
                1,1,2, 0,0,2, 0,0,2),       this::resolveChasmWallBorderTile, 2,36),
        _T(_FCW(2,0,0, 2,0,0, 1,1,1,
                2,0,0, 2,0,0, 0,1,1,
                2,0,0, 2,0,0, 2,1,1),       this::resolveChasmWallBorderTile, 5,36),
        _T(_FCW(0,0,2, 0,0,2, 1,1,1,
                0,0,2, 0,0,2, 1,1,0,
                0,0,2, 0,0,2, 1,1,2),       this::resolveChasmWallBorderTile, 4,36),

        // no border tile
        _T(0,                               this::resolveChasmWallBorderTile, -1,-1),
    };

    //----- Construction

    private static final int F = 0, C = 1, W = 2;       // floor, chasm, wall

    /**
     * Wraps a single key in an array, so all entries share one constructor form.
     */
    private static AutoTilesTable.Entry _T(int key, AutoTilesResolver resolver, int... tiles) {
        return new AutoTilesTable.Entry(new int[] {key}, resolver, tiles);
    }

    /**
     * An entry with several keys, all resolved the same way.
     */
    private static AutoTilesTable.Entry _T(int[] keys, AutoTilesResolver resolver, int... tiles) {
        return new AutoTilesTable.Entry(keys, resolver, tiles);
    }

    /**
     * Passes raw mask values through, so tables can list precomputed keys next to _M and _FCW
     * results.
     */
    private static int[] _B(int... masks) {
        return masks;
    }

    /**
     * Packs each group of nine 0/1 values, read left to right, into one 9-bit mask whose first
     * value is bit 8. Example: _M(0,0,0, 1,0,1, 1,1,1) gives 32 + 8 + 4 + 2 + 1 = 47, and nine
     * ones give 0x1FF.
     */
    private static int[] _M(int... bits) {
        int len = bits.length;
        // A count that is not a multiple of nine throws while the tables are built, so a malformed
        // table fails as soon as the mode is constructed.
        if (len % 9 != 0)
            throw new GdxRuntimeException("Invalid mask size");
        int[] mask = new int[len/9];
        for (int b=0; b < len; b++) {
            int i = b / 9;
            int j = b % 9;
            // Cell j of group i lands at bit 8 - j, so the centre cell (j = 4) is bit 4 with value
            // 16.
            mask[i] |= bits[i * 9 + j] << (8 - j);
        }
        return mask;
    }

    /**
     * Packs groups of nine values 0..2 into 18-bit keys, two bits per cell, first cell highest;
     * e.g. _FCW(2,0,0, 0,0,0, 0,0,0) gives 2 << 16 = 131072.
     */
    private static int[] _FCW(int... duplets) {
        int len = duplets.length;
        if (len % 9 != 0)
            throw new GdxRuntimeException("Invalid mask size");
        int[] mask = new int[len/9];
        for (int b=0; b < len; b++) {
            int i = b / 9;
            int j = b % 9;
            // Cell j of group i lands at bits 2 * (8 - j), so values above 3 would spill into the
            // next cell.
            mask[i] |= duplets[i * 9 + j] << (2 * (8 - j));
        }
        return mask;
    }

    /**
     * Loads every data array into its lookup table; each table must be filled before any resolve
     * call reads it.
     */
    private void initializeTables()
    {
        floorAutoTiles.putAll(floorAutoTilesData);
        floorBorderAutoTiles.putAll(floorBorderAutoTilesData);
        wallAutoTiles.putAll(wallAutoTilesData);
        wallBorderAutoTiles.putAll(wallBorderAutoTilesData);
        chasmFloorAutoTiles.putAll(chasmFloorAutoTilesData);
        chasmFloorBorderAutoTiles.putAll(chasmFloorBorderAutoTilesData);
        chasmWallAutoTiles.putAll(chasmWallAutoTilesData);
        chasmWallBorderAutoTiles.putAll(chasmWallBorderAutoTilesData);
    }
}
