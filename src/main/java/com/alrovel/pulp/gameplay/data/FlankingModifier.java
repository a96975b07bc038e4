/*
 * Flanking directions that each carry a mutable, globally shared multiplier; setToBalancing copies
 * the multipliers from loaded balancing data into the matching constants.
 */
package com.alrovel.pulp.gameplay.data;

public enum FlankingModifier {
    Front,
    Side,
    Back;

    public float amount;

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public static void setToBalancing(FlankingModifierData balancing) {
        for(int i = 0; i < balancing.flankingModifiers.size; ++i) {
            FlankingModifierData.FlankingModifierBalancing modData = balancing.flankingModifiers.get(i);
            modData.modifier.setAmount(modData.multiplier);
        }
    }
}
