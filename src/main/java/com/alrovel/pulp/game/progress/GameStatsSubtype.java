/*
 * Kinds of game stat: Toggle and Counter describe how a stat is used, and CodexUnlock marks stats
 * matched to entity ids.
 */
package com.alrovel.pulp.game.progress;

public enum GameStatsSubtype {
    Toggle,
    Counter,
    CodexUnlock
}
