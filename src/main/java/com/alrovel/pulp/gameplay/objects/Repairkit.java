/*
 * A repair item with a repair amount and range that follows the medkit pattern: a fixed Repairkit
 * type, additive inheritance from a Repairkit parent, and attribute reads that depend on the
 * owner.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.util.csv.CSVSerialize;

@JsonSerializable
public class Repairkit extends Item implements ItemAttributes<Repairkit.RepairkitAttribute>
{
    @JsonSerialize(name = "repair-amount")
    @CSVSerialize(name = "repair-amount", sortIndex = 5)
    int repairAmount;

    @JsonSerialize
    @CSVSerialize(sortIndex = 6)
    int range = 1;

    public Repairkit()
    {
        itemType = ItemType.Repairkit;
    }

    /**
     * Copies fields one by one into a new Repairkit. Any field not set here, such as level or
     * parentId, keeps its default, and the buff effects are shared with this kit.
     */
    @Override
    public Repairkit clone()
    {
        Repairkit rk = new Repairkit();

        rk.itemId = itemId;
        rk.itemDescription = itemDescription;
        rk.itemName = itemName;
        rk.itemNameShort = itemNameShort;
        rk.stackCapacity = stackCapacity;
        rk.stackable = stackable;
        rk.repairAmount = repairAmount;
        rk.range = range;
        rk.soundSetId = soundSetId;
        rk.itemIcon = itemIcon;
        rk.buyPrice = buyPrice;
        rk.sellPrice = sellPrice;
        rk.fame = fame;
        rk.rarity = rarity;
        rk.inheritBuffs = inheritBuffs;
        rk.buffs.addAll(buffs);
        return rk;
    }

    /**
     * Repair amount and range are added only for a Repairkit parent, so with range left at 1 on
     * both, the child's becomes 2.
     */
    public void setParentItem(Item parent)
    {
        super.setParentItem(parent);
        if(parent instanceof Repairkit)
        {
            Repairkit r = (Repairkit) parent;
            repairAmount += r.repairAmount;
            range += r.range;
        }
    }

    /**
     * Returns the raw stored values and ignores any owner, and a null attribute throws a
     * NullPointerException from the switch.
     */
    public int getItemAttribute(RepairkitAttribute attr)
    {
        switch (attr)
        {
            case RepairAmount: return repairAmount;
            case Range: return range;

            default: return 0;
        }
    }

    /**
     * Delegates to the owner when there is one, so the entity computes the result from this kit;
     * without an owner, the raw value is used.
     */
    public int getItemAttribute(Entity owner, RepairkitAttribute attribute)
    {
        return owner != null ? owner.getRepairkitAttribute(attribute, this) : getItemAttribute(attribute);
    }

    public RepairkitAttribute[] getItemAttributeValues()
    {
        return RepairkitAttribute.values();
    }

    public enum RepairkitAttribute
    {
        RepairAmount, Range
    }
}
