/*
 * Defines a grenade item: damage range, blast radius, throw distance, shredding, damage type and
 * effect ids. setParentItem builds a variant on a parent grenade by adding the parent's numeric
 * stats to its own and copying the parent's type, effect and damage type. When an entity is given,
 * getItemAttribute defers to that entity; otherwise it returns the stored field. clone copies
 * every field into a new instance.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.util.csv.CSVSerialize;
import com.alrovel.pulp.gameplay.objects.damage.DamageTypes;

@JsonSerializable
public class Grenade extends Item implements ItemAttributes<Grenade.GrenadeAttribute> {
    public enum GrenadeAttribute {
        MinDamage,
        MaxDamage,
        DamageRadius,
        ThrowDistance,
        Shredding,
    }

    public enum GrenadeType {
        Standard,
        Infected,
        Spores,
        Revive
    }

    @JsonSerialize(name = "throw-distance")
    @CSVSerialize(name = "throw-distance", sortIndex = 5)
    int throwDistance;

    @JsonSerialize(name = "damage-radius")
    @CSVSerialize(name = "damage-radius", sortIndex = 6)
    int damageRadius;

    @JsonSerialize
    @CSVSerialize(sortIndex = 7)
    int minDamage;

    @JsonSerialize
    @CSVSerialize(sortIndex = 8)
    int maxDamage;

    @JsonSerialize
    int shredding;

    @JsonSerialize
    @CSVSerialize(sortIndex = 9)
    public DamageTypes damageType = DamageTypes.Splinter;

    @JsonSerialize
    @CSVSerialize(sortIndex = 10)
    public String effectId;

    @JsonSerialize (name = "grenade-type")
    @CSVSerialize (name = "grenade-type", sortIndex = 11)
    public GrenadeType grenadeType = GrenadeType.Standard;

    @JsonSerialize
    public int growAmount;

    @JsonSerialize
    public int duration;

    @JsonSerialize
    public String areaEffectId;

    @JsonSerialize
    public String muzzleEffectId;

    /**
     * Fixes itemType for every grenade, including those made by clone.
     */
    public Grenade () {
        itemType = ItemType.Grenade;
    }

    @Override
    public void setParentItem(Item parent) {
        super.setParentItem(parent);

        if (parent instanceof Grenade) {
            Grenade p = (Grenade) parent;

            // Type, effect and damage type are replaced by the parent's. growAmount, duration,
            // areaEffectId and muzzleEffectId keep the child's own values.
            this.grenadeType = p.grenadeType;
            this.effectId = p.effectId;
            this.damageType = p.damageType;
            // The stats stack: parent minDamage 10 plus child 2 gives 12. A second call with the
            // same parent adds 10 again, giving 22, so call it once per instance.
            this.minDamage = p.minDamage + this.minDamage;
            this.maxDamage = p.maxDamage + this.maxDamage;
            this.damageRadius = p.damageRadius + this.damageRadius;
            this.throwDistance = p.throwDistance + this.throwDistance;
            this.shredding = p.shredding + this.shredding;
        }
    }

    public int getItemAttribute(GrenadeAttribute attribute) {
        switch (attribute) {
            case MinDamage:
                return minDamage;

            case MaxDamage:
                return maxDamage;

            case DamageRadius:
                return damageRadius;

            case ThrowDistance:
                return throwDistance;

            case Shredding:
                return shredding;
        }

        // The compiler requires this return, because a switch over an enum with no default does
        // not count as exhaustive.
        return 0;
    }

    @Override
    public int getItemAttribute(Entity character, GrenadeAttribute attribute) {
        // With no character it returns the raw stored value. Otherwise Entity.getGrenadeAttribute
        // computes the value from this grenade.
        return character != null ? character.getGrenadeAttribute(attribute, this) : getItemAttribute(attribute);
    }

    @Override
    public GrenadeAttribute[] getItemAttributeValues() {
        return GrenadeAttribute.values();
    }

    @Override
    public Grenade clone()
    {
        // Fields are copied one by one. Buff entries are appended with addAll, so the clone holds
        // the same buff objects, not copies of them.
        Grenade grenade = new Grenade();

        grenade.minDamage = this.minDamage;
        grenade.maxDamage = this.maxDamage;
        grenade.damageRadius = this.damageRadius;
        grenade.throwDistance = this.throwDistance;
        grenade.shredding = this.shredding;
        grenade.effectId = this.effectId;
        grenade.damageType = this.damageType;

        grenade.itemDescription = this.itemDescription;
        grenade.itemName = this.itemName;
        grenade.itemNameShort = this.itemNameShort;
        grenade.stackable = this.stackable;
        grenade.stackCapacity = this.stackCapacity;
        grenade.itemId = this.itemId;
        grenade.soundSetId = this.soundSetId;
        grenade.itemIcon = this.itemIcon;
        grenade.sellPrice = this.sellPrice;
        grenade.buyPrice = this.buyPrice;
        grenade.fame = this.fame;
        grenade.rarity = this.rarity;
        grenade.grenadeType = this.grenadeType;
        grenade.duration = this.duration;
        grenade.growAmount = this.growAmount;
        grenade.areaEffectId = this.areaEffectId;
        grenade.muzzleEffectId = this.muzzleEffectId;
        grenade.itemBuffs.addAll(this.itemBuffs);
        grenade.parentId = this.parentId;
        grenade.level = this.level;
        grenade.isValuable = this.isValuable;

        grenade.inheritBuffs = this.inheritBuffs;
        grenade.buffs.addAll(buffs);

        return grenade;
    }
}
