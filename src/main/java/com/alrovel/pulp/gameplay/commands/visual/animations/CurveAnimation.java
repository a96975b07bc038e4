/*
 * Evaluates a curve from up to four child parameters, with delta as the position along the curve.
 * The parameters form two endpoints: r0 = p0 times immutable plus p1, and r1 = p2 times immutable
 * plus p3. The Function value picks how the endpoints combine.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class CurveAnimation extends Animation {

    @JsonSerialize
    public Function function;
    @JsonSerialize(array = @JsonArray(Animation.class))
    public Array<Animation> parameters;


    @Override
    public void prepare(BiConsumer<Animation, Class<? extends Animation>> configure) {
        super.prepare(configure);
        Iterables.forEach(parameters, p -> p.prepare(configure));
    }


    @Override
    public void start() {
        Iterables.forEach(parameters, Animation::start);
    }

    @Override
    public float apply(float immutableValue, float runtimeValue, float delta)
    {
        float p0 = applyAndGetParameter(0, immutableValue, runtimeValue, delta);
        float p1 = applyAndGetParameter(1, immutableValue, runtimeValue, delta);
        float p2 = applyAndGetParameter(2, immutableValue, runtimeValue, delta);
        float p3 = applyAndGetParameter(3, immutableValue, runtimeValue, delta);

        float r0 = p0 * immutableValue + p1;
        float r1 = p2 * immutableValue + p3;

        switch (function) {
            // Example: p0 1, p1 0, p2 1, p3 10 and immutable 4 give r0 4 and r1 14, so delta 0.5
            // yields 9.
            case Linear: return MathUtils.lerp(r0, r1, delta);
            case Step: return MathUtils.lerp(r0, r1, MathUtilsExt.step(0, delta));
            // Sin and Cos use p2 as the amplitude around r0 over one full cycle as delta goes from
            // 0 to 1. For example, r0 5, p2 2 and delta 0.25 give 7.
            case Sin: return r0 + p2 * MathUtils.sinDeg(delta * 360);
            case Cos: return r0 + p2 * MathUtils.cosDeg(delta * 360);
            default: throw new GdxRuntimeException("Unhandled animation function");
        }
    }

    private float applyAndGetParameter(int index, float immutableValue, float runtimeValue, float delta) {
        return (index < parameters.size) ?
                parameters.get(index).apply(immutableValue, runtimeValue, delta) : 0f;
    }



    public enum Function {
        Linear, Step, Sin, Cos
    }
}
