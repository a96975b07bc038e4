/*
 * Default tooltip localization for perk effects; implementers override what they supply, null or 0
 * means unset, and tooltips show unless overridden.
 */
package com.alrovel.pulp.gameplay.logic.perks;

public interface PerkEffectLoca {
    public default String getLocaId() {
        return null;
    }

    public default String getTargetName() {
        return null;
    }

    public default String getAttributeName() {
        return null;
    }

    public default int getAttributeAmount() {
        return 0;
    }

    public default boolean showInTooltip() {
        return true;
    }
}
