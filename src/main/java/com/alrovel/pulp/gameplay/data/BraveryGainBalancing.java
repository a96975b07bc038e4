/*
 * Fixed bravery amounts per gameplay action, looked up by name without regard to case, with
 * Unknown (0) as the fallback.
 */
package com.alrovel.pulp.gameplay.data;

public enum BraveryGainBalancing {
    Hit(1),
    HitCritical(2),
    Evade(1),
    UseMedKit(1),
    UseRepairKit(1),

    Unknown(0);

    private final int amount;

    /**
     * Cached copy of values(), so byName does not allocate an array on every call.
     */
    private final static BraveryGainBalancing[] values = BraveryGainBalancing.values();

    BraveryGainBalancing(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public static BraveryGainBalancing byName(String name) {
        for (BraveryGainBalancing value : values) {
            if (name.equalsIgnoreCase(value.name()))
                return value;
        }

        return Unknown;
    }
}
