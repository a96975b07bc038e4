/*
 * Draws a small skill icon for one item type, with a modifier badge and a hover tooltip, all built
 * once in the constructor. The icon drawable name comes from a static map keyed by item, weapon or
 * armor type. The tooltip is filled by TooltipsHelper for the given entity and type, and the
 * AdjustmentType it returns decides the badge: positive, negative or mixed, or hidden when the
 * result is None.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTip;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTipManager;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;

/**
 * Small icon actor that shows an item related attribute changes
 * Icon also has a tooltip
 */
public class ItemSkillActor extends NoTransformGroup {

    /**
     * Keys mix Item.ItemType, Weapon.WeaponType and Armor.ArmorType values, hence the Object key
     * type; values are UI skin drawable names.
     */
    public static ObjectMap<Object, String> drawablesByType;

    static {
        drawablesByType = new ObjectMap<Object, String>();

        // Items/Misc
        drawablesByType.put(Item.ItemType.Grenade, "skill_icon_grenade");
        drawablesByType.put(Item.ItemType.Medkit, "skill_icon_medkit");
        drawablesByType.put(Item.ItemType.Repairkit, "skill_icon_repairkit");

        // Weapons
        drawablesByType.put(Weapon.WeaponType.AssaultRifle, "skill_icon_assault_rifle");
        drawablesByType.put(Weapon.WeaponType.Pistol, "skill_icon_pistol");
        drawablesByType.put(Weapon.WeaponType.SniperRifle, "skill_icon_sniper");
        drawablesByType.put(Weapon.WeaponType.Shotgun, "skill_icon_shotgun");
        drawablesByType.put(Weapon.WeaponType.CloseCombat, "skill_icon_knife");
        drawablesByType.put(Weapon.WeaponType.Disintegrator, "skill_icon_disintegrator");

        // Armor
        drawablesByType.put(Armor.ArmorType.Light, "skill_icon_light_armor_v1");
        drawablesByType.put(Armor.ArmorType.Medium, "skill_icon_medium_armor_v1");
        drawablesByType.put(Armor.ArmorType.Heavy, "skill_icon_heavy_armor_v1");

    }

    public static enum ItemSkillActorType {
        Misc, Weapon, Armor
    }

    private Image itemSkillIcon;
    private Image itemSkillModIcon;

    /**
     * The constructor sets Misc, so getItemSkillIcon looks the icon up by itemType.
     */
    private ItemSkillActorType type = ItemSkillActorType.Misc;
    private Weapon.WeaponType weaponType;
    private Armor.ArmorType armorType;

    private Entity entity;
    private Item.ItemTypeInterface itemType;

    /**
     * itemType picks both the icon and the tooltip contents; entity is passed only to the tooltip
     * helper.
     */
    public ItemSkillActor(Entity entity, Item.ItemTypeInterface itemType) {
        type = ItemSkillActorType.Misc;
        this.itemType = itemType;

        this.entity = entity;
        setupUI();
    }

    private void setupUI() {
        Drawable drawable = getItemSkillIcon();
        Drawable drawableModIcon = Graphics.assets.uiSkin.getDrawable("skill_icon_positive");
        itemSkillIcon = new Image(drawable);
        itemSkillModIcon = new Image(drawableModIcon);
        // The badge ignores touches and the group passes touches only to its children, so hovering
        // the main icon is what triggers the tooltip.
        itemSkillModIcon.setTouchable(Touchable.disabled);
        setTouchable(Touchable.childrenOnly);
        // Local coordinates in the group, measured from its bottom-left corner, so the badge sits
        // toward the icon's upper right.
        itemSkillModIcon.setPosition(22, 24);
        addActor(itemSkillIcon);
        addActor(itemSkillModIcon);

        // Set size to be image size
        setWidth(drawable.getMinWidth());
        setHeight(drawable.getMinHeight());

        // Tooltip
        Table tooltip = new Table();
        // The tooltip is built before the badge is chosen, because the helper's return value
        // selects the badge.
        TooltipsHelper.AdjustmentType adjustmentResult = getTooltipTable(tooltip);
        Drawable modIconDrawable = Graphics.assets.uiSkin.getDrawable("skill_icon_positive");
        // For example, Negative gives skill_icon_negative, Mixed gives skill_icon_mixed, and any
        // other result keeps skill_icon_positive.
        if (adjustmentResult == TooltipsHelper.AdjustmentType.Negative) {
            modIconDrawable = Graphics.assets.uiSkin.getDrawable("skill_icon_negative");
        } else if (adjustmentResult == TooltipsHelper.AdjustmentType.Mixed) {
            modIconDrawable = Graphics.assets.uiSkin.getDrawable("skill_icon_mixed");
        }
        itemSkillModIcon.setDrawable(modIconDrawable);

        itemSkillIcon.addListener(new AdvancedToolTip<Table>(tooltip, AdvancedToolTipManager.getInstance()));

        // Don't show the item skill modifier icon if there's no actual change
        if (adjustmentResult != TooltipsHelper.AdjustmentType.None) {
            itemSkillModIcon.setVisible(true);
        } else {
            itemSkillModIcon.setVisible(false);
        }
    }

    /**
     * Each of the three enum values has its own branch, so the null fallback is never reached with
     * the current enum.
     */
    private Drawable getItemSkillIcon() {
        if (type == ItemSkillActorType.Weapon) {
            return Graphics.assets.uiSkin.getDrawable(drawablesByType.get(weaponType));
        } else if (type == ItemSkillActorType.Armor) {
            return Graphics.assets.uiSkin.getDrawable(drawablesByType.get(armorType));
        }else if (type == ItemSkillActorType.Misc) {
            return Graphics.assets.uiSkin.getDrawable(drawablesByType.get(itemType));
        } else {
            return null;
        }
    }

    /**
     * Clears the table first so it holds only the helper's output, then returns the helper's
     * classification of the adjustment.
     */
    private TooltipsHelper.AdjustmentType getTooltipTable(Table toolTip) {
        toolTip.pad(4);
        toolTip.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
        toolTip.clearChildren();
        return TooltipsHelper.fillTableWithItemSkillTooltip(toolTip, entity, itemType);
    }

}
