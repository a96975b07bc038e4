package com.alrovel.pulp.gameplay;

/**
 * The three states a command queue switches between while it plays its timeline.
 */
public enum ExecutionMode {
    Normal,
    Interrupted,
    Paused;
}
