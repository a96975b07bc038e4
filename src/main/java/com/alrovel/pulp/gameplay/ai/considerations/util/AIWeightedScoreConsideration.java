/*
 * Base for score considerations. Subclasses write score in think, and getScore returns it scaled
 * by a serialized weight that defaults to 1.
 */
package com.alrovel.pulp.gameplay.ai.considerations.util;

import com.badlogic.gdx.json.annotations.JsonSerialize;

public abstract class AIWeightedScoreConsideration<T> implements AIScoreConsideration<T> {
    @JsonSerialize protected float weight;
    protected float score;


    public AIWeightedScoreConsideration() {
        weight = 1.0f;
    }

    @Override
    public float getScore() {
        // No clamping is done: a score of 0.5 with weight 2 gives 1.0.
        return score * weight;
    }

    public float getRawScore() {
        return score;
    }
    public float getWeight() { return weight; }

    /**
     * The score is copied too, so a clone carries the last computed value.
     */
    public void cloneSet(AIWeightedScoreConsideration other) {
        this.score = other.score;
        this.weight = other.weight;
    }
}
