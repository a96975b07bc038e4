/*
 * Displays an AnimatedDrawable as a scene2d Image, with the animation clock kept in the actor
 * rather than in the drawable. act adds each delta to that clock, and draw pushes it into the
 * drawable to pick the region, then reads it back. A change of visibility or resetAnimation
 * restarts the clock at zero.
 */
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;

/**
 * Actor which displays an AnimatedDrawable.
 */
public class AnimatedImage extends Image {
    protected AnimatedDrawable animatedDrawable;

    private float animationStateTime;

    public AnimatedImage(Drawable drawable) {
        super(drawable);
    }

    public AnimatedImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        // Any other Drawable type is rejected, since draw relies on animatedDrawable being set.
        if( ! (drawable instanceof AnimatedDrawable)) {
            throw new GdxRuntimeException("Only Drawables of type AnimatedDrawable are supported in this actor.");
        } else {
            super.setDrawable(drawable);
            animatedDrawable = (AnimatedDrawable)drawable;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // need to ensure the correct region is set when first drawn
        animatedDrawable.setStateTime(animationStateTime);
        // The time is read back because the drawable wraps it in Loop mode: with a 1 s animation,
        // 1.3 s comes back as 0.3 s, so the clock stays within one cycle.
        animationStateTime = animatedDrawable.getStateTime();
        super.draw(batch, parentAlpha);
    }

    /**
     * Advances the animation.
     * @param delta Time in seconds to advance.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        animationStateTime += delta;
    }

    /**
     * Resets the animation to beginning.
     */
    public void resetAnimation() {
        animationStateTime = 0;
    }

    @Override
    public void setVisible(boolean visible) {
        if(isVisible() != visible) {
            animationStateTime = 0;
        }
        super.setVisible(visible);
    }
}
