/*
 * Consideration exposing a float score, listed by AIOptionBreakdown among score considerations.
 */
package com.alrovel.pulp.gameplay.ai.considerations.util;

import com.alrovel.pulp.gameplay.ai.AIConsideration;

public interface AIScoreConsideration<T> extends AIConsideration<T> {
    float getScore();
}
