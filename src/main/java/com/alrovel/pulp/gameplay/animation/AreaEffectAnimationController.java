/*
 * Contract between a spawner and an area effect animation: the spawner supplies the instance
 * count, per-index spawn data and loop decisions, and receives removal notices; control methods
 * default to no-ops.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.math.IntVector3;

public interface AreaEffectAnimationController {
    public static class SpawnData {
        public IntVector3 position = new IntVector3();
        public float delay;
    }

    int getNumberOfInstances();
    SpawnData getSpawnData(int index);
    boolean onLoop(int index);
    default void start(int startIndex, int endIndex){};
    default void start() {};
    default void stop() {};
    default void stop(int index) {};
    default void notifyRemoveInstance(int index){};
}
