/*
 * Animation that returns its fixed value on every apply, whatever the inputs; the value defaults
 * to 0.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

import com.badlogic.gdx.json.annotations.JsonSerialize;

public class ConstValue extends Animation {

    @JsonSerialize
    public float value = 0;

    @Override
    public float apply(float immutableValue, float runtimeValue, float delta) {
        return value;
    }
}
