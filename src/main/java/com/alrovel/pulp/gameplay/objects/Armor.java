/*
 * Armor is an item with a base armor amount, a Light, Medium or Heavy class, and a current amount
 * used during play. The class enum builds localization keys from each constant's name and maps
 * every constant to the Armor item category. The current amount is reset from the base on cloning,
 * and the wearing entity recomputes it on equip and unequip.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.util.csv.CSVSerialize;

@JsonSerializable
public class Armor extends Item {

    public enum ArmorType implements Item.ItemTypeInterface {
        Light,
        Medium,
        Heavy;

        @Override
        public String getLocaId() {
            // For Heavy this gives ArmorType_Heavy. The skill keys use the same prefix-plus-name
            // pattern.
            return "ArmorType_" + name();
        }

        @Override
        public String getSkillLocaId() {
            return "ArmorSkillAdjustment_" + name();
        }
        @Override
        public String getSkillDescriptionLocaId(){
            return "ArmorSkillDescription_" + name();
        }

        @Override
        public Item.ItemType getItemCategory() {
            return ItemType.Armor;
        }
    }

    @JsonSerialize
    @CSVSerialize(sortIndex = 6)
    public int armorAmount;

    @JsonSerialize
    @CSVSerialize(sortIndex = 5)
    public ArmorType armorType = ArmorType.Medium;

    /**
     * Not serialized. It is set only by reset and by the equip hooks.
     */
    public int currentArmorAmount;

    public Armor() {
        super();
        itemType = ItemType.Armor;
    }

    public void reset() {
        currentArmorAmount = armorAmount;
    }

    @Override
    public void setParentItem(Item parentItem) {
        super.setParentItem(parentItem);

        // An Armor parent adds its base amount, so a base of 10 under a parent with 5 becomes 15.
        // currentArmorAmount stays unchanged until reset.
        if(parentItem instanceof Armor) {
            Armor armor = (Armor)parentItem;
            armorAmount += armor.armorAmount;
        }
    }

    @Override
    public Armor clone() {
        Armor armor = new Armor();
        armor.armorAmount = armorAmount;
        armor.itemId = itemId;
        armor.itemDescription = itemDescription;
        armor.itemName = itemName;
        armor.itemNameShort = itemNameShort;
        armor.soundSetId = soundSetId;
        armor.armorType = armorType;
        armor.itemIcon = itemIcon;
        armor.buyPrice = buyPrice;
        armor.sellPrice = sellPrice;
        armor.fame = fame;
        armor.rarity = rarity;
        armor.inheritBuffs = inheritBuffs;
        armor.buffs.addAll(buffs);
        armor.itemBuffs.addAll(itemBuffs);
        armor.level = level;

        // Runs after armorAmount is copied, so the clone starts with its current amount equal to
        // its base.
        armor.reset();

        return armor;
    }

    @Override
    public void onEquip(Entity entity) {
        super.onEquip(entity);
        if(entity != null) {

            // Equipping takes the entity's adjusted value and unequipping takes the normalized
            // one. A null entity leaves the current amount unchanged.
            currentArmorAmount = entity.getArmorAttribute(ArmorAttribute.CurrentArmorAmountAdjusted, this);
        }
    }

    @Override
    public void onUnequip(Entity entity) {
        super.onUnequip(entity);
        if(entity != null){
            currentArmorAmount = entity.getArmorAttribute(ArmorAttribute.CurrentArmorAmountNormalized, this);
        }
    }


    public enum ArmorAttribute {
        ArmorAmount,
        ArmorAmountUnmodified,
        CurrentArmorAmountAdjusted,
        CurrentArmorAmountNormalized
    }

}
