/*
 * Combines three child animations. It evaluates from and to with the same inputs and linearly
 * interpolates between them by alpha's value. prepare and start forward to all three children, so
 * none of them may be null.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;

public class BlendAnimation extends Animation {

    @JsonSerialize
    public Animation from;
    @JsonSerialize
    public Animation to;
    @JsonSerialize
    public Animation alpha;

    @Override
    public void prepare(BiConsumer<Animation, Class<? extends Animation>> configure) {
        super.prepare(configure);
        from.prepare(configure);
        to.prepare(configure);
        alpha.prepare(configure);
    }

    @Override
    public void start() {
        from.start();
        to.start();
        alpha.start();
    }

    @Override
    public float apply(float immutableValue, float runtimeValue, float delta) {
        float fromValue = from.apply(immutableValue, runtimeValue, delta);
        float toValue = to.apply(immutableValue, runtimeValue, delta);
        float alphaValue = alpha.apply(immutableValue, runtimeValue, delta);
        // For from 2, to 6 and alpha 0.25 the result is 3. alpha is not clamped, so 1.5 gives 8.
        return MathUtils.lerp(fromValue, toValue, alphaValue);
    }
}
