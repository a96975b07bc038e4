/*
 * Tracks damage booked against an entity's health and armor without changing the entity. Callers
 * can then read effective values after pending hits, and learn whether the latest health hit was
 * lethal. bookAttribute accumulates damage. getEffectiveAttribute subtracts it from the entity's
 * current values, clamped at 0. adjustAttribute clears one attribute's booking.
 */
package com.alrovel.pulp.gameplay.objects;

import com.alrovel.pulp.gameplay.objects.Entity.EntityAttribute;

public class EntityAttributeDeposit {

    private final Entity entity;
    private int damageToHealth;
    private int damageToArmor;
    private boolean hasBeenKillingBlow;

    EntityAttributeDeposit(Entity entity)
    {
        this.entity = entity;
        reset();
    }

    public void bookAttribute(EntityAttribute attribute, int amount)
    {
        // Only negative amounts count as damage: -7 books 7, while any positive amount books 0.
        amount = Math.max(0, -amount);
        switch(attribute)
        {
            case CurrentHealth:
                int hpBefore = (entity.getAttribute(EntityAttribute.CurrentHealth) - damageToHealth);
                int hpAfter = (hpBefore - amount);
                // Example: health 10 with 6 already booked gives hpBefore 4. Booking 5 more gives
                // hpAfter -1, so the flag is true. A further booking then starts from hpBefore -1
                // and sets it false, so the flag reflects only the latest hit.
                hasBeenKillingBlow = hpBefore > 0 && hpAfter <= 0;
                damageToHealth += amount;
                break;
            case CurrentArmor:
                damageToArmor += amount;
                break;
            default:
                break;
        }
    }

    public void adjustAttribute(EntityAttribute attribute)
    {
        switch(attribute)
        {
            case CurrentHealth:
                damageToHealth = 0;
                hasBeenKillingBlow = false;
                break;
            case CurrentArmor:
                damageToArmor = 0;
                break;
            default:
                break;
        }
    }

    public int getEffectiveAttribute(EntityAttribute attribute)
    {
        int amount = 0;
        switch(attribute)
        {
            case CurrentHealth:
                amount = entity.getAttribute(EntityAttribute.CurrentHealth) - damageToHealth;
                break;
            case CurrentArmor:
                // Reads the armor item from the entity's armor slot; with no armor equipped,
                // effective armor stays 0.
                Armor armor = entity.armor.getItem(Armor.class);
                if(armor != null)
                {
                    amount = (armor.currentArmorAmount - damageToArmor);
                }
                break;
            default:
                break;
        }
        return Math.max(0, amount);
    }

    private void reset()
    {
        damageToHealth = 0;
        damageToArmor = 0;
        hasBeenKillingBlow = false;
    }

    public boolean killedByLastAttack ()
    {
        return hasBeenKillingBlow;
    }
}
