/*
 * Lists the animation names the game knows, each with an alias string as written in the animation
 * data and a category, which is Default unless one is given. The id is the hash of the alias,
 * computed the same way UnitAnimationMap keys its animations, so getId can look up an animation
 * directly. findByAlias maps data strings back to constants, and UnitAnimationTable.fillAliasNames
 * uses it to report unknown aliases.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.utils.GdxRuntimeException;

public enum UnitAnimationName {

    StandIdlePassive("StandIdlePassive"),
    StandIdle("StandIdle", UnitAnimationCategory.Idle),
    StandWalk("StandWalk"),
    Sitting("Sitting", UnitAnimationCategory.Idle),
    StandHit("StandHit"),
    StandThrow("StandThrow"),

    CoverIdle("CoverIdle", UnitAnimationCategory.Idle),
    CoverWalk("CoverWalk"),
    CoverHit("CoverHit"),
    Interact("Interact"),
    /**
     * The alias differs from the constant name here, so the data must use CoverJump1 to CoverJump3
     * for these three dive steps.
     */
    CoverDiveJump("CoverJump1"),
    CoverDiveSlide("CoverJump2"),
    CoverDiveLand("CoverJump3"),
    StartFly("StartFly"),
    Land("Land"),
    ReviveOne("ReviveOne"),
    ReviveTwo("ReviveTwo"),
    Angriff("Angriff"),

    CoverPeek("CoverPeek"),

    KO("KO"),
    KOIdle("KOIdle", UnitAnimationCategory.Idle),
    Die("Die"),
    Fade("Fade"),

    KnifeDraw("KnifeDraw"),
    KnifeIdle("KnifeIdle", UnitAnimationCategory.WeaponIdle),
    KnifeSlash("KnifeSlash"),
    KnifeHolster("KnifeHolster"),

    Punch("Punch"),

    RifleDraw("RifleDraw"),
    RifleIdle("RifleIdle", UnitAnimationCategory.WeaponIdle),
    RifleShoot("RifleShoot"),
    RifleHolster("RifleHolster"),

    PistolDraw("PistolDraw"),
    PistolIdle("PistolIdle", UnitAnimationCategory.WeaponIdle),
    PistolShoot("PistolShoot"),
    PistolHolster("PistolHolster");

    private final int id;
    private final String alias;
    private final UnitAnimationCategory category;

    /**
     * Cached once, because values() returns a new array on each call.
     */
    private static final UnitAnimationName[] values = values();

    UnitAnimationName(String alias) {
        this(alias, UnitAnimationCategory.Default);
    }

    UnitAnimationName(String alias, UnitAnimationCategory category) {
        this.category = category;
        this.id = CRC32.calculateString(alias).hashCode();
        this.alias = alias;
    }

    public int getId() {
        return id;
    }

    public UnitAnimationCategory getCategory() {
        return category;
    }

    /**
     * Does a linear scan by exact, case-sensitive alias, and throws instead of returning null when
     * nothing matches.
     */
    public static UnitAnimationName findByAlias(String alias) {
        for (UnitAnimationName value : values) {
            if (value.alias.equals(alias)) {
                return value;
            }
        }
        throw new GdxRuntimeException("Unknown animation alias: " + alias);
    }
}
