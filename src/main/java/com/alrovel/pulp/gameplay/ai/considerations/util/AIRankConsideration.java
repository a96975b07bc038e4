/*
 * Consideration exposing an integer rank, listed by AIOptionBreakdown among rank considerations.
 */
package com.alrovel.pulp.gameplay.ai.considerations.util;

import com.alrovel.pulp.gameplay.ai.AIConsideration;

public interface AIRankConsideration<T> extends AIConsideration<T> {
    int getRank();
}
