/*
 * Holds fuel, cash, ammo and supplies plus the fuel and ammo caps, read and written by
 * ResourceType. adjustResource adds a delta and setResource assigns a value, and both clamp
 * through the same bounds. Fuel and ammo stay between zero and their current cap, and cash and
 * supplies never drop below zero. The caps stay within the start and maximum capacities from the
 * resource balancing. Only positive cash adjustments are also added to the money-collected stat of
 * the current save slot.
 */
package com.alrovel.pulp.gameplay.objects.inventory;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;

@JsonSerializable
public class ResourceSerializeData {

    @JsonSerialize public int fuel = 0;
    @JsonSerialize public int maxFuel = 20;

    @JsonSerialize public int cash = 0;

    @JsonSerialize public int ammo = 0;
    @JsonSerialize public int maxAmmo = 60;

    @JsonSerialize public int supplies = 0;

    public void adjustResource(ResourceType type, int amount) {
        switch (type) {
            case Fuel:
                // Clamped against the current cap: fuel 18 with cap 20, plus 5, gives 20.
                fuel = MathUtils.clamp(fuel + amount, 0, maxFuel);
                break;
            case Cash:
                // Cash has no upper bound; 10 minus 25 gives 0.
                cash = Math.max(0, cash + amount);
                // The stat records the full positive amount.
                if(amount > 0) {
                    PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.MoneyCollected, amount);
                }
                break;
            case Ammo:
                ammo = MathUtils.clamp(ammo + amount, 0, maxAmmo);
                break;
            // Lowering a cap leaves fuel or ammo already above it unchanged.
            case MaxFuel: maxFuel = MathUtils.clamp(maxFuel + amount, PulpHero.resourceBalancing.startFuelCapacity, PulpHero.resourceBalancing.maxFuelCapacity); break;
            case MaxAmmo: maxAmmo = MathUtils.clamp(maxAmmo + amount, PulpHero.resourceBalancing.startAmmoCapacity, PulpHero.resourceBalancing.maxAmmoCapacity); break;
            case Supplies: supplies = Math.max(0, supplies + amount); break;
            default: throw new IllegalStateException();
        }
    }

    public void setResource(ResourceType type, int amount) {
        switch (type) {
            case Fuel: fuel = MathUtils.clamp(amount, 0, maxFuel); break;
            // Setting cash directly never touches the money-collected stat.
            case Cash: cash = Math.max(0, amount); break;
            case Ammo: ammo = MathUtils.clamp(amount, 0, maxAmmo); break;
            case MaxFuel: maxFuel = MathUtils.clamp(amount, PulpHero.resourceBalancing.startFuelCapacity, PulpHero.resourceBalancing.maxFuelCapacity); break;
            case MaxAmmo: maxAmmo = MathUtils.clamp(amount, PulpHero.resourceBalancing.startAmmoCapacity, PulpHero.resourceBalancing.maxAmmoCapacity); break;
            case Supplies: supplies = Math.max(0, amount); break;
            default: throw new IllegalStateException();
        }
    }

    public int getResource(ResourceType type) {
        switch (type) {
            case Fuel: return fuel;
            case Cash: return cash;
            case Ammo: return ammo;
            case MaxFuel: return maxFuel;
            case MaxAmmo: return maxAmmo;
            case Supplies: return supplies;
            default: throw new IllegalStateException();
        }
    }

    /**
     * Copies every field, caps included, by direct assignment that skips the clamping.
     */
    public void copyTo(ResourceSerializeData other) {
        other.fuel = fuel;
        other.cash = cash;
        other.ammo = ammo;
        other.maxAmmo = maxAmmo;
        other.maxFuel = maxFuel;
        other.supplies = supplies;
    }
}
