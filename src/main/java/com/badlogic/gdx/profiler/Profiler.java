package com.badlogic.gdx.profiler;

/**
 * Starts named timing samples on the calling thread; samples nest in the order they are started.
 */
public interface Profiler {

    /** Starts a CPU sample; async marks a sample which may repeat under the same parent. */
    Sample sampleCPU(String target, boolean async);

    /** Starts a GPU sample of the OpenGL commands issued until it ends. */
    Sample sampleOpenGL(String target);

    /** Names the calling thread in the profiler's output. */
    default void setThreadName(String name) {
    }
}
