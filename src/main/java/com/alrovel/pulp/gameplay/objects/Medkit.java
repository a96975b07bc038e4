/*
 * A healing item with a health amount and a range that defaults to 1, which it reports either raw
 * or as adjusted by an owning entity.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.util.csv.CSVSerialize;

@JsonSerializable
public class Medkit extends Item implements ItemAttributes<Medkit.MedkitAttribute>
{
    @JsonSerialize(name = "health-amount")
    @CSVSerialize(name = "health-amount", sortIndex = 5)
    int healthAmount;

    @JsonSerialize
    @CSVSerialize(sortIndex = 6)
    int range = 1;

    public enum MedkitAttribute
    {
        HealthAmount, Range
    }

    /**
     * Every new Medkit, including the copies made by clone, starts typed Medkit.
     */
    public Medkit()
    {
        itemType = ItemType.Medkit;
    }

    public int getItemAttribute(MedkitAttribute attr)
    {
        switch (attr)
        {
            case HealthAmount: return healthAmount;
            case Range: return range;

            default: return 0;
        }
    }

    /**
     * After the base merge, the amounts add up only when the parent is also a Medkit, so a child
     * with range 1 under a parent with range 2 gets 3.
     */
    @Override
    public void setParentItem(Item parent)
    {
        super.setParentItem(parent);

        if(parent instanceof Medkit)
        {
            Medkit m = (Medkit) parent;
            healthAmount += m.healthAmount;
            range += m.range;
        }
    }

    /**
     * With an owner, the entity works out the value from this medkit; without one, the stored
     * field is returned.
     */
    public int getItemAttribute(Entity entity, MedkitAttribute attribute)
    {
        return entity != null ? entity.getMedkitAttribute(attribute, this) : getItemAttribute(attribute);
    }

    public MedkitAttribute[] getItemAttributeValues()
    {
        return MedkitAttribute.values();
    }

    /**
     * Builds the copy field by field, and any field not listed keeps the default of a new Medkit.
     */
    public Medkit clone() {
        Medkit m = new Medkit();
        m.itemId = itemId;
        m.itemDescription = itemDescription;
        m.itemName = itemName;
        m.itemNameShort = itemNameShort;
        m.stackCapacity = stackCapacity;
        m.stackable = stackable;
        m.healthAmount = healthAmount;
        m.range = range;
        m.soundSetId = soundSetId;
        m.itemIcon = itemIcon;
        m.sellPrice = sellPrice;
        m.buyPrice = buyPrice;
        m.fame = fame;
        m.rarity = rarity;
        m.inheritBuffs = inheritBuffs;
        m.buffs.addAll(buffs);
        return m;
    }
}
