/*
 * Animation that draws one random value between min and max at each start. It returns that value
 * unchanged on every apply, so it stays fixed for a whole run.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;

public class RandomValue extends Animation {

    @JsonSerialize
    public float min;
    @JsonSerialize
    public float max;


    private float value;

    public RandomValue() { }

    public RandomValue(float min, float max) {
        this.min = min;
        this.max = max;
    }


    @Override
    public void start() {
        value = MathUtils.random(min, max);
    }

    @Override
    public float apply(float immutableValue, float runtimeValue, float delta) {
        return value;
    }
}
