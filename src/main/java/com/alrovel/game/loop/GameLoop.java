/*
 * A frame-driven loop with an adjustable update frequency that reports to a configured Listener
 * through prepare, simulate, update and render callbacks.
 */
package com.alrovel.game.loop;

public interface GameLoop {

    void updateFrequency(double updatesPerSecond);

    <L extends Listener> void configure(L listener);

    void render(float deltaTime);

    void dispose();

    interface Listener {

        void prepare(double simulationTime);

        void simulate(double simulationTime, double simulationStep);

        /**
         * iterations is the number of simulate steps the update call covers.
         */
        void update(double startSimulationTime, double simulationStep, int iterations);

        void render(float deltaTime, float simulationAlpha);
    }
}
