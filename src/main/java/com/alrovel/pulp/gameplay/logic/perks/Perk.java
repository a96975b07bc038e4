/*
 * Holds one perk's catalog data and its list of effects. The catalog fields are written to CSV,
 * and they, the effect list and the prerequisite id are written to JSON. apply and cancel walk the
 * effect list in insertion order and call the same method on each effect for one entity. For every
 * effect class shown, cancel passes the negated amount, so cancel after apply nets out the
 * adjustments. The two lookup methods scan the same list and stop at the first match.
 */
package com.alrovel.pulp.gameplay.logic.perks;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.util.csv.CSVSerialize;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustArmorSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustItemSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustWeaponSkillEffect;
import com.alrovel.pulp.gameplay.objects.Entity;

@JsonSerializable
public class Perk {

    public enum PerkType {
        Knowledge, Event, Vendetta, Specialisation, Experience, Exploration
    }

    public enum PerkTypeColor {
        Weapon, Item, Armor, Event, Exploration, Vendetta, Experience
    }

    /**
     * Marked as the CSV id field and written to JSON under the key perk-id instead of the field
     * name.
     */
    @CSVSerialize(isIdField = true, sortIndex = 0)
    @JsonSerialize(name = "perk-id")
    public String perkId;

    @CSVSerialize(sortIndex = 1)
    @JsonSerialize
    public String name;

    @CSVSerialize(sortIndex = 2)
    @JsonSerialize
    public String description;

    @CSVSerialize
    @JsonSerialize
    public boolean visible = false;

    @CSVSerialize
    @JsonSerialize
    public String iconId;

    @CSVSerialize
    @JsonSerialize
    public String iconCaption;

    @CSVSerialize
    @JsonSerialize(name = "perk-type")
    public PerkType perkType = PerkType.Experience;

    @CSVSerialize
    @JsonSerialize(name = "perk-type-color")
    public PerkTypeColor perkTypeColor = PerkTypeColor.Weapon;

    /**
     * Private, but getEffects hands out this live array, so anything added through it or
     * addBuffEffect is what apply and cancel later iterate.
     */
    @JsonSerialize(array = @JsonArray(PerkEffect.class))
    private Array<PerkEffect> effects = new Array<PerkEffect>();

    @JsonSerialize
    public String prerequisitePerk;

    //transient variables
    public boolean isEventPerk = false;

    public Perk() {
    }

    public Perk(String name) {
        this.name = name;
    }

    public void addBuffEffect(PerkEffect skillEffect) {
        this.effects.add(skillEffect);
    }

    /**
     * Nothing guards against repeats: calling apply twice adds every effect's amount twice, and an
     * empty effect list makes apply and cancel do nothing.
     */
    public void apply(Entity entity) {
        for (PerkEffect effect : effects) {
            effect.apply(entity);
        }
    }

    public void cancel(Entity entity) {
        for (PerkEffect effect : effects) {
            effect.cancel(entity);
        }
    }

    public String getName() {
        return name;
    }

    public Array<PerkEffect> getEffects() {
        return effects;
    }

    /**
     * Returns true at the first weapon-, item- or armor-skill effect whose attribute already has
     * an adjustment of 1 or more on the entity; other effect classes are skipped, and an empty
     * list gives false. The effect's own amount is not consulted: an item-skill effect with amount
     * 5 still returns true when the entity's adjustment for that item type is 1.
     */
    public boolean doesEntityPossesSkillEffects(Entity entity) {
        for (PerkEffect effect : effects) {
            if (effect instanceof AdjustWeaponSkillEffect) {
                AdjustWeaponSkillEffect weaponSkillEffect = (AdjustWeaponSkillEffect) effect;
                if (entity.adjustments.getWeaponSkillAdjustment(weaponSkillEffect.attribute) >= 1) {
                    return true;
                }
            } else if (effect instanceof AdjustItemSkillEffect) {
                AdjustItemSkillEffect itemSkillEffect = (AdjustItemSkillEffect) effect;
                if (entity.adjustments.getItemSkillAdjustment(itemSkillEffect.attribute) >= 1) {
                    return true;
                }
            } else if (effect instanceof AdjustArmorSkillEffect) {
                AdjustArmorSkillEffect armorSkillEffect = (AdjustArmorSkillEffect) effect;
                if (entity.adjustments.getArmorSkillAdjustment(armorSkillEffect.attribute) >= 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on the exact runtime class via equals, so an instance of a subclass of
     * perkEffectType is not returned; gives the first match or null, and the cast to T is
     * unchecked.
     */
    public <T> T getPerkEffectOfType(Class<T> perkEffectType) {
        for (PerkEffect effect : effects) {
            if (effect.getClass().equals(perkEffectType)) {
                return (T) effect;
            }
        }
        return null;
    }
}
