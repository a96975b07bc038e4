/*
 * Base of the serializable animation tree. prepare hands each node and its runtime class to an
 * optional callback, so owners can link specific node types. start resets per-run state, and each
 * subclass overrides either the scalar or the vector apply; calling one it does not override
 * throws.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;

@JsonSerializable(dynamic=true)
public abstract class Animation {

    public void prepare(BiConsumer<Animation, Class<? extends Animation>> configure) {
        if (configure != null) configure.accept(this, getClass());
    }

    public void start() { }

    public float apply(float immutableValue, float runtimeValue, float delta)
    { throw new GdxRuntimeException("not implemented"); }

    public Vector2 apply(Vector2 out, float delta)
    { throw new GdxRuntimeException("not implemented"); }

    public void renderUIView(OrthographicCamera sceneCamera, ShapeRenderer shapes) {
    }
}
