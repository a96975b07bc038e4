/*
 * Lists the two genders an entity definition can carry.
 */
package com.alrovel.pulp.gameplay.objects;

public enum EntityGender {
    Male,
    Female;
}
