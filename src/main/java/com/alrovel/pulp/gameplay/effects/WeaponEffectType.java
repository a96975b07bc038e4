/*
 * Names the five parts a WeaponEffectData can define, one per nested class: Muzzle, Shell,
 * Projectile, Hit and Miss.
 */
package com.alrovel.pulp.gameplay.effects;

public enum WeaponEffectType {
    Muzzle,
    Shell,
    Projectile,
    Hit,
    Miss,
}
