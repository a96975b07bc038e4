/*
 * Names three categories for grouping unit animations, with no behaviour attached.
 */
package com.alrovel.pulp.gameplay.animation;

public enum UnitAnimationCategory {
    Idle,
    WeaponIdle,
    Default
}
