/*
 * Contract for a perk effect: apply changes an entity, cancel undoes it, and the remaining methods
 * supply a localization key, attribute name and amount describing it, with target name null unless
 * overridden.
 */
package com.alrovel.pulp.gameplay.logic.perks;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.alrovel.pulp.gameplay.objects.Entity;

@JsonSerializable(dynamic = true)
public interface PerkEffect {

    void apply(Entity target);

    void cancel(Entity target);

    String getLocaId();

    default String getTargetName() {
        return null;
    }

    String getAttributeName();

    int getAttributeAmount();
}
