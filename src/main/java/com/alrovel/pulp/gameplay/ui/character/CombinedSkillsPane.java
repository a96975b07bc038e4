/*
 * Lays out one ItemSkillActor for each weapon type, armor type and equippable item type whose
 * adjustment for the entity is above zero, in that order, left to right from the top-left. One
 * running count spans all three loops, so the row break comes after the fourth skill overall.
 * Since the count only matches 4 once, the fifth and all later skills share the second row.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class CombinedSkillsPane extends Table {
    /**
     * Leaves the table empty until setEntity is called.
     */
    public CombinedSkillsPane() {

    }

    public CombinedSkillsPane(Entity entity) {
        setEntity(entity);
    }

    public void setEntity(Entity entity) {
        // Removes the previous skill actors so repeated calls replace the list instead of
        // appending to it.
        clearChildren();

        top().left();

        int rowCount = 0;

        for(Weapon.WeaponType weaponType : Weapon.WeaponType.values()) {
            if(entity.adjustments.getWeaponSkillAdjustment(weaponType) > 0) {
                ItemSkillActor skillActor = new ItemSkillActor(entity, weaponType);
                add(skillActor).padRight(5F);
                rowCount++;
                if(rowCount == 4) {
                    row().padTop(5F);
                }
            }
        }

        for(Armor.ArmorType armorType : Armor.ArmorType.values()) {
            if(entity.adjustments.getArmorSkillAdjustment(armorType) > 0) {
                ItemSkillActor skillActor = new ItemSkillActor(entity, armorType);
                add(skillActor).padRight(5F);
                rowCount++;
                if(rowCount == 4) {
                    row().padTop(5F);
                }
            }
        }

        // Only the types listed in EntityAdjustments.equippableItemTypes are checked here, not
        // every item type.
        for(Item.ItemType itemType : EntityAdjustments.equippableItemTypes) {
            if(entity.adjustments.getItemSkillAdjustment(itemType) > 0) {
                ItemSkillActor skillActor = new ItemSkillActor(entity, itemType);
                add(skillActor).padRight(5F);
                rowCount++;
                if(rowCount == 4) {
                    row().padTop(5F);
                }
            }
        }
    }
}
