/*
 * Checks that an attribute added to an effect sprite instance's container after prepare() gets its
 * onAdded callback one time.
 */
package com.alrovel.pulp.graphics.voxel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;

import org.junit.jupiter.api.Test;

/**
 * The level build prepares each effect sprite instance; an attribute added afterwards (as the editor
 * does) must take effect once.
 */
class EffectSpriteInstanceTest {

    /**
     * Counts onAdded calls; getCopy returns a fresh counter at zero, so a copy never shares the
     * count.
     */
    static class CountingAttribute extends GameObjectAttribute<EffectSpriteInstance> {
        int added;

        CountingAttribute() { super("counting"); }

        @Override public void onAdded(EffectSpriteInstance instance) { added++; }

        @Override public GameObjectAttribute getCopy() { return new CountingAttribute(); }
    }

    @Test
    void attributeAddedAfterPrepareIsAddedOnce() {
        // Built with no sprite, blend mode or time of day, a zero position and 2x2 dimensions:
        // enough for prepare() and the container.
        EffectSpriteInstance instance = new EffectSpriteInstance(null, new IntVector2(), new IntVector2(2, 2), null, null);
        instance.prepare();
        CountingAttribute attribute = new CountingAttribute();
        instance.getContainer().addAttribute(attribute);
        // A count of exactly one rules out both a skipped callback and a repeated one.
        assertEquals(1, attribute.added);
    }
}
