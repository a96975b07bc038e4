/*
 * Moves a linked runtime colour from wherever it is at start toward a random target near the
 * immutable colour. For each channel, start picks target = immutable + a random offset between min
 * and max. apply lerps the runtime red, green and blue toward that target by the blend animation's
 * value and returns that value. linkToColor must run before start.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;

public class ColorAnimation extends Animation
{
    @JsonSerialize
    public Color min;
    @JsonSerialize
    public Color max;
    @JsonSerialize
    public Animation blend;


    private Color immutableColor;
    private Color runtimeColor;
    private Color startColor = new Color();
    private Color targetColor = new Color();


    public void linkToColor(Color immutableColor, Color runtimeColor) {
        this.immutableColor = immutableColor;
        this.runtimeColor = runtimeColor;
    }

    @Override
    public void prepare(BiConsumer<Animation, Class<? extends Animation>> configure) {
        super.prepare(configure);
        blend.prepare(configure);
    }

    @Override
    public void start() {
        blend.start();

        startColor.set(runtimeColor);
        // With immutable red 0.5, min.r -0.1 and max.r 0.2, the target red falls between 0.4 and
        // 0.7. Alpha is never animated.
        targetColor.r = MathUtils.random(immutableColor.r + min.r, immutableColor.r + max.r);
        targetColor.g = MathUtils.random(immutableColor.g + min.g, immutableColor.g + max.g);
        targetColor.b = MathUtils.random(immutableColor.b + min.b, immutableColor.b + max.b);
    }

    @Override
    public float apply(float immutableValue, float runtimeValue, float delta) {
        float alpha = blend.apply(immutableValue, runtimeValue, delta);
        runtimeColor.r = MathUtils.lerp(startColor.r, targetColor.r, alpha);
        runtimeColor.g = MathUtils.lerp(startColor.g, targetColor.g, alpha);
        runtimeColor.b = MathUtils.lerp(startColor.b, targetColor.b, alpha);
        return alpha;
    }
}
