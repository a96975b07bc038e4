/*
 * Plays an AnimatedDrawable one run at a time, with idle pauses between runs. act alternates two
 * phases: while idle it counts stateTime until it passes frequency, then it plays, counting
 * animationStateTime up to the drawable's full duration, and goes back to idle. draw only pushes
 * animationStateTime into the drawable, which stays at zero, the first frame's time, while idle.
 */
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;

/**
 * Actor which displays an AnimatedDrawable.
 */
public class RandomizedAnimatedImage extends Image {
    protected AnimatedDrawable animatedDrawable;
    private float frequency;
    private float stateTime;
    private float animationStateTime;
    private boolean playing = false;

    public RandomizedAnimatedImage(Drawable image, float frequency) {
        this(image, Scaling.none, frequency);
    }

    public RandomizedAnimatedImage(Drawable image, Scaling scaling, float frequency) {
        super(image, scaling);
        this.frequency = frequency;
        // Starts the idle counter at a random point between zero and frequency, so images created
        // together don't play in step.
        stateTime = MathUtils.random(frequency);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        if( ! (drawable instanceof AnimatedDrawable)) {
            throw new GdxRuntimeException("Only Drawables of type AnimatedDrawable are supported in this actor.");
        } else {
            super.setDrawable(drawable);
        }
        animatedDrawable = (AnimatedDrawable)drawable;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        animatedDrawable.setStateTime(animationStateTime);
        super.draw(batch, parentAlpha);
    }

    /**
     * Advances the animation.
     * @param delta Time in seconds to advance.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        // While hidden, both clocks stay frozen.
        if( ! isVisible()) {
            return;
        }

        if( ! playing) {
            stateTime += delta;
            // With frequency 2 and a 0.5 s animation, the image idles for a bit over 2 s and then
            // plays for 0.5 s.
            if(stateTime > frequency) {
                playing = true;
                stateTime = 0f;
            }
        } else {
            animationStateTime += delta;
            if(animationStateTime >= animatedDrawable.getAnimationDuration()) {
                playing = false;
                animationStateTime = 0f;
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Any visibility change resets both clocks and sets playing, so a shown image starts at
        // its first frame.
        if(isVisible() != visible) {
            stateTime = 0f;
            animationStateTime = 0f;
            playing = true;
        }
        super.setVisible(visible);
    }
}
