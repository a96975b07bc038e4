/*
 * Base for multiplier considerations. Subclasses set the raw multiplier, and a serialized weight
 * blends that value toward 1.
 */
package com.alrovel.pulp.gameplay.ai.considerations.util;

import com.badlogic.gdx.json.annotations.JsonSerialize;

public abstract class AIWeightedMultiplierConsideration<T> implements AIMultiplierConsideration<T> {
    @JsonSerialize protected float weight;

    protected float multiplier;

    public AIWeightedMultiplierConsideration() {
        weight = 1.0f;
        multiplier = 1.0f;
    }

    @Override
    public float getMultiplier() {
        // A weight of 0 always gives 1, and a weight of 1 gives the raw value. For example, raw
        // 0.4 with weight 0.5 gives 1 - 0.6 × 0.5 = 0.7.
        return 1.0f - (1.0f - getRawMultiplier()) * weight;
    }

    public float getRawMultiplier() {
        return multiplier;
    }

    public float getWeight() { return weight; }

    /**
     * Copies both the weight and the last multiplier.
     */
    public void cloneSet(AIWeightedMultiplierConsideration other) {
        this.weight = other.weight;
        this.multiplier = other.multiplier;
    }
}
