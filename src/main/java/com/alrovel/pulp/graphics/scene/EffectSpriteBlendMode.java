/*
 * Blend modes for effect sprite layers, each tied to a shader variation index.
 */
package com.alrovel.pulp.graphics.scene;

import com.badlogic.gdx.function.IntConsumer;

public enum EffectSpriteBlendMode {
    Additive(0),
    Multiply(1),
    Normal(1);

    /**
     * Multiply and Normal share variation 1, so there are fewer distinct variations than modes.
     */
    public final int shaderVariant;

    EffectSpriteBlendMode(int shaderVariant) {
        this.shaderVariant = shaderVariant;
    }

    /**
     * values() is cached so lookups don't copy the array each time. byOrdinal throws for an
     * ordinal outside 0 to 2.
     */
    private static final EffectSpriteBlendMode[] values = values();

    public static EffectSpriteBlendMode byOrdinal(int ordinal) {
        return values[ordinal];
    }

    public static void forEachOrdinal(IntConsumer consumer) {
        for(EffectSpriteBlendMode value : values) {
            consumer.accept(value.ordinal());
        }
    }
}
