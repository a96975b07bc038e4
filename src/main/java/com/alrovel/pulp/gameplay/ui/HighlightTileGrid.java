/*
 * Collects the highlight, walk-path and entity markers for one frame into a grid of tile cells
 * that covers the screen, then draws them. update must run first each frame. It sizes the grid
 * from the camera viewport, clears it, finds the tile under the view's corner, and writes each
 * highlight and path piece into its cell on the layer its type names. The render methods then walk
 * those same cells. Each cell keeps one type per layer, outlines are trimmed by comparing outline
 * sort indices of same-layer neighbours, and path pieces are chosen from step directions through
 * static lookup tables.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.game.graphics.voxel.VoxelSprite2DBatch;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;

/** A grid of the highlight tile types visible on screen, one entry per layer */
public class HighlightTileGrid
{
    /**
     * Indices into Node.layers. A HighlightTileType's getLayer value must be below NUM_LAYERS, or
     * the write in update goes out of bounds.
     */
    private static final int NUM_LAYERS = 4;
    public static final int FLOOR_LAYER = 0;
    public static final int ACTION_LAYER = 1;
    public static final int AMBUSH_LAYER = 2;
    public static final int PATH_LAYER = 3;

    /**
     * One grid cell holding one type per layer. A new Node's slots stay null until reset, which
     * update calls on every cell in view before any write.
     */
    private static class Node
    {
        HighlightTileType[] layers = new HighlightTileType[NUM_LAYERS];
        void reset()
        {
            for(int i=0;i<layers.length;++i)
                layers[i] = HighlightTileType.Unused;
        }
    }

    /**
     * A marker drawn by renderEntityNodes at the entity's pixel position, or at tile when entity
     * is null. The type supplies the animated frame strip.
     */
    static class EntityNode
    {
        Entity entity;
        IntVector2 tile;
        HighlightTileType type;
    }

    /**
     * Tile size in pixels. It turns pixel positions into cell indices and places cells back on
     * screen.
     */
    private final int tileWidth = MapRenderer.TILE_WIDTH;
    private final int tileHeight = MapRenderer.TILE_HEIGHT;
    /**
     * orig is the tile index of the smallest-coordinate visible cell and dims is the cell count
     * per axis. nodes is indexed relative to orig.
     */
    private final IntRectangle bounds = new IntRectangle();
    /**
     * Indexed [x][y]. It only ever grows, so it can be larger than bounds.dims, and every loop is
     * limited to dims so cells beyond them are never read.
     */
    private HighlightTileGrid.Node[][] nodes;
    private Array<EntityNode> entityNodes = new Array<>();
    /**
     * Sum of every timeDelta passed to update. It drives the alpha pulse and the entity animation
     * frame.
     */
    private float animationTime = 0f;
    private float animationAlphaVariance = 0f;
    /**
     * Scratch objects reused by every draw so rendering allocates nothing. Each draw sets them
     * again before use.
     */
    private final Color tmpColor = new Color();
    private final TextureRegion tmpRegion = new TextureRegion();

    void update(float timeDelta, Camera camera, Array<HighlightTile> highlightTiles,
                Array<IntVector2> walkPath, Array<EntityNode> entityNodes)
    {
        animationTime += timeDelta;
        // Pulses between -0.06 and +0.06 alpha. With argument 4t the period is 2π/4, about 1.57
        // units of animationTime.
        animationAlphaVariance = 0.06f * MathUtils.sin(4f * animationTime);

        // Construct or expand grids

        bounds.dims.x = MathUtils.ceil(camera.viewportWidth / tileWidth) + 1;
        // Each axis gets one cell more than the viewport needs, because the view's edge rarely
        // sits on a tile boundary and a partly visible column or row can show. Example: a
        // 320-pixel viewport with 32-pixel tiles gives 10 + 1 = 11 columns.
        bounds.dims.y = MathUtils.ceil(camera.viewportHeight / tileHeight) + 1;
        if(nodes == null)
        {
            nodes = new Node[bounds.dims.x][bounds.dims.y];
        }
        else
        {
            // Only growth is applied, so a smaller viewport keeps the larger array. nodes[0]
            // always exists because dims are at least 1.
            int expandX = Math.max(0, bounds.dims.x - nodes.length);
            int expandY = Math.max(0, bounds.dims.y - nodes[0].length);
            if(expandX > 0 || expandY > 0)
                nodes = ArrayUtils.expand(nodes, Node.class, 0, expandX, 0, expandY);
        }

        // Clear state

        for(int y=0;y<bounds.dims.y;++y)
            for(int x=0;x<bounds.dims.x;++x)
            {
                // Cells created by the first allocation or by expansion start null, so they are
                // made here. reset then clears every cell in view to Unused each frame.
                if(nodes[x][y] == null)
                    nodes[x][y] = new Node();
                nodes[x][y].reset();
            }

        // Pixel coordinate of the view's minimum-x, minimum-y corner, since the camera position is
        // the view's centre.
        final int cameraX = MathUtils.floor(camera.position.x - 0.5f * camera.viewportWidth);
        final int cameraY = MathUtils.floor(camera.position.y - 0.5f * camera.viewportHeight);
        // This offset is added to every tile's pixel position below before it is mapped to a cell.
        final int cameraOffsetX = Queries.tiles.getGraphicsOffset().x;
        final int cameraOffsetY = Queries.tiles.getGraphicsOffset().y;

        // Uses the same floorNeg-then-divide step as each highlight below, so the origin and the
        // cells share one tile coordinate system.
        bounds.orig.x = MathUtilsExt.floorNeg(cameraX, tileWidth) / tileWidth;
        bounds.orig.y = MathUtilsExt.floorNeg(cameraY, tileHeight) / tileHeight;

        // Populate highlight tiles
        for(HighlightTile tile : highlightTiles)
        {
            final int x = cameraOffsetX + tile.x * tileWidth;
            final int y = cameraOffsetY + tile.y * tileHeight;

            int tileX = MathUtilsExt.floorNeg(x, tileWidth) / tileWidth;
            int tileY = MathUtilsExt.floorNeg(y, tileHeight) / tileHeight;
            // Positions outside the visible bounds are skipped. Positions inside are shifted to
            // array indices relative to orig.
            if(!bounds.contains(tileX, tileY))
                continue;
            tileX -= bounds.orig.x; tileY -= bounds.orig.y;
            // Writing by the type's own layer lets a floor highlight, an action highlight and an
            // ambush marker share one cell. Two types on the same layer leave only the later one
            // in the list.
            nodes[tileX][tileY].layers[tile.type.getLayer()] = tile.type;
        }

        // Populate walk path tiles
        if(walkPath != null && walkPath.size > 1)
        {
            // At least two points are needed because the first and last pieces are chosen from a
            // neighbouring point. A null or single-point path draws nothing.
            for(int i=0;i<walkPath.size;++i)
            {
                IntVector2 tile = walkPath.get(i);

                final int x = cameraOffsetX + tile.x * tileWidth;
                final int y = cameraOffsetY + tile.y * tileHeight;

                int tileX = MathUtilsExt.floorNeg(x, tileWidth) / tileWidth;
                int tileY = MathUtilsExt.floorNeg(y, tileHeight) / tileHeight;
                if(!bounds.contains(tileX, tileY))
                    continue;
                tileX -= bounds.orig.x; tileY -= bounds.orig.y;

                // For the first point, the start piece faces the step toward the next point.
                // Example: tile (5,5) and next (5,4) give (1-1)*3 + (1+0) = 1, which is
                // PathStartSouth.
                if(i == 0)
                {
                    IntVector2 next = walkPath.get(i + 1);
                    int direction = (1 + next.y - tile.y) * 3 + (1 + next.x - tile.x);
                    nodes[tileX][tileY].layers[pathStartDirections[direction].getLayer()] = pathStartDirections[direction];
                }
                else if(i == walkPath.size - 1)
                {
                    // For the last point, the end piece uses the step arriving from the previous
                    // point. Example: prev (5,5) and tile (5,6) give (1+1)*3 + 1 = 7, which is
                    // PathEndNorth.
                    IntVector2 prev = walkPath.get(i - 1);
                    int direction = (1 + tile.y - prev.y) * 3 + (1 + tile.x - prev.x);
                    nodes[tileX][tileY].layers[pathEndDirections[direction].getLayer()] = pathEndDirections[direction];
                }
                else
                {
                    IntVector2 prev = walkPath.get(i - 1);
                    IntVector2 next = walkPath.get(i + 1);
                    // Both directions point outward from this tile, one to each neighbour, and are
                    // combined as direction0 + direction1*10. Each is 0..8, so keys cannot
                    // collide. Example: prev (4,5), tile (5,5) and next (6,5) give 3 and 5, key
                    // 53, which is PathWestToEast.
                    int direction0 = (1 + prev.y - tile.y) * 3 + (1 + prev.x - tile.x);
                    int direction1 = (1 + next.y - tile.y) * 3 + (1 + next.x - tile.x);
                    HighlightTileType type = pathDirections.get(direction0 + direction1 * 10, HighlightTileType.Unused);
                    // A pair absent from pathDirections yields Unused and leaves the cell's path
                    // layer empty.
                    if(type != HighlightTileType.Unused)
                        nodes[tileX][tileY].layers[type.getLayer()] = type;
                }
            }
        }

        // Copies the references into this grid's own array, so the caller may reuse its list. The
        // EntityNode objects themselves are shared, not copied.
        this.entityNodes.clear();
        for(EntityNode node : entityNodes)
            this.entityNodes.add(node);
    }

    /** Renders just the floor without outlines */
    void renderFloor(VoxelSprite2DBatch batch, int colorOffset)
    {
        final float alphaVariance = animationAlphaVariance;
        for(int y=0;y<bounds.dims.y;++y)
            for(int x=0;x<bounds.dims.x;++x)
            {
                Node node = nodes[x][y];
                // Draws layers 0 to 2 in that order for each cell. The path layer is drawn
                // separately by renderFloorPath.
                for(int layer = FLOOR_LAYER; layer <= AMBUSH_LAYER; ++layer)
                    renderFloorTile(batch, colorOffset, node.layers[layer], x, y, alphaVariance);
            }
    }

    /** Renders just the path without outlines */
    void renderFloorPath(VoxelSprite2DBatch batch, int colorOffset)
    {
        for(int y=0;y<bounds.dims.y;++y)
            for(int x=0;x<bounds.dims.x;++x)
            {
                Node node = nodes[x][y];
                // Every path piece takes its tint from PathStartNorth, so the whole path gets one
                // colour. Alpha variance 0 keeps it from pulsing.
                renderFloorTile(batch, colorOffset, node.layers[PATH_LAYER], HighlightTileType.PathStartNorth, x, y,0f);
            }
    }

    void renderEntityNodes(VoxelSprite2DBatch batch)
    {
        final int cameraOffsetX = Queries.tiles.getGraphicsOffset().x;
        final int cameraOffsetY = Queries.tiles.getGraphicsOffset().y;
        tmpColor.set(Color.WHITE);

        for(EntityNode node : entityNodes)
        {
            // The region is a horizontal strip of square frames as tall as the region, and rhh is
            // half that height. Example: a 64x16 strip gives rhh 8 and 4 frames, and at
            // animationTime 0.6, floor(4.8) % 4 picks frame 0.
            tmpRegion.setRegion(node.type.getRegion());
            int rhh = tmpRegion.getRegionHeight() / 2;
            int frames = tmpRegion.getRegionWidth() / (rhh * 2);
            // Advances eight frames per unit of animationTime and wraps. A strip narrower than its
            // height gives frames 0, and this modulo then throws ArithmeticException.
            int frame = MathUtils.floor(8f * animationTime) % frames;
            tmpRegion.setRegionX(tmpRegion.getRegionX() + frame * 2 * rhh);
            tmpRegion.setRegionWidth(rhh * 2);

            int px, py;
            // An entity's pixel position takes precedence over the tile. Either way the frame is
            // shifted by HALF_TILE minus half its size, plus the graphics offset.
            if(node.entity != null)
            {
                px = MathUtils.floor(node.entity.x) + MapRenderer.HALF_TILE - rhh + cameraOffsetX;
                py = MathUtils.floor(node.entity.y) + MapRenderer.HALF_TILE - rhh + cameraOffsetY;
            }
            else
            {
                px = MathUtils.floor(node.tile.x * MapRenderer.TILE_WIDTH) + MapRenderer.HALF_TILE - rhh + cameraOffsetX;
                py = MathUtils.floor(node.tile.y * MapRenderer.TILE_HEIGHT) + MapRenderer.HALF_TILE - rhh + cameraOffsetY;
            }
            batch.draw(tmpRegion, px, py, 0, 2 * rhh, 2 * rhh, 0, tmpColor);
        }
    }

    private void renderFloorTile(VoxelSprite2DBatch batch, int colorOffset, HighlightTileType type, int x, int y,
                                 float alphaVariance)
    {
        // Draws a type using its own tint.
        renderFloorTile(batch, colorOffset, type, type, x, y, alphaVariance);
    }

    private void renderFloorTile(VoxelSprite2DBatch batch, int colorOffset,
                                 HighlightTileType type, HighlightTileType colorType, int x, int y,
                                 float alphaVariance)
    {
        if(type != HighlightTileType.Unused)
        {
            tmpColor.set(Color.WHITE);
            // Starting from white makes the colour exactly the tint at colorOffset. The pulse is
            // then added and alpha is clamped to 0.01..1.
            colorType.tint(tmpColor, colorOffset, true);
            tmpColor.a = MathUtils.clamp(tmpColor.a + alphaVariance, 0.01f, 1f);

            TextureRegion region = type.getRegion();
            // Centres the region on the cell, so a region larger than a tile spills evenly onto
            // its neighbours. The drawn size is 2*rwh by 2*rhh, so an odd width or height loses
            // one pixel.
            int rwh = region.getRegionWidth() / 2;
            int rhh = region.getRegionHeight() / 2;
            int px = (x + bounds.orig.x) * tileWidth  + tileWidth/2 - rwh;
            int py = (y + bounds.orig.y) * tileHeight + tileHeight/2 - rhh;
            batch.draw(region, px, py, 0, 2 * rwh, 2 * rhh, 0, tmpColor);
        }
    }

    void renderFloorOutlines(VoxelSprite2DBatch batch, int colorOffset)
    {
        for(int y=0;y<bounds.dims.y;++y)
            for(int x=0;x<bounds.dims.x;++x)
            {
                for(int layer = FLOOR_LAYER; layer <= AMBUSH_LAYER; ++layer)
                    renderFloorOutlineTile(batch, colorOffset, x, y, layer);
            }
    }

    /**
     * Places the outline region one pixel left of and below the cell. It then cuts 2 pixels off
     * each side whose same-layer neighbour covers that edge, so adjoining cells share one border.
     * Example: with only the left neighbour covering, px and rx move by 2 and rw shrinks by 2.
     */
    private void renderFloorOutlineTile(VoxelSprite2DBatch batch, int colorOffset, int x, int y, int layer)
    {
        HighlightTileType type = nodes[x][y].layers[layer];
        if(type != HighlightTileType.Unused)
        {
            TextureRegion region = type.getRegionOutline();
            // Types with no outline name, such as the ambush markers and path pieces, skip this
            // step.
            if(region == null) return;
            int sides = 4;
            int px = -1 + (x + bounds.orig.x) * tileWidth;
            int py = -1 + (y + bounds.orig.y) * tileHeight;
            int rx = 0, ry = 0, rw = region.getRegionWidth(), rh = region.getRegionHeight();
            if(checkVisibleTileForType(x - 1, y, layer, type))
            {
                px += 2;
                rx += 2;
                rw -= 2;
                sides--;
            }
            if(checkVisibleTileForType(x + 1, y, layer, type))
            {
                rw -= 2;
                sides--;
            }
            // On the region, y runs down the texture. The neighbour at y-1 therefore trims only
            // rh, while the neighbour at y+1 also moves ry. Only the y-1 cut shifts py.
            if(checkVisibleTileForType(x, y - 1, layer, type))
            {
                py += 2;
                rh -= 2;
                sides--;
            }
            if(checkVisibleTileForType(x, y + 1, layer, type))
            {
                ry += 2;
                rh -= 2;
                sides--;
            }
            // When all four sides are covered, the cell is interior and draws no outline.
            if(sides == 0)
                return;
            tmpRegion.setRegion(region, rx, ry, rw, rh);
            tmpColor.set(Color.WHITE);
            // Outlines use the next tint slot. Each type has four slots, so colorOffset may be at
            // most 2.
            type.tint(tmpColor, colorOffset + 1, true);
            batch.draw(tmpRegion, px, py, 0, rw, rh, 0, tmpColor);
        }
    }

    /**
     * A neighbour outside the grid dims returns false, so edges at the grid border are always drawn.
     */
    private boolean checkVisibleTileForType(int x, int y, int layer, HighlightTileType type)
    {
        if(!MathUtilsExt.contains(x, 0, bounds.dims.x - 1) ||
           !MathUtilsExt.contains(y, 0, bounds.dims.y - 1) )
            return false;

        // A same-layer neighbour covers the shared edge when its outline sort index is at least
        // this cell's. Example: with WalkRange (2) beside AttackActionRange (1), the WalkRange
        // cell draws the edge and the other trims it, so the higher index draws the border. With
        // equal indices, both cells trim it.
        HighlightTileType tile = nodes[x][y].layers[layer];
        if(tile != HighlightTileType.Unused)
        {
            int s1 = type.getOutlineSortIndex();
            int s2 = tile.getOutlineSortIndex();
            return s1 <= s2;
        }
        else return false;
    }

    /**
     * Keys are direction0 + direction1*10, as built in addPathDirection. direction0 points to the
     * previous point and direction1 to the next, so a pair and its reverse can map to different
     * pieces, such as (0,8) and (8,0).
     */
    private static final IntMap<HighlightTileType> pathDirections = new IntMap<>();
    /**
     * Filled once at class load. A repeated pair throws from addPathDirection, which fails class
     * initialisation.
     */
    static
    {
        // Direction index is (1 + dy) * 3 + (1 + dx):
        // 0 1 2
        // 3 4 5
        // 6 7 8
        addPathDirection(1, 7, HighlightTileType.PathNorthToSouth);
        addPathDirection(7, 1, HighlightTileType.PathNorthToSouth);
        addPathDirection(3, 5, HighlightTileType.PathWestToEast);
        addPathDirection(5, 3, HighlightTileType.PathWestToEast);
        addPathDirection(0, 8, HighlightTileType.PathSouthWestToNorthEast);
        addPathDirection(2, 6, HighlightTileType.PathSouthEastToNorthWest);
        addPathDirection(8, 0, HighlightTileType.PathNorthEastToSouthWest);
        addPathDirection(6, 2, HighlightTileType.PathNorthWestToSouthEast);
        addPathDirection(6, 1, HighlightTileType.PathNorthWestToSouth);
        addPathDirection(8, 1, HighlightTileType.PathNorthEastToSouth);
        addPathDirection(0, 7, HighlightTileType.PathSouthWestToNorth);
        addPathDirection(2, 7, HighlightTileType.PathSouthEastToNorth);
        addPathDirection(2, 3, HighlightTileType.PathSouthEastToWest);
        addPathDirection(8, 3, HighlightTileType.PathNorthEastToWest);
        addPathDirection(0, 5, HighlightTileType.PathSouthWestToEast);
        addPathDirection(6, 5, HighlightTileType.PathNorthWestToEast);
        addPathDirection(7, 2, HighlightTileType.PathNorthToSouthEast);
        addPathDirection(7, 0, HighlightTileType.PathNorthToSouthWest);
        addPathDirection(1, 8, HighlightTileType.PathSouthToNorthEast);
        addPathDirection(1, 6, HighlightTileType.PathSouthToNorthWest);
        addPathDirection(5, 6, HighlightTileType.PathEastToNorthWest);
        addPathDirection(5, 0, HighlightTileType.PathEastToSouthWest);
        addPathDirection(3, 8, HighlightTileType.PathWestToNorthEast);
        addPathDirection(3, 2, HighlightTileType.PathWestToSouthEast);
        addPathDirection(1, 3, HighlightTileType.PathSouthToWest);
        addPathDirection(3, 1, HighlightTileType.PathSouthToWest);
        addPathDirection(1, 5, HighlightTileType.PathSouthToEast);
        addPathDirection(5, 1, HighlightTileType.PathSouthToEast);
        addPathDirection(3, 7, HighlightTileType.PathNorthToWest);
        addPathDirection(7, 3, HighlightTileType.PathNorthToWest);
        addPathDirection(5, 7, HighlightTileType.PathNorthToEast);
        addPathDirection(7, 5, HighlightTileType.PathNorthToEast);
    }

    /**
     * Indexed by the direction of the first step. Centre index 4 would mean no movement and holds
     * null.
     */
    private static final HighlightTileType[] pathStartDirections = new HighlightTileType[] {
        // 0                                    1                                       2
        HighlightTileType.PathStartSouthWest,   HighlightTileType.PathStartSouth,       HighlightTileType.PathStartSouthEast,
        // 3                                    4                                       5
        HighlightTileType.PathStartWest,        null,                                   HighlightTileType.PathStartEast,
        // 6                                    7                                       8
        HighlightTileType.PathStartNorthWest,   HighlightTileType.PathStartNorth,       HighlightTileType.PathStartNorthEast,
    };

    /**
     * Indexed by the direction of the step from the previous point into the final one.
     */
    private static final HighlightTileType[] pathEndDirections = new HighlightTileType[] {
        // 0                                    1                                       2
        HighlightTileType.PathEndSouthWest,     HighlightTileType.PathEndSouth,         HighlightTileType.PathEndSouthEast,
        // 3                                    4                                       5
        HighlightTileType.PathEndWest,          null,                                   HighlightTileType.PathEndEast,
        // 6                                    7                                       8
        HighlightTileType.PathEndNorthWest,     HighlightTileType.PathEndNorth,         HighlightTileType.PathEndNorthEast,
    };

    private static void addPathDirection(int direction0, int direction1, HighlightTileType type)
    {
        final int key = (direction0) + (direction1) * 10;
        // Rejects duplicates so two entries for one pair cannot silently overwrite each other.
        if(pathDirections.containsKey(key))
            throw new GdxRuntimeException("Duplicate key!");
        pathDirections.put(key, type);
    }
}
