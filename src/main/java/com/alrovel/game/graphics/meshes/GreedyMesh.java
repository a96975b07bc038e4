package com.alrovel.game.graphics.meshes;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;

import java.util.Arrays;

/**
 * Greedy meshing of a voxel grid. A cell is solid when its sampled value is nonzero. Every face
 * between a solid and an empty cell becomes part of a quad, and faces on the same plane that
 * face the same way and have the same value are merged into maximal rectangles. Cells outside
 * the grid count as empty, so the sampler is only called inside it.
 * <p>
 * Corners are in grid coordinates, from 0 to dims, and are handed on counter-clockwise as seen
 * from the empty side, so triangles (0,1,2) and (2,3,0) face outwards. The corner vectors are
 * reused between quads.
 */
public class GreedyMesh {

    @FunctionalInterface
    public interface Sampler {
        int sample(int x, int y, int z);
    }

    @FunctionalInterface
    public interface QuadConsumer {
        void accept(IntVector3 corner0, IntVector3 corner1, IntVector3 corner2, IntVector3 corner3, int value);
    }

    private int[] prevSlice = new int[0];
    private int[] nextSlice = new int[0];
    private int[] mask = new int[0];
    private boolean[] backFacing = new boolean[0];

    private final int[] dims = new int[3];
    private final int[] pos = new int[3];
    private final IntVector3[] corners = {new IntVector3(), new IntVector3(), new IntVector3(), new IntVector3()};

    /**
     * Meshes the grid from (0,0,0) to dims; value is the sampled value of the solid cell.
     */
    public void build(IntVector3 dims, QuadConsumer consumer, Sampler sampler) {
        mesh(dims.x, dims.y, dims.z, sampler, consumer);
    }

    /**
     * Meshes the grid spanned by aabb.dims. The sampler gets cell coordinates relative to the box
     * plus the box origin, to offset them with; the tesselator gets the box and corners relative
     * to its origin.
     */
    public <C> void build(IntBoundingBox aabb, C context, GreedyMeshTesselator<C> tesselator, GreedyMeshSampler<C> sampler) {
        mesh(aabb.dims.x, aabb.dims.y, aabb.dims.z,
                (x, y, z) -> sampler.sample(context, x, y, z, aabb.orig),
                (c0, c1, c2, c3, value) -> tesselator.tesselate(context, aabb, c0, c1, c2, c3));
    }

    private void mesh(int dimX, int dimY, int dimZ, Sampler sampler, QuadConsumer consumer) {
        dims[0] = dimX;
        dims[1] = dimY;
        dims[2] = dimZ;

        for (int d = 0; d < 3; d++) {
            // u, v and d form a right-handed frame, so (x, x+du, x+du+dv, x+dv) is
            // counter-clockwise seen from +d.
            final int u = (d + 1) % 3;
            final int v = (d + 2) % 3;
            final int sizeU = dims[u];
            final int sizeV = dims[v];
            final int size = sizeU * sizeV;
            if (mask.length < size) {
                prevSlice = new int[size];
                nextSlice = new int[size];
                mask = new int[size];
                backFacing = new boolean[size];
            }

            Arrays.fill(prevSlice, 0, size, 0);

            // Plane p lies between cell layers p-1 and p.
            for (int p = 0; p <= dims[d]; p++) {
                for (int j = 0, n = 0; j < sizeV; j++) {
                    for (int i = 0; i < sizeU; i++, n++) {
                        int b = 0;
                        if (p < dims[d]) {
                            pos[d] = p;
                            pos[u] = i;
                            pos[v] = j;
                            b = sampler.sample(pos[0], pos[1], pos[2]);
                        }
                        nextSlice[n] = b;
                        int a = prevSlice[n];
                        if ((a != 0) == (b != 0)) {
                            mask[n] = 0;
                        } else if (a != 0) {
                            mask[n] = a;
                            backFacing[n] = false;
                        } else {
                            mask[n] = b;
                            backFacing[n] = true;
                        }
                    }
                }

                emitQuads(d, u, v, p, sizeU, sizeV, consumer);

                int[] swap = prevSlice;
                prevSlice = nextSlice;
                nextSlice = swap;
            }
        }
    }

    private void emitQuads(int d, int u, int v, int p, int sizeU, int sizeV, QuadConsumer consumer) {
        for (int j = 0, n = 0; j < sizeV; j++) {
            for (int i = 0; i < sizeU; ) {
                final int value = mask[n];
                if (value == 0) {
                    i++;
                    n++;
                    continue;
                }
                final boolean back = backFacing[n];

                int w = 1;
                while (i + w < sizeU && mask[n + w] == value && backFacing[n + w] == back) {
                    w++;
                }

                int h = 1;
                grow:
                for (; j + h < sizeV; h++) {
                    for (int k = 0; k < w; k++) {
                        int m = n + k + h * sizeU;
                        if (mask[m] != value || backFacing[m] != back) {
                            break grow;
                        }
                    }
                }

                setCorner(0, d, u, v, p, i, j);
                setCorner(1, d, u, v, p, i + w, j);
                setCorner(2, d, u, v, p, i + w, j + h);
                setCorner(3, d, u, v, p, i, j + h);
                if (back) {
                    consumer.accept(corners[0], corners[3], corners[2], corners[1], value);
                } else {
                    consumer.accept(corners[0], corners[1], corners[2], corners[3], value);
                }

                for (int l = 0; l < h; l++) {
                    for (int k = 0; k < w; k++) {
                        mask[n + k + l * sizeU] = 0;
                    }
                }

                i += w;
                n += w;
            }
        }
    }

    private void setCorner(int corner, int d, int u, int v, int p, int i, int j) {
        pos[d] = p;
        pos[u] = i;
        pos[v] = j;
        corners[corner].set(pos[0], pos[1], pos[2]);
    }
}
