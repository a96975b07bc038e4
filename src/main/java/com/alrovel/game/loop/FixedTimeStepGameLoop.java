/*
 * Drives a listener with fixed-size simulation steps while rendering once per frame. Each render
 * call adds the frame time to an accumulator and runs as many whole steps as the accumulator
 * holds. It reports those steps in one update call, then renders with the leftover time. configure
 * must be called before render.
 */
package com.alrovel.game.loop;

import com.badlogic.gdx.profiler.Sample;
import com.alrovel.game.adapter.GameStatics;

public class FixedTimeStepGameLoop implements GameLoop {

    private double simulationTime = 0.0;
    private double simulationStep = 1.0 / 30.0;
    private double accumulatorTime = 0.0;

    private Listener listener;

    @Override
    public void updateFrequency(double updatesPerSecond) {

        // Takes effect on the next render, and time already in the accumulator is then consumed in
        // the new step size.
        simulationStep = 1.0 / updatesPerSecond;
    }

    @Override
    public <L extends Listener> void configure(L listener) {

        this.listener = listener;
    }

    @Override
    public void render(float deltaTime) {

        accumulatorTime += deltaTime;

        int iterations = 0;
        try(Sample simulate = GameStatics.profiler.sampleCPU("GameLoop.Simulate", false)) {

            listener.prepare(simulationTime);
            // At 30 steps per second, with a 0.05 s frame and an empty accumulator, one step runs
            // and about 0.0167 s carries over.
            while (accumulatorTime >= simulationStep) {

                listener.simulate(simulationTime, simulationStep);
                simulationTime += simulationStep;
                accumulatorTime -= simulationStep;
                ++iterations;
            }
        }
        try (Sample update = GameStatics.profiler.sampleCPU("GameLoop.Update", true)) {

            if (iterations > 0) {
                // Passes the simulation time from before this frame's steps, and skips update when
                // no step ran.
                listener.update(simulationTime - (simulationStep) * iterations, simulationStep, iterations);
            }
        }
        try(Sample simulate = GameStatics.profiler.sampleCPU("GameLoop.Render", false)) {

            try(Sample render = GameStatics.profiler.sampleOpenGL("GameLoop.Render")) {

                // The second argument is the unconsumed accumulator time in seconds, which is
                // below one step after the loop.
                listener.render(deltaTime, (float)accumulatorTime);
            }
        }
    }

    @Override
    public void dispose() {

    }
}
