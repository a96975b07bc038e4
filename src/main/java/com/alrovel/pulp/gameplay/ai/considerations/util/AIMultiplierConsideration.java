/*
 * Consideration exposing a multiplier, listed by AIOptionBreakdown among multiplier
 * considerations.
 */
package com.alrovel.pulp.gameplay.ai.considerations.util;

import com.alrovel.pulp.gameplay.ai.AIConsideration;

public interface AIMultiplierConsideration<T> extends AIConsideration<T> {
    float getMultiplier();
}
