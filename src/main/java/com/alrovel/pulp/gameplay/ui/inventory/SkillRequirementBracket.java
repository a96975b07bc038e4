/*
 * Builds a small badge showing the skill an item requires: a slot background, the skill icon and a
 * localized caption inside a 33 by 43 group. The constructor's usable flag picks both the
 * background drawable and the caption colour, so an unusable item gets a red border and red text
 * together. The icon comes from ItemSkillActor's shared name table, keyed by the kind of item.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.character.ItemSkillActor;
import com.alrovel.pulp.graphics.Graphics;

public class SkillRequirementBracket extends NoTransformGroup {

    private Image background;
    private Image skillIcon;
    private Label skillLabel;

    public SkillRequirementBracket(Item item, boolean usable) {
        setSize(33,43);

        background = new Image(
            (usable ? Graphics.assets.uiSkin.getDrawable("item_skill_slot") : Graphics.assets.uiSkin.getDrawable("red_item_slot_border"))
        );

        // The background sits 10 px up, leaving the bottom strip of the 43 px height for the
        // caption, which stays at the group's origin.
        background.setPosition(0, 10);
        addActor(background);

        skillIcon = new Image(getSkillIconDrawable(item));
        // Offset 3 px from the background's corner, so the icon sits inset inside the slot.
        skillIcon.setPosition(3, 13);
        addActor(skillIcon);

        skillLabel = new GameUIStyles.GameUILabel("Tooltip_Item_SkillRequirement", Graphics.assets.uiSkin.get("pathwaySmall", Label.LabelStyle.class), true);
        skillLabel.setColor(usable ? Graphics.assets.uiSkin.getColor("itemDescription") : Graphics.assets.uiSkin.getColor("itemNegativeRed"));
        skillLabel.setWidth(33);
        skillLabel.setAlignment(Align.center);
        addActor(skillLabel);
    }


    private Drawable getSkillIconDrawable(Item item) {
        // Weapons and close-combat items are cast to Weapon and keyed by weaponType, armor is
        // keyed by armorType, and every other item by its itemType. The base name found is given a
        // "_noshadow" suffix before the skin lookup.
        if(item.itemType == Item.ItemType.Weapon || item.itemType == Item.ItemType.CloseCombat) {
            return Graphics.assets.uiSkin.getDrawable(ItemSkillActor.drawablesByType.get(((Weapon)item).weaponType) + "_noshadow");
        } else if(item.itemType == Item.ItemType.Armor) {
            return Graphics.assets.uiSkin.getDrawable(ItemSkillActor.drawablesByType.get(((Armor)item).armorType) + "_noshadow");
        } else {
            return Graphics.assets.uiSkin.getDrawable(ItemSkillActor.drawablesByType.get(item.itemType) + "_noshadow");
        }
    }
}
