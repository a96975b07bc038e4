package com.alrovel.game.graphics.meshes;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;

/**
 * Receives each emitted quad as its bounds plus four corners, named clockwise starting from the
 * top left.
 */
@FunctionalInterface
public interface GreedyMeshTesselator<C> {

    /**
     * Called by greedy meshing for emitting all tesselated quads of the model
     *
     * @param context   caller specific data that is forwarded to this lambda
     *
     * @param bounds    the bounds of the quad
     *
     * @param tl        the top left corner
     *
     * @param tr        the top right corner
     *
     * @param br        the bottom right corner
     *
     * @param bl        the bottom left corner
     */
    void tesselate(C context, IntBoundingBox bounds, IntVector3 tl, IntVector3 tr, IntVector3 br, IntVector3 bl);

}
