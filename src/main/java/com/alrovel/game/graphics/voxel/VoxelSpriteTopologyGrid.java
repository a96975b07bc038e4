/*
 * Merges a top-down height field of one voxel section into rectangles that share height, slope,
 * color, sample and normal. The mesh stores one node per column through addSample, then calls
 * complete to give each node a slope flag. It then repeatedly calls fetch and clears each
 * rectangle returned until fetch reports nothing left. Nodes are allocated once and reused through
 * reset.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector3;

class VoxelSpriteTopologyGrid {

    // creates single z-axis faces, and assumes that nothing else exists
    private static class Node {
        /**
         * The row is stored so compare can extrapolate another node's height along its slope to
         * this row.
         */
        int y;
        int z;
        /**
         * 1 when the next row's top is exactly one voxel higher, otherwise 0, so surfaces are flat
         * or rise one step per row.
         */
        int dz;

        int colorValue;
        int sampleIndex;
        Vector3 normal;

        Node() {
            normal = new Vector3();
            reset();
        }

        /**
         * A z of Integer.MIN_VALUE marks an empty node; isSet checks only z.
         */
        void reset() {
            set(Integer.MIN_VALUE, Integer.MIN_VALUE, DEFAULT_SAMPLE);
        }

        void set(int y, int z, VoxelSectionLookupSample sample) {
            this.y = y;
            this.z = z;
            this.dz = 0;
            this.sampleIndex = sample.sampleIndex;
            this.colorValue = sample.colorValue;
            this.normal.set(sample.normal);
        }

        boolean isSet() {
            return z != Integer.MIN_VALUE;
        }

        /**
         * Checks that this node lies on other's surface: the expected z is other.z + (y - other.y)
         * * other.dz. With other at y=3, z=10, dz=1, a node at y=5 must have z=12 and dz=1. Column
         * position plays no part because the slope runs only along y.
         */
        boolean compare(Node other) {
            int ddy = y - other.y;
            int ddz = ddy * other.dz + other.z;

            return z == ddz
                    && dz == other.dz
                    && colorValue == other.colorValue
                    && sampleIndex == other.sampleIndex
                    && compareNormals(other);
        }

        private boolean compareNormals(Node other) {
            // Normals match if nearly identical or if their dot product exceeds 0.998, an angle of
            // about 3.6 degrees.
            return normal.epsilonEquals(other.normal, 0.00001f) || normal.dot(other.normal) > 0.998f;
        }
    }

    /**
     * Height at the rectangle's origin row and its slope flag, as copied from the seed node.
     */
    static class Result {
        int z;
        int dz;
    }

    /**
     * One node per column of a VoxelSection; addSample coordinates must fall inside these bounds.
     */
    private static final int GRID_SIZE_X = VoxelSection.SIZE.x;
    private static final int GRID_SIZE_Y = VoxelSection.SIZE.y;
    private static final VoxelSectionLookupSample DEFAULT_SAMPLE = new VoxelSectionLookupSample();

    private Node[][] nodes;
    /**
     * Scan window for fetch. fetch moves fetchMins.y forward to the first row still holding a
     * node, so emptied rows are not scanned again, and complete resets the window.
     */
    private IntVector2 fetchMins;
    private IntVector2 fetchMaxs;

    VoxelSpriteTopologyGrid() {
        nodes = new Node[GRID_SIZE_X][GRID_SIZE_Y];
        fetchMins = new IntVector2();
        fetchMaxs = new IntVector2();
        reset();
    }

    void reset() {
        for (int y = 0; y < GRID_SIZE_Y; y++) {
            for (int x = 0; x < GRID_SIZE_X; x++) {
                if (nodes[x][y] == null) {
                    nodes[x][y] = new Node();
                } else {
                    nodes[x][y].reset();
                }
            }
        }
    }

    void addSample(int x, int y, int z, VoxelSectionLookupSample sample) {
        // A later sample for the same column overwrites the earlier one.
        nodes[x][y].set(y, z, sample);
    }

    void complete() {
        for (int y = 0; y < GRID_SIZE_Y - 1; y++) {
            for (int x = 0; x < GRID_SIZE_X; x++) {
                // Only a difference of exactly 1 counts as a slope; any other gap, or a neighbor
                // that is still empty, gives 0.
                int dz = nodes[x][y + 1].z - nodes[x][y].z;
                dz = dz == 1 ? 1 : 0;
                nodes[x][y].dz = dz;
            }
        }

        for (int x = 0; x < GRID_SIZE_X; x++) {
            // The last row has no next row, so it copies the slope of the row before it; this
            // needs at least two rows.
            nodes[x][GRID_SIZE_Y - 1].dz = nodes[x][GRID_SIZE_Y - 2].dz;
        }

        fetchMins.set(0, 0);
        fetchMaxs.set(GRID_SIZE_X - 1, GRID_SIZE_Y - 1);
    }

    /**
     * Seeds at the first set node in row-major order, then grows a rectangle greedily from it.
     */
    boolean fetch(IntRectangle bounds, VoxelSectionLookupSample sample, Result result) {
        boolean found = false;
        for (int y = fetchMins.y; y <= fetchMaxs.y; y++) {
            for (int x = fetchMins.x; x <= fetchMaxs.x; x++) {
                found = nodes[x][y].isSet();
                if (found) {
                    bounds.orig.set(x, y);
                    break;
                }
            }

            if (found) {
                fetchMins.y = y;
                break;
            }
        }

        if (!found) {
            return false;
        }

        Node node = nodes[bounds.orig.x][bounds.orig.y];
        bounds.dims.set(1, 1);

        while (true) {
            int y, x;
            int x0 = bounds.orig.x;
            // Each pass tests the row just below the rectangle and the column just right of it.
            // maxX == x1 means the whole next row matches, and maxY == y1 means the whole next
            // column matches.
            int x1 = bounds.orig.x + bounds.dims.x;
            int maxX = x1;
            y = bounds.orig.y + bounds.dims.y;
            if (y < GRID_SIZE_Y) {
                for (x = x0; x < x1; x++) {
                    if (!nodes[x][y].compare(node)) {
                        maxX = x;
                        break;
                    }
                }
            } else {
                maxX = x0;
            }

            int y0 = bounds.orig.y;
            int y1 = bounds.orig.y + bounds.dims.y;
            int maxY = y1;
            x = bounds.orig.x + bounds.dims.x;
            if (x < GRID_SIZE_X) {
                for (y = y0; y < y1; y++) {
                    if (!nodes[x][y].compare(node)) {
                        maxY = y;
                        break;
                    }
                }
            } else {
                maxY = y0;
            }

            // Growing both sides at once also needs the diagonal corner to match. Otherwise the
            // shorter side grows, keeping the rectangle close to square, and partial matches on
            // both edges end the growth.
            if (maxX == x0 && maxY == y0) {
                // no more expansion
                break;
            } else if (maxX == x1 && maxY == y1) {
                // compare extension corner
                if (nodes[maxX][maxY].compare(node)) {
                    bounds.dims.add(1, 1);
                } else {
                    if (bounds.dims.x > bounds.dims.y) {
                        bounds.dims.y += 1;
                    } else {
                        bounds.dims.x += 1;
                    }
                }
            } else if (maxX == x1) {
                bounds.dims.y += 1;
            } else if (maxY == y1) {
                bounds.dims.x += 1;
            } else {
                break;
            }
        }

        // The seed node speaks for the whole rectangle, since every node added matched it.
        sample.sampleIndex = node.sampleIndex;
        sample.colorValue = node.colorValue;
        sample.normal.set(node.normal);
        result.z = node.z;
        result.dz = node.dz;
        return true;
    }

    void clear(IntRectangle bounds) {
        for (int y = bounds.orig.y; y < bounds.orig.y + bounds.dims.y; y++) {
            for (int x = bounds.orig.x; x < bounds.orig.x + bounds.dims.x; x++) {
                // Resetting the covered nodes lets the next fetch seed past this rectangle.
                nodes[x][y].reset();
            }
        }
    }
}
