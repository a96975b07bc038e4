/*
 * Selects which field ResourceSerializeData reads or changes, caps included.
 */
package com.alrovel.pulp.gameplay.objects.inventory;

public enum ResourceType {
    Fuel,
    Cash,
    Ammo,
    MaxFuel,
    MaxAmmo,
    Supplies
}
