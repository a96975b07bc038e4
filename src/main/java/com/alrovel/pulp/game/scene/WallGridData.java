/*
 * Builds a grid of wall stacks from room floor and wall layers, and answers per-tile height,
 * normal, southern-wall and inner-wall queries for the voxel tile renderer. Each wall tile is
 * written into every row it projects onto. A cell of map therefore holds one slot per vertical
 * offset from MIN_NODE_HEIGHT to MAX_NODE_HEIGHT, and slot s in row r belongs to the wall whose
 * base row is r minus (s + MIN_NODE_HEIGHT). The constructor sizes both bounds and add fills the
 * stacks. prepare must then run for a layer sort index before the public getters, because those
 * only read the Cache it fills; collectGridData groups base tiles by height for the scene.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.graphics.voxel.VoxelTileDataSupplier;
import com.alrovel.pulp.graphics.GraphicsScene;

public class WallGridData implements VoxelTileDataSupplier, Disposable {
    /**
     * One wall tile in a stack, with the sort index of its layer so lookups can pick walls from
     * earlier layers only.
     */
    public static class Node {
        final int layerSortIndex;
        public final WallLayerData.Set set;
        public final WallLayerData.SetTile tile;

        Node(final int layerSortIndex, final WallLayerData.Set set, final WallLayerData.SetTile tile) {
            this.layerSortIndex = layerSortIndex;
            this.set = set;
            this.tile = tile;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof Node) {
                final Node node = (Node) obj;
                // Equality uses the set's height and the tile position rather than the set
                // instance, so equal-height sets at the same tile and layer compare equal.
                return layerSortIndex == node.layerSortIndex && set.height == node.set.height && tile.position.equals(node.tile.position);
            }
            return false;
        }
    }

    /**
     * Per-cell query results filled by prepare for one layer sort index; DEFAULT (zero height and
     * normal, both flags false) answers for cells outside the grid or not yet prepared.
     */
    static class Cache {
        int height = 0;
        int normalY = 0;
        boolean isSouthernWall = false;
        boolean isInnerWall = false;

        void set(final int height, final int normalY, final boolean isSouthernWall, final boolean isInnerWall) {
            this.height = height;
            this.normalY = normalY;
            this.isSouthernWall = isSouthernWall;
            this.isInnerWall = isInnerWall;
        }

        static final Cache DEFAULT = new Cache();
    }

    /**
     * Copy of the visible region, or null so test accepts every box.
     */
    private final IntBoundingBox visibleAabb;
    /**
     * Indexed [x][row][slot] in extendedBounds coordinates, where the slot is the vertical offset
     * minus MIN_NODE_HEIGHT.
     */
    private Node[][][] map;
    /**
     * Same x and row layout as map, one entry per cell, null until prepare reaches it.
     */
    private Cache[][] cache;
    /**
     * Reused by collectGridData: one list of base positions per height bucket.
     */
    private Array<Array<IntVector2>> gridData = new Array<Array<IntVector2>>(10);
    /**
     * Extent of all floor and wall tiles; z spans the wall heights.
     */
    private final IntBoundingBox gridBounds = new IntBoundingBox();
    /**
     * gridBounds widened by three rows below and six above so every projected row fits, e.g. grid
     * rows 0..4 give origin -3 and 14 rows, covering -3..10.
     */
    private final IntBoundingBox extendedBounds = new IntBoundingBox();

    public static final int EMPTY_NODE_HEIGHT = Integer.MIN_VALUE;
    /**
     * Offsets a wall may occupy relative to its base row; NODE_STACK_SIZE is ten slots, with
     * offset 0 at slot 3.
     */
    public static final int MIN_NODE_HEIGHT = -3;
    public static final int MAX_NODE_HEIGHT = 6;
    public static final int NODE_STACK_SIZE = MAX_NODE_HEIGHT - MIN_NODE_HEIGHT + 1;

    public WallGridData(final Array<RoomData> rooms, final IntBoundingBox visibleAabb) {
        // First pass only measures: floor tiles extend the box at z 0, wall tiles also extend z to
        // their height.
        Iterables.forEach(rooms, room -> {
            Iterables.forEach(room.tileLayers, layer -> layer.forEach(tile -> {
                // A zero area means nothing has been added yet, so the first tile seeds a 1x1 box
                // instead of extending the default one.
                if (gridBounds.area() == 0) {
                    gridBounds.orig.set(tile.position, 0);
                    gridBounds.dims.set(IntVector2.ONE, 0);
                } else {
                    gridBounds.extend(tile.position, 0);
                }
            }));
            Iterables.forEach(room.wallLayers, layer -> layer.forEach(this::extendBounds));
        });
        // Keeps every dimension at least one so the arrays below are never empty.
        gridBounds.dims.maxs(IntVector3.ONE);
        extendedBounds.orig.set(gridBounds.orig.x, gridBounds.orig.y + MIN_NODE_HEIGHT, MIN_NODE_HEIGHT);
        extendedBounds.dims.set(gridBounds.dims.x, gridBounds.dims.y + MAX_NODE_HEIGHT - MIN_NODE_HEIGHT, MAX_NODE_HEIGHT);

        // Cells span the extended rows, and every stack slot starts as null.
        map = new Node[extendedBounds.dims.x][extendedBounds.dims.y][NODE_STACK_SIZE];
        cache = new Cache[extendedBounds.dims.x][extendedBounds.dims.y];

        // Second pass places the walls once the arrays are sized.
        Iterables.forEach(rooms, room -> Iterables.forEach(room.wallLayers, layer -> layer.forEach((set, tile) -> add(layer.sortIndex, set, tile))));
        this.visibleAabb = visibleAabb != null ? new IntBoundingBox(visibleAabb) : null;
    }

    @Override
    public void dispose() {

    }

    /**
     * Grows gridBounds to the tile and to the z range between 0 and the set's height, so height -2
     * covers z -2..0 and height 4 covers 0..4.
     */
    private void extendBounds(final WallLayerData.Set set, final WallLayerData.SetTile tile) {
        final int minZ = Math.min(set.height, 0);
        final int maxZ = Math.max(0, set.height);
        if (gridBounds.area() == 0) {
            gridBounds.orig.set(tile.position, minZ);
            gridBounds.dims.set(IntVector2.ONE, maxZ - minZ + 1);
        } else {
            gridBounds.extend(tile.position, minZ);
            gridBounds.extend(tile.position, maxZ);
        }
    }

    /**
     * Inserts one wall tile, growing map and cache first when it lies outside the grid in x or y;
     * a later add at the same tile and offsets overwrites the earlier node's slots.
     */
    public void add(final int layerIndex, final WallLayerData.Set set, final WallLayerData.SetTile tile) {
        if (!gridBounds.contains(tile.position, gridBounds.orig.z)) {
            // Margins count how far the tile lies beyond each edge, e.g. origin x 0, width 5, tile
            // x 7 gives right 3 and left 0.
            final int left = Math.max(0, gridBounds.orig.x - tile.position.x);
            final int right = Math.max(0, tile.position.x - (gridBounds.orig.x + gridBounds.dims.x - 1));
            final int bottom = Math.max(0, gridBounds.orig.y - tile.position.y);
            final int top = Math.max(0, tile.position.y - (gridBounds.orig.y + gridBounds.dims.y - 1));

            if (left != 0 || right != 0 || bottom != 0 || top != 0) {
                map = ArrayUtils.expand(map, Node.class, left, right, bottom, top);
                cache = ArrayUtils.expand(cache, Cache.class, left, right, bottom, top);

                // Both bounds move by the same margins that the arrays grew by, so tile-to-index
                // conversion stays consistent.
                gridBounds.orig.sub(left, bottom, 0);
                gridBounds.dims.add(left + right, bottom + top, 0);
                extendedBounds.orig.sub(left, bottom, 0);
                extendedBounds.dims.add(left + right, bottom + top, 0);
            }
        }
        extendBounds(set, tile);
        // mapY sits three rows above the grid-relative row because extendedBounds starts
        // MIN_NODE_HEIGHT rows lower.
        final int mapX = tile.position.x - extendedBounds.orig.x;
        final int mapY = tile.position.y - extendedBounds.orig.y;
        final Node node = new Node(layerIndex, set, tile);
        // Height h >= 0 fills offsets -3..h, a negative height fills h..0; both write offset 0.
        // E.g. tile y 2, height 2, grid origin y 0: mapY 5, indices 2..7 (tile rows -1..4) get
        // slots 0..5.
        if (set.height >= 0) {
            for (int h = MIN_NODE_HEIGHT; h <= set.height; h++) {
                map[mapX][mapY + h][h - MIN_NODE_HEIGHT] = node;
            }
        } else {
            for (int h = set.height; h <= 0; h++) {
                map[mapX][mapY + h][h - MIN_NODE_HEIGHT] = node;
            }
        }
    }

    /**
     * Clears every slot a wall based at this position could use, one per offset; walls based on
     * other tiles stay, and cache keeps old values until prepare.
     */
    public void remove(final IntVector2 position) {
        if (gridBounds.contains(position, gridBounds.orig.z)) {
            final int mapX = position.x - extendedBounds.orig.x;
            final int mapY = position.y - extendedBounds.orig.y;
            for (int h = 0; h < NODE_STACK_SIZE; h++) {
                map[mapX][mapY + MIN_NODE_HEIGHT + h][h] = null;
            }
        }
    }

    /**
     * Each bounds getter scales the tile-unit box by tileSize into out and returns it.
     */
    public IntRectangle getBounds(final IntRectangle out, final int tileSize) {
        out.orig.set(gridBounds.orig).mul(tileSize);
        out.dims.set(gridBounds.dims).mul(tileSize);
        return out;
    }

    public IntBoundingBox getBounds(final IntBoundingBox out, final int tileSize) {
        out.orig.set(gridBounds.orig).mul(tileSize);
        out.dims.set(gridBounds.dims).mul(tileSize);
        return out;
    }

    public IntRectangle getExtendedBounds(final IntRectangle out, final int tileSize) {
        out.orig.set(extendedBounds.orig).mul(tileSize);
        out.dims.set(extendedBounds.dims).mul(tileSize);
        return out;
    }

    /**
     * Returns the stack in the grid tile's own row, which lies -MIN_NODE_HEIGHT rows up in map;
     * null outside the grid.
     */
    private Node[] getNodesByGrid(final int gridX, final int gridY) {
        final int x = gridX - gridBounds.orig.x;
        final int y = gridY - gridBounds.orig.y;
        if (MathUtilsExt.contains(x, 0, gridBounds.dims.x - 1) && MathUtilsExt.contains(y, 0, gridBounds.dims.y - 1)) {
            return map[x][y - MIN_NODE_HEIGHT];
        }
        return null;
    }

    /**
     * With height 0 this is the wall based on that grid tile, or null.
     */
    private Node getNodeByGrid(final int gridX, final int gridY, final int height) {
        final int x = gridX - gridBounds.orig.x;
        final int y = gridY - gridBounds.orig.y;
        if (MathUtilsExt.contains(x, 0, gridBounds.dims.x - 1) && MathUtilsExt.contains(y, 0, gridBounds.dims.y - 1)) {
            return map[x][y - MIN_NODE_HEIGHT][height - MIN_NODE_HEIGHT];
        }
        return null;
    }

    /**
     * Uses extended coordinates so rows that walls only project onto are reachable; null outside.
     */
    private Node[] getNodesByTile(final int tileX, final int tileY) {
        final int x = tileX - extendedBounds.orig.x;
        final int y = tileY - extendedBounds.orig.y;
        if (MathUtilsExt.contains(x, 0, extendedBounds.dims.x - 1) && MathUtilsExt.contains(y, 0, extendedBounds.dims.y - 1)) {
            return map[x][y];
        }
        return null;
    }

    /**
     * Picks the wall a row shows for a layer by scanning from the highest offset down. The first
     * non-negative wall from an earlier layer wins at once. Negative walls ignore the layer index:
     * the first is kept, and a lower one replaces it only if its height is at least the kept one's
     * and every wall seen so far, including rejected later-layer ones, was negative.
     */
    public Node getBaseNode(final int layerSortIndex, final int tileX, final int tileY) {
        final Node[] stack = getNodesByTile(tileX, tileY);
        if (stack == null) {
            return null;
        }
        Node base = null;
        for (int s = NODE_STACK_SIZE - 1, h = MAX_NODE_HEIGHT, maxHeight = MIN_NODE_HEIGHT; s >= 0; s--, h--) {
            if (stack[s] != null) {
                if (stack[s].set.height >= 0) {
                    if (stack[s].set.height >= h && layerSortIndex > stack[s].layerSortIndex) {
                        base = stack[s];
                        break;
                    }
                } else {
                    if (base == null) {
                        base = stack[s];
                    } else if (stack[s].set.height >= base.set.height && maxHeight < 0) {
                        base = stack[s];
                    }
                }
                maxHeight = Math.max(maxHeight, stack[s].set.height);
            }
        }
        return base;
    }

    /**
     * Highest-offset node from an earlier layer whatever its height; null when none.
     */
    private Node getTopNode(final int layerSortIndex, final int tileX, final int tileY) {
        final Node[] stack = getNodesByTile(tileX, tileY);
        if (stack == null) {
            return null;
        }
        for (int s = NODE_STACK_SIZE - 1; s >= 0; s--) {
            if (stack[s] != null && layerSortIndex > stack[s].layerSortIndex) {
                return stack[s];
            }
        }
        return null;
    }

    @Override
    public int getHeight(final int tileX, final int tileY) {
        return getCache(tileX, tileY).height;
    }

    private int getHeight0(final int layerSortIndex, final int tileX, final int tileY) {
        return getHeightForTile(layerSortIndex, tileX, tileY, 0);
    }

    /**
     * For a non-negative base wall the result is the row's offset from the wall's base row; for a
     * negative wall it is that offset minus one, floored at the wall height. E.g. wall at y 5,
     * height -2: row 5 gives -1, row 3 gives -2.
     */
    public int getHeightForTile(final int layerSortIndex, final int tileX, final int tileY, final int defaultValue) {
        final Node baseNode = getBaseNode(layerSortIndex, tileX, tileY);
        if (baseNode == null) {
            return defaultValue;
        }
        if (baseNode.set.height >= 0) {
            return tileY - baseNode.tile.position.y;
        }
        return Math.max(baseNode.set.height, tileY - baseNode.tile.position.y - 1);
    }

    /**
     * Reads offset 0 only, so just a wall based on this tile counts; rows other walls project onto
     * return defaultValue.
     */
    public int getWallHeightForTile(final int tileX, final int tileY, final int defaultValue) {
        final Node[] stack = getNodesByTile(tileX, tileY);
        if (stack != null && stack[-MIN_NODE_HEIGHT] != null) {
            return stack[-MIN_NODE_HEIGHT].set.height;
        }
        return defaultValue;
    }

    /**
     * Looks at the row the wall based at (tileX, tileY) projects onto at this height, and returns
     * false when nothing occupies that slot.
     */
    public boolean isWallVisibleForTile(final int tileX, final int tileY, final int height) {
        final Node[] stack = getNodesByTile(tileX, tileY + height);
        if (stack == null) {
            return false;
        }
        final Node node = stack[-MIN_NODE_HEIGHT + height];
        if (node == null) {
            return false;
        }
        // A wall in a higher slot is based dY rows south and hides this one when it rises at least
        // dY above height, e.g. height 1 against a wall two rows south of height 4: dY 2, dH 3,
        // hidden.
        for (int s = -MIN_NODE_HEIGHT + height + 1; s < NODE_STACK_SIZE; s++) {
            if (stack[s] != null) {
                final int dY = node.tile.position.y - stack[s].tile.position.y;
                final int dH = stack[s].set.height - height;
                if (dH >= dY) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean test(final IntBoundingBox aabb) {
        // Lets the renderer skip boxes outside visibleAabb; with no region all pass.
        if (visibleAabb == null) {
            return true;
        }
        if (visibleAabb.overlaps(aabb)) {
            return true;
        }
        return false;
    }

    /**
     * Refills every cell for one layer sort index, creating Cache objects on first use; call it
     * after add or remove, since the getters read only these values.
     */
    @Override
    public void prepare(final int layerSortIndex) {
        for (int y = 0; y < extendedBounds.dims.y; y++) {
            for (int x = 0; x < extendedBounds.dims.x; x++) {
                final int tileX = extendedBounds.orig.x + x;
                final int tileY = extendedBounds.orig.y + y;
                if (cache[x][y] == null) {
                    cache[x][y] = new Cache();
                }
                cache[x][y].set(getHeight0(layerSortIndex, tileX, tileY), getNormalY0(layerSortIndex, tileX, tileY),
                        isSouthernWall0(tileX, tileY), isInnerWall0(tileX, tileY));
            }
        }
    }

    /**
     * Falls back to DEFAULT outside the extended bounds and for cells added by expansion since the
     * last prepare.
     */
    private Cache getCache(final int tileX, final int tileY) {
        if (!extendedBounds.contains(tileX, tileY, extendedBounds.orig.z)) {
            return Cache.DEFAULT;
        }
        final int x = tileX - extendedBounds.orig.x;
        final int y = tileY - extendedBounds.orig.y;
        final Cache cache = this.cache[x][y];
        return cache != null ? cache : Cache.DEFAULT;
    }

    @Override
    public int getNormalY(final int tileX, final int tileY) {
        return getCache(tileX, tileY).normalY;
    }

    /**
     * Gives -1 on rows below the top of the highest earlier-layer wall and 0 on its top row or
     * with no wall, e.g. wall at y 5, height 2: row 7 gives 0, row 6 gives -1.
     */
    private int getNormalY0(final int layerSortIndex, final int tileX, final int tileY) {
        final Node topNode = getTopNode(layerSortIndex, tileX, tileY);
        if (topNode == null) {
            return 0;
        }
        final int height = tileY - topNode.tile.position.y;
        return height != topNode.set.height ? -1 : 0;
    }

    @Override
    public boolean isSouthernWall(final int tileX, final int tileY) {
        return getCache(tileX, tileY).isSouthernWall;
    }

    /**
     * Integer.MAX_VALUE lets walls from any lower sort index count; a raised wall is southern when
     * no wall is based directly south of its base tile.
     */
    private boolean isSouthernWall0(final int tileX, final int tileY) {
        final Node baseNode = getBaseNode(Integer.MAX_VALUE, tileX, tileY);
        if (baseNode != null && baseNode.set.height > 0) {
            final Node[] southStack = getNodesByTile(baseNode.tile.position.x, baseNode.tile.position.y - 1);
            if (southStack != null && southStack[-MIN_NODE_HEIGHT] != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isInnerWall(final int tileX, final int tileY) {
        return getCache(tileX, tileY).isInnerWall;
    }

    /**
     * A non-zero wall is inner only when all four neighbours have walls of the same height based
     * on them; a neighbour without one reads 0 and fails.
     */
    private boolean isInnerWall0(final int tileX, final int tileY) {
        final Node baseNode = getBaseNode(Integer.MAX_VALUE, tileX, tileY);
        if (baseNode != null && baseNode.set.height != 0) {
            final IntVector2 position = baseNode.tile.position;

            final int west = getWallHeightForTile(position.x - 1, position.y, 0);
            if (west != baseNode.set.height) {
                return false;
            }

            final int east = getWallHeightForTile(position.x + 1, position.y, 0);
            if (east != baseNode.set.height) {
                return false;
            }

            final int south = getWallHeightForTile(position.x, position.y - 1, 0);
            if (south != baseNode.set.height) {
                return false;
            }

            final int north = getWallHeightForTile(position.x, position.y + 1, 0);
            if (north != baseNode.set.height) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Rebuilds one list per height, at index height minus MIN_NODE_HEIGHT (-3 goes to 0, 6 to 9),
     * holding the positions of walls based in the grid. It then calls prepareWalls and passes each
     * list to the scene with its height.
     */
    public void collectGridData(final GraphicsScene scene) {
        gridData.clear();
        for (int s = 0; s < NODE_STACK_SIZE; s++) {
            gridData.add(new Array<IntVector2>());
        }

        for (int y = gridBounds.orig.y; y < gridBounds.orig.y + gridBounds.dims.y; y++) {
            for (int x = gridBounds.orig.x; x < gridBounds.orig.x + gridBounds.dims.x; x++) {
                final Node node = getNodeByGrid(x, y, 0);
                if (node != null) {
                    gridData.get(-MIN_NODE_HEIGHT + node.set.height).add(node.tile.position);
                }
            }
        }
        scene.prepareWalls();
        for (int s = 0; s < NODE_STACK_SIZE; s++) {
            scene.addWalls(MIN_NODE_HEIGHT + s, gridData.get(s));
        }
    }
}
