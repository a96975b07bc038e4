/*
 * Animation that passes the runtime value through unchanged, ignoring the immutable value and
 * delta.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

public class RuntimeValue extends Animation {

    @Override
    public float apply(float immutableValue, float runtimeValue, float delta) {
        return runtimeValue;
    }
}
