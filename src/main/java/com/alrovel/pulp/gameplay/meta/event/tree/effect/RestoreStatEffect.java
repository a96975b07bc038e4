/*
 * Resets one of an entity's current values to its maximum during an event. The serialized
 * attribute picks which pair is used. Any other attribute is logged and left unchanged, and
 * canApply always returns true.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.i18n.I18NGroup;

public class RestoreStatEffect implements EventAttributeChange {

    @JsonSerialize
    public Entity.EntityAttribute attribute;

    @Override
    public void apply(Entity target) {
        // Current values are reset to their maximum counterparts: CurrentHealth from Health,
        // CurrentArmor from Armor, and for Bravery, CurrentBravery from Bravery.
        if(attribute == Entity.EntityAttribute.CurrentHealth) {
            target.setAttribute(attribute, target.getAttribute(Entity.EntityAttribute.Health));
        }
        else if(attribute == Entity.EntityAttribute.CurrentArmor) {
            target.setAttribute(attribute, target.getAttribute(Entity.EntityAttribute.Armor));
        }
        else if(attribute == Entity.EntityAttribute.Bravery) {
            target.setAttribute(Entity.EntityAttribute.CurrentBravery, target.getAttribute(Entity.EntityAttribute.Bravery));
        }
        else {
            PulpHero.log.info("Attribute {} can't be restored, Not supported.", attribute);
        }
    }

    @Override
    public String getDescription() {
        // Example: CurrentHealth builds the key "CharacterStats_CurrentHealth", which is followed
        // by a space and the localized restored text.
        String attributeName = I18NGroup.GameUI.localize("CharacterStats_" + attribute);
        String action = I18NGroup.GameUI.localize("EventEffect_AttributeRestored");
        return attributeName + " " + action;
    }

    @Override
    public boolean canApply() {
        return true;
    }

    @Override
    public EventEffect.EventEffectType getEffectType() { return EventEffect.EventEffectType.Entity; }
}
