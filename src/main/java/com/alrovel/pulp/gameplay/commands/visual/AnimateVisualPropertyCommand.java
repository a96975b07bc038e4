/*
 * Base command that drives a serialized Animation over time. The started and finished signals both
 * restart the two animations. Each act step evaluates the duration animation with the raw frame
 * time to get the run length, then feeds the animation the clamped fraction executionTime /
 * length. isFinished turns true once executionTime reaches the length from the latest step, or
 * while interrupted.
 */
package com.alrovel.pulp.gameplay.commands.visual;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.commands.visual.animations.Animation;
import com.alrovel.pulp.gameplay.signal.Signal;

public class AnimateVisualPropertyCommand<T extends CommandActor> extends Command<T>
{
    @JsonSerialize
    public Animation animation;
    @JsonSerialize
    public Animation duration;

    private float durationValue;

    @Deprecated private boolean interrupted = false;

    public AnimateVisualPropertyCommand() {
        startedSignal.add(this::prepare);
        finishedSignal.add(this::finished);
    }

    protected void prepare(Signal<Command<T>> signal, Command<T> source) {
        restart();
        // Until the first animate call stores the evaluated length, isFinished compares against
        // this preset value.
        durationValue = 999.9f;
    }

    private void finished(Signal<Command<T>> signal, Command<T> source) { restart(); }

    private void restart() {
        animation.start();
        duration.start();
        reverse();
    }

    @Override
    protected void act(float deltaTime) {
        this.animate(0, 0, deltaTime);
    }

    protected float animate(float immutableValue, float runtimeValue, float deltaTime) {
        // The 0.001 floor keeps the division finite. A duration of 0 gives a length of 0.001, so
        // after a 0.016 step the fraction clamps to 1 and the animation lands at its end. With
        // length 2 and executionTime 0.5, the fraction is 0.25.
        float len = Math.max(duration.apply(immutableValue, runtimeValue, deltaTime), 0.001f);
        durationValue = len;
        return animation.apply(immutableValue, runtimeValue, MathUtils.clamp(executionTime / len, 0, 1));
    }

    protected Vector2 animate(Vector2 out, float deltaTime) {
        float len = Math.max(duration.apply(0, 0, deltaTime), 0.001f);
        durationValue = len;
        return animation.apply(out, MathUtils.clamp(executionTime / len, 0, 1));
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public void resume() {
        interrupted = false;
    }

    @Override
    public boolean isFinished() {
        return interrupted || executionTime >= durationValue;
    }

    public void renderUIView(OrthographicCamera sceneCamera, ShapeRenderer shapes) {
        animation.renderUIView(sceneCamera, shapes);
    }

}
