package com.alrovel.game.graphics.meshes;

import com.badlogic.gdx.math.IntVector3;

/**
 * Hook that greedy meshing uses to read one cell face. C is the caller's own context type and is
 * forwarded as given.
 */
@FunctionalInterface
public interface GreedyMeshSampler<C> {

    /**
     * Called by greedy meshing for collecting the color of a cell at position
     *
     * @param context   caller specific data that is forwarded to other greedy meshing lambdas
     *
     * @param x         the x-position of cell to sample
     *
     * @param y         the y-position of cell to sample
     *
     * @param z         the z-position of cell to sample
     *
     * @param origin    the origin of the meshed box, to offset the cell position with
     *
     * @return the sampled value of the cell's side as int
     */
    int sample(C context, int x, int y, int z, IntVector3 origin);

}
