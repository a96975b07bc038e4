package com.alrovel.pulp.gameplay.ui.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedDrawable.AnimationMode;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedImage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsSubtype;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.game.progress.achievements.AchievementAction;
import com.alrovel.pulp.game.progress.achievements.AchievementCondition;
import com.alrovel.pulp.game.progress.achievements.actions.ItemDropAction;
import com.alrovel.pulp.game.progress.achievements.actions.UnlockAdventureAction;
import com.alrovel.pulp.game.progress.achievements.actions.UnlockCharacterAction;
import com.alrovel.pulp.game.progress.achievements.actions.XPAction;
import com.alrovel.pulp.game.progress.tutorial.TutorialType;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.logic.perks.Perk.PerkTypeColor;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Armor.ArmorAttribute;
import com.alrovel.pulp.gameplay.objects.Armor.ArmorType;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Entity.ActionType;
import com.alrovel.pulp.gameplay.objects.Entity.EntityAttribute;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments.ArmorAdjustmentType;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments.GrenadeAdjustmentType;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments.HealthKitAdjustmentType;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments.RepairKitAdjustmentType;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments.WeaponAdjustmentType;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.objects.Grenade.GrenadeAttribute;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Item.ItemType;
import com.alrovel.pulp.gameplay.objects.Item.ItemTypeInterface;
import com.alrovel.pulp.gameplay.objects.Item.Rarity;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.gameplay.objects.Medkit.MedkitAttribute;
import com.alrovel.pulp.gameplay.objects.Repairkit;
import com.alrovel.pulp.gameplay.objects.Repairkit.RepairkitAttribute;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.Weapon.WeaponAttribute;
import com.alrovel.pulp.gameplay.objects.Weapon.WeaponType;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot.ItemSlotOwnership;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot.ItemSlotType;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton.EventChoiceIcon;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.PerkUITextProcessor;
import com.alrovel.pulp.gameplay.ui.achievements.AchievementProgressBar;
import com.alrovel.pulp.gameplay.ui.achievements.AchievementsGrid;
import com.alrovel.pulp.gameplay.ui.inventory.InventorySlotActor;
import com.alrovel.pulp.gameplay.ui.inventory.SkillRequirementBracket;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

/**
 * Every member is static, and the only mutable state is the stripe flag and the skin resources
 * cached by init(). Each fill method adds cells to the Table it is given without clearing it
 * first, except fillTableWithAchievementsTooltip, so callers that reuse a table must clear it
 * themselves.
 */
public class TooltipsHelper {
	
	/**
	 * Shared by every tooltip built here: pingPongDrawable flips it on each call, and the fill
	 * methods set it to false before a block of striped rows, so the first row of each block gets
	 * the info_bar background, the second gets none, and so on.
	 */
	private static boolean pingPong = false;
	
	/**
	 * Maps a perk's type color to a skin color name; the name is resolved with getColor only when
	 * fillTableWithSkillTreeTooltip runs, so every name listed here must exist in the UI skin at
	 * that point.
	 */
	public static ObjectMap<PerkTypeColor, String> skillTypeColorMap = new ObjectMap<Perk.PerkTypeColor, String>();
	static {
		skillTypeColorMap.put(PerkTypeColor.Weapon, "perkWeaponColor");
		skillTypeColorMap.put(PerkTypeColor.Item, "perkItemColor");
		skillTypeColorMap.put(PerkTypeColor.Armor, "perkArmorColor");
		skillTypeColorMap.put(PerkTypeColor.Event, "perkEventColor");
		skillTypeColorMap.put(PerkTypeColor.Experience, "perkExperienceColor");
		skillTypeColorMap.put(PerkTypeColor.Vendetta, "perkVendettaColor");
		skillTypeColorMap.put(PerkTypeColor.Exploration, "perkExplorationColor");
	}
	
	/**
	 * Maps an item skill's category to a skin color name for fillTableWithItemSkillTooltip.
	 * Medkit, Repairkit and Grenade share the item color, and Weapon and Armor reuse the same
	 * names as the matching perk colors in skillTypeColorMap.
	 */
	public static ObjectMap<ItemType, String> skillCategoryColorMap = new ObjectMap<Item.ItemType, String>();
	static {
		skillCategoryColorMap.put(Item.ItemType.Weapon, "perkWeaponColor");
		skillCategoryColorMap.put(Item.ItemType.Armor, "perkArmorColor");
		skillCategoryColorMap.put(Item.ItemType.Medkit, "perkItemColor");
		skillCategoryColorMap.put(Item.ItemType.Repairkit, "perkItemColor");
		skillCategoryColorMap.put(Item.ItemType.Grenade, "perkItemColor");
	}
	
	/**
	 * Default content width of most tooltips. fillTableWithMiscTooltip falls back to it when given
	 * -1, and the gamble tooltip uses it minus 8 for its description.
	 */
	private static final int tooltipWidth = 138;
	
	/**
	 * Content width of the achievement title and description column, slightly narrower than
	 * tooltipWidth; it is public, so other achievement UI can read it.
	 */
	public static final int achievementWidth = 133;
	
	/**
	 * The four fields below stay null until init() runs. getCompareResultColor and
	 * addCompareResultArrow read them directly and do not fall back to anything.
	 */
	private static Drawable statUpArrow;
	private static Drawable statDownArrow;
	private static Color statUpColor;
	private static Color statDownColor;
	
	/**
	 * Call this after Graphics.assets.uiSkin has been loaded and before building any tooltip that
	 * compares items. Before that, a Greater or Smaller result would color the value with null and
	 * build its arrow image from a null drawable.
	 */
	public static void init() {
		statUpArrow = Graphics.assets.uiSkin.getDrawable("green_stat_up_arrow");
		statDownArrow = Graphics.assets.uiSkin.getDrawable("red_stat_down_arrow");
		statUpColor = Graphics.assets.uiSkin.getColor("itemPositiveGreen");
		statDownColor = Graphics.assets.uiSkin.getColor("itemNegativeRed");
	}
	
	/**
	 * Weapon tooltip. When equippedWeapon is null, no comparisons are made and every value uses
	 * the default text color. When it is set, attribute values for both weapons are read through
	 * entity.getWeaponAttribute, so entity must then be non-null. The only null check on entity in
	 * this method is for the requirement bracket.
	 */
	public static void fillTableWithWeaponTooltip(Table table, Entity entity, ItemSlotOwnership itemSlotOwnership, Weapon iWeapon, Weapon equippedWeapon) {

		// Used for values that have no comparison or whose comparison came out equal (NA).
		Color defaultValueColor = Graphics.assets.uiSkin.getColor("eventText");
		
		// Decides every comparison block below. A null equipped weapon turns all CompareResult
		// locals into null, which the helpers treat like NA.
		boolean weaponCompare = equippedWeapon != null;

		// Only this method and the achievement tooltip pad the table themselves; the other fill
		// methods leave the padding to the caller.
		table.pad(5);
		
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		
		// Must come before any label is created, so that labels built from the item's localization
		// ids have this weapon and its slot ownership available in the text processor.
		GameUITextProcessor.setItem(entity, iWeapon, itemSlotOwnership, 0);
		
		// Starts the attribute block striping fresh, whatever state an earlier tooltip left the
		// shared flag in.
		pingPong = false;
		
		// Item Name
		GameUIStyles.ItemUILabel nameLabel = new GameUIStyles.ItemUILabel(iWeapon.itemName, attributeAmountLabelStyle, true);
		// A fixed cell width plus wrapping lets long item names run onto several lines instead of
		// widening the tooltip.
		nameLabel.setWrap(true);
		nameLabel.setColor(InventorySlotActor.rarityColorMap.get(iWeapon.rarity));
		table.add(nameLabel).left().padTop(1).padLeft(2).width(tooltipWidth).row();
		
		// This dividing bar, 3 pixels high and stretched to the full row, is the separator used
		// between every section in the file.
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		// Damage Amount and Damage Type
		CompareResult damageComparison = null;		
		// Worked example: an entity's MaxDamage of 12 for the hovered weapon against 9 for the
		// equipped one gives Greater, so the value turns green and an up arrow follows it. At 9
		// against 9 the result is NA: the value keeps the default color and no arrow is added.
		if (weaponCompare) {
			damageComparison = compareValues(
					entity.getWeaponAttribute(WeaponAttribute.MaxDamage, iWeapon),
					entity.getWeaponAttribute(WeaponAttribute.MaxDamage, equippedWeapon)
			);
		}
		
		Label damageTitleLabel = new GameUIStyles.GameUILabel("Tooltip_Weapon_Damage", attributeAmountLabelStyle, true);
		damageTitleLabel.setColor(Graphics.assets.uiSkin.getColor("damageRed"));
		// The value label gets the comparison color. The title keeps its fixed damageRed color in
		// every case.
		Label damageValueLabel = new GameUIStyles.GameUILabel("Tooltip_Weapon_DamageAmount", attributeAmountLabelStyle);
		damageValueLabel.setColor(getCompareResultColor(damageComparison, defaultValueColor));
		
		// Holds title, value and the optional arrow side by side. Because the arrow is added as an
		// extra cell, this row has two cells for NA or null and three otherwise.
		Table damageRowTable = new Table();
		damageRowTable.add(damageTitleLabel).padLeft(2);
		damageRowTable.add(damageValueLabel).padLeft(2);
		// Uses pad 2 on every side. Attribute rows call the same helper with 1, 2 and 0, which
		// gives a different vertical offset there.
		addCompareResultArrow(damageComparison, damageRowTable, 2, 2, 2);
		
		table.add(damageRowTable).left().row();
		
		Table damageTypeRowTable = new Table();
		// The localization key is built from the damage type's string form, for example
		// "DamageType_" followed by the enum name, so every damage type needs a matching key.
		GameUIStyles.GameUILabel damageTitleLabel2 = new GameUIStyles.GameUILabel("DamageType_" + iWeapon.damageType, attributeTitleLabelStyle, true);
		damageTitleLabel2.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
		damageTypeRowTable.add(damageTitleLabel2).padLeft(2);
		damageTypeRowTable.add(new Image(Graphics.assets.uiSkin.getDrawable("ammo_type_icon"))).padBottom(2).padLeft(1);
		
		table.add(damageTypeRowTable).left().padBottom(1).row();
		
		// Other attributes where there's a live compare between current weapon and one currently equipped
		// Ordering just needs to be first attributes, then BUFFS, then additional stats
		Drawable infoBarDrawable = Graphics.assets.uiSkin.getDrawable("info_bar");
		// Accuracy, range and magazine rows appear only for weapons that are not close combat.
		// They are compared only if the equipped weapon is also not close combat; otherwise the
		// else branch shows them in the default color with no arrow.
		if (iWeapon.weaponType != WeaponType.CloseCombat) {
			if (weaponCompare && equippedWeapon.weaponType != WeaponType.CloseCombat) {
				// The inverted comparison treats a smaller AimModifier as an improvement. For
				// example, 5 for the hovered weapon against 8 for the equipped one is valueA <
				// valueB, which with inversion returns Greater, so the value is shown green with
				// an up arrow.
				CompareResult accuracyComparison = compareValues(
						entity.getWeaponAttribute(WeaponAttribute.AimModifier, iWeapon),
						entity.getWeaponAttribute(WeaponAttribute.AimModifier, equippedWeapon),
						true
				);
				addAttributeTable(table, "Tooltip_Weapon_Accuracy", "Tooltip_Weapon_AccuracyAmount",
						Graphics.assets.uiSkin.getColor("itemAttributeMain"), getCompareResultColor(accuracyComparison, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, accuracyComparison);
				
				CompareResult rangeComparison = compareValues(
						entity.getWeaponAttribute(WeaponAttribute.Range, iWeapon),
						entity.getWeaponAttribute(WeaponAttribute.Range, equippedWeapon)
				);
				addAttributeTable(table, "Tooltip_Weapon_Range", "Tooltip_Weapon_RangeAmount",
						Graphics.assets.uiSkin.getColor("itemAttributeMain"), getCompareResultColor(rangeComparison, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, rangeComparison);
				
				CompareResult magSizeComparison = compareValues(
						entity.getWeaponAttribute(WeaponAttribute.MagSize, iWeapon),
						entity.getWeaponAttribute(WeaponAttribute.MagSize, equippedWeapon)
				);
				addAttributeTable(table, "Tooltip_Weapon_Mag", "Tooltip_Weapon_MagAmount",
						Graphics.assets.uiSkin.getColor("itemAttributeMain"), getCompareResultColor(magSizeComparison, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, magSizeComparison);			
			} else {
				// These calls use the eight-argument addAttributeTable overload, which passes a
				// null CompareResult, so no arrow cell is added.
				addAttributeTable(table, "Tooltip_Weapon_Accuracy", "Tooltip_Weapon_AccuracyAmount",
						Graphics.assets.uiSkin.getColor("itemAttributeMain"), defaultValueColor, pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth);
				addAttributeTable(table, "Tooltip_Weapon_Range", "Tooltip_Weapon_RangeAmount",
						Graphics.assets.uiSkin.getColor("itemAttributeMain"), defaultValueColor, pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth);
				addAttributeTable(table, "Tooltip_Weapon_Mag", "Tooltip_Weapon_MagAmount",
						Graphics.assets.uiSkin.getColor("itemAttributeMain"), defaultValueColor, pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth);
			}
		}
		
		// This one local is reused for crit chance, crit damage, burst spread, blast angle and
		// ambush angle. Each block resets it to null first, so a result from the row above cannot
		// carry into a row that is not compared.
		CompareResult critComparison = null;
		if (weaponCompare) {
			critComparison = compareValues(
					entity.getWeaponAttribute(WeaponAttribute.CritChance, iWeapon),
					entity.getWeaponAttribute(WeaponAttribute.CritChance, equippedWeapon)
			);
		}
		// Crit rows are shown for every weapon type. Their titles use the itemAttributeCrit color
		// instead of itemAttributeMain.
		addAttributeTable(table, "Tooltip_Weapon_Crit", "Tooltip_Weapon_CritAmount",
				Graphics.assets.uiSkin.getColor("itemAttributeCrit"), getCompareResultColor(critComparison, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, critComparison);
		
		critComparison = null;
		if (weaponCompare) {
			critComparison = compareValues(
					entity.getWeaponAttribute(WeaponAttribute.MaxCritDamage, iWeapon),
					entity.getWeaponAttribute(WeaponAttribute.MaxCritDamage, equippedWeapon)
			);
		}
		addAttributeTable(table, "Tooltip_Weapon_CritDamage", "Tooltip_Weapon_CritDamageAmount",
				Graphics.assets.uiSkin.getColor("itemAttributeCrit"), getCompareResultColor(critComparison, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, critComparison);
		
		// The type-specific rows follow one pattern: the row is shown when the hovered weapon has
		// that type, and compared only when the equipped weapon has the same type as well.
		if (iWeapon.weaponType == WeaponType.AssaultRifle) {
			critComparison = null;
			if (weaponCompare && equippedWeapon.weaponType == WeaponType.AssaultRifle) {
				critComparison = compareValues(
						entity.getWeaponAttribute(WeaponAttribute.TileSpread, iWeapon),
						entity.getWeaponAttribute(WeaponAttribute.TileSpread, equippedWeapon)
				);
			}
			addAttributeTable(table, "Tooltip_Weapon_BurstSpread", "Tooltip_Weapon_BurstSpreadAmount",
					Graphics.assets.uiSkin.getColor("itemAttributeCrit"), getCompareResultColor(critComparison, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, critComparison);
		}
		
		if (iWeapon.weaponType == WeaponType.Shotgun) {
			critComparison = null;
			if (weaponCompare && equippedWeapon.weaponType == WeaponType.Shotgun) {
				critComparison = compareValues(
						entity.getWeaponAttribute(WeaponAttribute.BlastAngle, iWeapon),
						entity.getWeaponAttribute(WeaponAttribute.BlastAngle, equippedWeapon)
				);
			}
			addAttributeTable(table, "Tooltip_Weapon_BlastAngle", "Tooltip_Weapon_BlastAngleAmount",
					Graphics.assets.uiSkin.getColor("itemAttributeCrit"), getCompareResultColor(critComparison, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, critComparison);
		}
		
		if (iWeapon.weaponType == WeaponType.SniperRifle) {
			critComparison = null;
			if (weaponCompare && equippedWeapon.weaponType == WeaponType.SniperRifle) {
				critComparison = compareValues(
						entity.getWeaponAttribute(WeaponAttribute.AmbushAngle, iWeapon),
						entity.getWeaponAttribute(WeaponAttribute.AmbushAngle, equippedWeapon)
				);
			}
			addAttributeTable(table, "Tooltip_Weapon_AmbushAngle", "Tooltip_Weapon_AmbushAngleAmount",
					Graphics.assets.uiSkin.getColor("itemAttributeCrit"), getCompareResultColor(critComparison, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, critComparison);
		}
		
		// First horizontal line after main attributes
		if (iWeapon.buffs.size > 0) {
			// The extra divider is added only when there are buffs, so a weapon without buffs goes
			// straight from its attributes to the general box.
			image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
			table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		}

		// Perks		
		for (PerkEffect effect : iWeapon.buffs) {
			// Set per effect before its label is built, so each buff line's localization id is
			// resolved with that effect in the text processor, not with the previous one.
			GameUITextProcessor.setPerkEffect(effect);
			Table perkEffectTable = new Table();
			perkEffectTable.add(new Image(Graphics.assets.uiSkin.getDrawable("stat_bullet_icon"))).padRight(2);
			GameUIStyles.GameUILabel perkEffectLabel = new GameUIStyles.GameUILabel(effect.getLocaId(), attributeTitleLabelStyle);
			perkEffectLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));
			perkEffectTable.add(perkEffectLabel).left().expandX().fillX();
			table.add(perkEffectTable).padLeft(2).left().row();
		}
		
		// Restarts striping for the general box. Example: a ranged weapon with no type-specific
		// row adds five striped rows (background, none, background, none, background), leaving the
		// flag true. Without this reset the rarity row would get no background.
		pingPong = false;
		
		// Two columns: the left one holds the divider and the rarity, value and fame rows, and the
		// right one, 35 wide, holds the 33 by 43 skill requirement bracket plus its 1-pixel left
		// pad.
		Table generalAttributeBoxTable = new Table();
		Table generalAttributeBoxTable1 = new Table();

		image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		generalAttributeBoxTable1.add(image).expandX().fillX().height(3).padBottom(3).row();
		
		// A width of -1 tells addAttributeTable not to fix the row width, so the row fills the
		// left column, which expands to whatever the bracket column leaves free.
		addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Rarity", "Tooltip_Item_RarityAmount",
				Graphics.assets.uiSkin.getColor("eventText"), InventorySlotActor.rarityColorMap.get(iWeapon.rarity), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);
		
		addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Value", "Tooltip_Item_ValueAmount",
				Graphics.assets.uiSkin.getColor("itemValue"), Graphics.assets.uiSkin.getColor("itemValue"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);

		// The fame row exists only for a positive fame, so the general box has two or three
		// striped rows.
		if (iWeapon.fame > 0) {
			addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Fame", "Tooltip_Item_FameAmount",
					Graphics.assets.uiSkin.getColor("itemFame"), Graphics.assets.uiSkin.getColor("itemFame"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);
		}
		
		// Add skill requirement bracket
		Table generalAttributeBoxTable2 = new Table();
		// A null entity counts as able to equip the weapon. Otherwise the exploration query
		// decides from the entity and the weapon type.
		SkillRequirementBracket bracket = new SkillRequirementBracket(iWeapon, entity == null ? true : Queries.exploration.canEntityEquipWeaponOfType(entity, iWeapon.weaponType));
		generalAttributeBoxTable2.add(bracket).width(33).height(43);
		
		generalAttributeBoxTable.add(generalAttributeBoxTable1).top().expandX().fillX();
		generalAttributeBoxTable.add(generalAttributeBoxTable2).padLeft(1).width(35);
		
		// The general box is given the full tooltip width, so its left column gets that width
		// minus the bracket column.
		table.add(generalAttributeBoxTable).width(tooltipWidth).padTop(3).left().row();

		// Item Description
		if (iWeapon.itemDescription != null && !iWeapon.itemDescription.isEmpty()) {
			// The field is checked before the label is built, and the label's text is checked
			// again after processing. The divider and the description are added only when the
			// processed text is not empty, so an empty result leaves no dangling divider.
			GameUIStyles.ItemUILabel itemDescription = new GameUIStyles.ItemUILabel(iWeapon.itemDescription, attributeTitleLabelStyle);
			itemDescription.setWrap(true);
			itemDescription.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
			// The description is the last cell and ends no row, so anything a caller appends
			// afterwards lands in the same row to its right unless the caller calls row() first.
			if (itemDescription.getText() != null && !itemDescription.getText().toString().equals("")) {
				image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
				table.add(image).height(3).padTop(3).fillX().expandX().padBottom(3).row();
				table.add(itemDescription).width(tooltipWidth).left().padLeft(2);	
			}
		}
	}
	
	/**
	 * Greater maps to the up arrow and the positive color, Smaller to the down arrow and the
	 * negative color, and NA to the default color with no arrow. Callers also pass null when no
	 * comparison was made, and every helper treats null exactly like NA.
	 */
	private static enum CompareResult {
		Greater,
		Smaller,
		NA
	}
	
	/**
	 * Plain comparison: a larger first value counts as an improvement.
	 */
	private static CompareResult compareValues(int valueA, int valueB) {
		return compareValues(valueA, valueB, false);
	}
	
	/**
	 * The flag swaps the two outcomes but not the tie. Examples: (7, 4, false) gives Greater, (7,
	 * 4, true) gives Smaller, and (4, 4, either) gives NA.
	 */
	private static CompareResult compareValues(int valueA, int valueB, boolean invertColorsAndArrows) {
		if (valueA > valueB) {
			return !invertColorsAndArrows ? CompareResult.Greater : CompareResult.Smaller;
		} else if (valueA < valueB) {
			return !invertColorsAndArrows ? CompareResult.Smaller : CompareResult.Greater;
		} else {
			return CompareResult.NA;
		}
	}
	
	/**
	 * Returns one of the colors cached by init() for Greater or Smaller, and the caller's default
	 * color for NA or null.
	 */
	private static Color getCompareResultColor(CompareResult compareResult, Color defaultColor) {
		if (compareResult == CompareResult.Greater) {
			return statUpColor;
		} else if (compareResult == CompareResult.Smaller) {
			return statDownColor;
		} else {
			return defaultColor;
		}
	}
	
	/**
	 * pad sets all four sides first, and padBottom and padTop then override the vertical ones;
	 * with (1, 2, 0) the arrow has 1 pixel left and right, 2 below and none above. NA and null add
	 * no cell at all.
	 */
	private static void addCompareResultArrow(CompareResult compareResult, Table table, int pad, int pad_bottom, int pad_top) {
		if (compareResult == CompareResult.Greater) {
			table.add(new Image(statUpArrow)).pad(pad).padBottom(pad_bottom).padTop(pad_top);
		} else if (compareResult == CompareResult.Smaller) {
			table.add(new Image(statDownArrow)).pad(pad).padBottom(pad_bottom).padTop(pad_top);
		}
	}

	/**
	 * Armor tooltip with the same layout as the weapon tooltip, minus the per-type rows and the
	 * table padding. Only the armor amount is compared, read through entity.getArmorAttribute, so
	 * entity must be non-null whenever equippedArmor is set.
	 */
	public static void fillTableWithArmorTooltip(Table table, Entity entity, ItemSlotOwnership itemSlotOwnership, Armor iArmor, Armor equippedArmor) {
		
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		Drawable infoBarDrawable = Graphics.assets.uiSkin.getDrawable("info_bar");

		Color defaultValueColor = Graphics.assets.uiSkin.getColor("eventText");
		
		// Primes the text processor with the armor and its slot ownership before any label built
		// from its ids is created.
		GameUITextProcessor.setItem(entity, iArmor, itemSlotOwnership, 0);
		
		boolean armorCompare = equippedArmor != null;
		
		pingPong = false;
		
		// Item Name
		GameUIStyles.ItemUILabel nameLabel = new GameUIStyles.ItemUILabel(iArmor.itemName, attributeAmountLabelStyle, true);
		nameLabel.setWrap(true);
		nameLabel.setColor(InventorySlotActor.rarityColorMap.get(iArmor.rarity));
		table.add(nameLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();

		// Armor Amount
		Label damageTitleLabel = new GameUIStyles.GameUILabel("Tooltip_Armor_Amount", attributeAmountLabelStyle, true);
		damageTitleLabel.setColor(Graphics.assets.uiSkin.getColor("armorBlue"));
		
		CompareResult armorCompareResult = null;
		if (armorCompare) {
			// Example: 30 armor for the hovered item against 45 for the equipped one gives
			// Smaller, so the value label turns red and a down arrow is added to the row.
			armorCompareResult = compareValues(
					entity.getArmorAttribute(ArmorAttribute.ArmorAmount, iArmor),
					entity.getArmorAttribute(ArmorAttribute.ArmorAmount, equippedArmor)
			);
		}
		
		// The colored value label lines up with the blue armor title and the optional arrow in one
		// row.
		Label damageValueLabel = new GameUIStyles.GameUILabel("Tooltip_Armor_AmountValue", attributeAmountLabelStyle);
		damageValueLabel.setColor(getCompareResultColor(armorCompareResult, defaultValueColor));
		
		Table damageRowTable = new Table();
		damageRowTable.add(damageTitleLabel).padLeft(2);
		damageRowTable.add(damageValueLabel).padLeft(2);
		addCompareResultArrow(armorCompareResult, damageRowTable, 2, 2, 2);
		
		table.add(damageRowTable).left().row();
		
		// Armor Type
		Table armorTypeTable = new Table();
		// The key is built from the armor type's string form, so each armor type needs a matching
		// "ArmorType_" entry.
		GameUIStyles.GameUILabel armorTitleLabel = new GameUIStyles.GameUILabel("ArmorType_" + iArmor.armorType, attributeTitleLabelStyle, true);
		armorTitleLabel.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
		armorTypeTable.add(armorTitleLabel).padLeft(2);

		table.add(armorTypeTable).left().padBottom(1).row();
		
		// Buffs
		if (iArmor.buffs.size > 0) {
			// Like the weapon version, the divider appears only when there is at least one buff
			// line below it.
			image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
			table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		}
		
		for (PerkEffect effect : iArmor.buffs) {
			// Each buff effect is set in the text processor just before its own label is created.
			GameUITextProcessor.setPerkEffect(effect);
			Table perkEffectTable = new Table();
			perkEffectTable.add(new Image(Graphics.assets.uiSkin.getDrawable("stat_bullet_icon"))).padRight(2);
			GameUIStyles.GameUILabel perkEffectLabel = new GameUIStyles.GameUILabel(effect.getLocaId(), attributeTitleLabelStyle);
			perkEffectLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));
			perkEffectTable.add(perkEffectLabel).left().expandX().fillX();
			table.add(perkEffectTable).padLeft(2).left().row();
		}
		
		// Resets striping so the rarity row of the general box always starts with a background,
		// whatever came before.
		pingPong = false;
		
		Table generalAttributeBoxTable = new Table();
		Table generalAttributeBoxTable1 = new Table();
		
		image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		generalAttributeBoxTable1.add(image).expandX().fillX().height(3).padBottom(3).row();
		
		addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Rarity", "Tooltip_Item_RarityAmount",
				Graphics.assets.uiSkin.getColor("eventText"), InventorySlotActor.rarityColorMap.get(iArmor.rarity), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);
		
		addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Value", "Tooltip_Item_ValueAmount",
				Graphics.assets.uiSkin.getColor("itemValue"), Graphics.assets.uiSkin.getColor("itemValue"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);

		if (iArmor.fame > 0) {
			addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Fame", "Tooltip_Item_FameAmount",
					Graphics.assets.uiSkin.getColor("itemFame"), Graphics.assets.uiSkin.getColor("itemFame"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);
		}
		
		// Add skill requirement bracket
		Table generalAttributeBoxTable2 = new Table();
		// A null entity counts as able. Otherwise the exploration query checks the armor type, not
		// the item type as the kit and grenade tooltips do.
		SkillRequirementBracket bracket = new SkillRequirementBracket(iArmor, entity == null ? true : Queries.exploration.canEntityEquipArmorOfType(entity, iArmor.armorType));
		generalAttributeBoxTable2.add(bracket).width(33).height(43);
		
		generalAttributeBoxTable.add(generalAttributeBoxTable1).top().expandX().fillX();
		generalAttributeBoxTable.add(generalAttributeBoxTable2).padLeft(1).width(35);
		
		// Same box layout as the weapon tooltip but with 1 pixel of top padding instead of 3.
		table.add(generalAttributeBoxTable).width(tooltipWidth).padTop(1).left().row();
		
		// Item Description
		if (iArmor.itemDescription != null && !iArmor.itemDescription.isEmpty()) {
			GameUIStyles.ItemUILabel itemDescription = new GameUIStyles.ItemUILabel(iArmor.itemDescription, attributeTitleLabelStyle);
			itemDescription.setWrap(true);
			itemDescription.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
			if (itemDescription.getText() != null && !itemDescription.getText().toString().equals("")) {
				image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
				table.add(image).height(3).padTop(3).fillX().expandX().padBottom(3).row();
				table.add(itemDescription).width(tooltipWidth).left().padLeft(2);	
			}
		}
	}
	
	/**
	 * Medkit tooltip. The heal amount is compared through entity.getMedkitAttribute, while stack
	 * capacity is compared from the two items' own fields, so only the heal comparison reflects
	 * anything the entity computes.
	 */
	public static void fillTableWithMedkitTooltip(Table table, Entity entity, Medkit iMedkit, Medkit equippedMedkit) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		Drawable infoBarDrawable = Graphics.assets.uiSkin.getDrawable("info_bar");
		
		Color defaultValueColor = Graphics.assets.uiSkin.getColor("eventText");
		
		// The three-argument setItem overload is used here: unlike the weapon and armor tooltips,
		// no slot ownership reaches the text processor.
		GameUITextProcessor.setItem(entity, iMedkit, 0);
		
		// With no equipped medkit, both CompareResult locals stay null and both rows use the
		// default color without arrows.
		boolean medkitCompare = equippedMedkit != null;
		
		pingPong = false;
		
		// Item Name
		GameUIStyles.ItemUILabel nameLabel = new GameUIStyles.ItemUILabel(iMedkit.itemName, attributeAmountLabelStyle, true);
		nameLabel.setWrap(true);
		nameLabel.setColor(InventorySlotActor.rarityColorMap.get(iMedkit.rarity));
		table.add(nameLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		// Heal Amount
		Label healTitle = new GameUIStyles.GameUILabel("Tooltip_Medkit_HealAmount", attributeAmountLabelStyle, true);
		healTitle.setColor(Graphics.assets.uiSkin.getColor("medkitGreen"));
		
		// Example: a HealthAmount of 40 against an equipped 25 gives Greater, which turns the
		// value green and adds an up arrow.
		CompareResult healCompareResult = null;
		if (medkitCompare) {
			healCompareResult = compareValues(
					entity.getMedkitAttribute(MedkitAttribute.HealthAmount, iMedkit),
					entity.getMedkitAttribute(MedkitAttribute.HealthAmount, equippedMedkit)
			);
		}
		
		Label healValue = new GameUIStyles.GameUILabel("Tooltip_Medkit_HealValue", attributeAmountLabelStyle);
		healValue.setColor(getCompareResultColor(healCompareResult, defaultValueColor));
		
		Table healRow = new Table();
		healRow.add(healTitle).padLeft(2);
		healRow.add(healValue).padLeft(2);
		addCompareResultArrow(healCompareResult, healRow, 2, 2, 2);
		
		table.add(healRow).left().row();
		
		CompareResult stacksizeCompareResult = null;
		if (medkitCompare) {
			// Stack capacity is read straight from the two items, not through the entity. Example:
			// 3 against 3 gives NA, so no arrow appears.
			stacksizeCompareResult = compareValues(
					iMedkit.stackCapacity,
					equippedMedkit.stackCapacity
			);
		}
		// This is the first striped row after the reset above, so the stack size row gets the
		// info_bar background.
		addAttributeTable(table, "Tooltip_Item_Stacksize", "Tooltip_Item_StacksizeAmount",
				Graphics.assets.uiSkin.getColor("itemAttributeMain"), getCompareResultColor(stacksizeCompareResult, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, stacksizeCompareResult);			
				
		// Resets striping for the general box, so the rarity row again starts with a background.
		pingPong = false;
		
		Table generalAttributeBoxTable = new Table();
		Table generalAttributeBoxTable1 = new Table();
		
		image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		generalAttributeBoxTable1.add(image).expandX().fillX().height(3).padBottom(3).row();
		
		addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Rarity", "Tooltip_Item_RarityAmount",
				Graphics.assets.uiSkin.getColor("eventText"), InventorySlotActor.rarityColorMap.get(iMedkit.rarity), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);
		
		addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Value", "Tooltip_Item_ValueAmount",
				Graphics.assets.uiSkin.getColor("itemValue"), Graphics.assets.uiSkin.getColor("itemValue"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);

		if (iMedkit.fame > 0) {
			addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Fame", "Tooltip_Item_FameAmount",
					Graphics.assets.uiSkin.getColor("itemFame"), Graphics.assets.uiSkin.getColor("itemFame"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);
		}
		
		// Add skill requirement bracket
		Table generalAttributeBoxTable2 = new Table();
		// Kits and grenades check equip rights by the item type, through canEntityEquipItemOfType.
		SkillRequirementBracket bracket = new SkillRequirementBracket(iMedkit, entity == null ? true : Queries.exploration.canEntityEquipItemOfType(entity, iMedkit.itemType));
		generalAttributeBoxTable2.add(bracket).width(33).height(43);
		
		generalAttributeBoxTable.add(generalAttributeBoxTable1).top().expandX().fillX();
		generalAttributeBoxTable.add(generalAttributeBoxTable2).padLeft(1).width(35);
		
		// Same box layout as the armor tooltip.
		table.add(generalAttributeBoxTable).width(tooltipWidth).padTop(1).left().row();
		
		// Item Description
		if (iMedkit.itemDescription != null && !iMedkit.itemDescription.isEmpty()) {
			GameUIStyles.ItemUILabel itemDescription = new GameUIStyles.ItemUILabel(iMedkit.itemDescription, attributeTitleLabelStyle);
			itemDescription.setWrap(true);
			itemDescription.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
			if (itemDescription.getText() != null && !itemDescription.getText().toString().equals("")) {
				image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
				table.add(image).height(3).padTop(3).fillX().expandX().padBottom(3).row();
				table.add(itemDescription).width(tooltipWidth).left().padLeft(2);	
			}
		}
	}
	
	/**
	 * Repair kit tooltip, built like the medkit tooltip: the repair amount is compared through
	 * entity.getRepairkitAttribute and the stack capacity from the items' own fields.
	 */
	public static void fillTableWithRepairkitTooltip(Table table, Entity entity, Repairkit iRepairkit, Repairkit equippedRepairkit) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		Drawable infoBarDrawable = Graphics.assets.uiSkin.getDrawable("info_bar");
		
		Color defaultValueColor = Graphics.assets.uiSkin.getColor("eventText");
		
		boolean repairkitCompare = equippedRepairkit != null;
		
		// Primes the text processor with the kit, using the overload without slot ownership.
		GameUITextProcessor.setItem(entity, iRepairkit, 0);
		
		pingPong = false;
		
		// Item Name
		GameUIStyles.ItemUILabel nameLabel = new GameUIStyles.ItemUILabel(iRepairkit.itemName, attributeAmountLabelStyle, true);
		nameLabel.setWrap(true);
		nameLabel.setColor(InventorySlotActor.rarityColorMap.get(iRepairkit.rarity));
		table.add(nameLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		// Repair Amount
		Label healTitle = new GameUIStyles.GameUILabel("Tooltip_Repairkit_RepairAmount", attributeAmountLabelStyle, true);
		healTitle.setColor(Graphics.assets.uiSkin.getColor("medkitGreen"));
		
		// Example: a RepairAmount of 20 against an equipped 30 gives Smaller, which adds a down
		// arrow to the repair row.
		CompareResult healCompareResult = null;
		if (repairkitCompare) {
			healCompareResult = compareValues(
					entity.getRepairkitAttribute(RepairkitAttribute.RepairAmount, iRepairkit),
					entity.getRepairkitAttribute(RepairkitAttribute.RepairAmount, equippedRepairkit)
			);
		}
		
		Label healValue = new GameUIStyles.GameUILabel("Tooltip_Repairkit_RepairValue", attributeAmountLabelStyle);
		// This value label keeps the fixed eventText color; only the arrow added below reflects
		// the comparison.
		healValue.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		
		Table healRow = new Table();
		healRow.add(healTitle).padLeft(2);
		healRow.add(healValue).padLeft(2);
		addCompareResultArrow(healCompareResult, healRow, 2, 2, 2);
		
		table.add(healRow).left().row();
		
		// Stack capacity is read directly from the items, the same way as in the medkit tooltip.
		CompareResult stacksizeCompareResult = null;
		if (repairkitCompare) {
			stacksizeCompareResult = compareValues(
					iRepairkit.stackCapacity,
					equippedRepairkit.stackCapacity
			);
		}
		addAttributeTable(table, "Tooltip_Item_Stacksize", "Tooltip_Item_StacksizeAmount",
				Graphics.assets.uiSkin.getColor("itemAttributeMain"), getCompareResultColor(stacksizeCompareResult, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, stacksizeCompareResult);			
				
		// Resets striping before the general box.
		pingPong = false;
		
		Table generalAttributeBoxTable = new Table();
		Table generalAttributeBoxTable1 = new Table();
		
		image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		generalAttributeBoxTable1.add(image).expandX().fillX().height(3).padBottom(3).row();
		
		addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Rarity", "Tooltip_Item_RarityAmount",
				Graphics.assets.uiSkin.getColor("eventText"), InventorySlotActor.rarityColorMap.get(iRepairkit.rarity), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);
		
		addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Value", "Tooltip_Item_ValueAmount",
				Graphics.assets.uiSkin.getColor("itemValue"), Graphics.assets.uiSkin.getColor("itemValue"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);

		if (iRepairkit.fame > 0) {
			addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Fame", "Tooltip_Item_FameAmount",
					Graphics.assets.uiSkin.getColor("itemFame"), Graphics.assets.uiSkin.getColor("itemFame"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);
		}
		
		// Add skill requirement bracket
		Table generalAttributeBoxTable2 = new Table();
		// Equip rights are checked by the kit's item type, and a null entity counts as able.
		SkillRequirementBracket bracket = new SkillRequirementBracket(iRepairkit, entity == null ? true : Queries.exploration.canEntityEquipItemOfType(entity, iRepairkit.itemType));
		generalAttributeBoxTable2.add(bracket).width(33).height(43);
		
		generalAttributeBoxTable.add(generalAttributeBoxTable1).top().expandX().fillX();
		generalAttributeBoxTable.add(generalAttributeBoxTable2).padLeft(1).width(35);
		
		table.add(generalAttributeBoxTable).width(tooltipWidth).padTop(1).left().row();
		
		// Item Description
		if (iRepairkit.itemDescription != null && !iRepairkit.itemDescription.isEmpty()) {
			GameUIStyles.ItemUILabel itemDescription = new GameUIStyles.ItemUILabel(iRepairkit.itemDescription, attributeTitleLabelStyle);
			itemDescription.setWrap(true);
			itemDescription.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
			if (itemDescription.getText() != null && !itemDescription.getText().toString().equals("")) {
				image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
				table.add(image).height(3).padTop(3).fillX().expandX().padBottom(3).row();
				table.add(itemDescription).width(tooltipWidth).left().padLeft(2);	
			}
		}
	}
	
	/**
	 * Grenade tooltip. Damage, damage radius and throw distance are compared through
	 * entity.getGrenadeAttribute, and stack capacity from the items' own fields. All four rows are
	 * plain when equippedGrenade is null.
	 */
	public static void fillTableWithGrenadeTooltip(Table table, Entity entity, Grenade iGrenade, Grenade equippedGrenade) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		Drawable infoBarDrawable = Graphics.assets.uiSkin.getDrawable("info_bar");
		
		Color defaultValueColor = Graphics.assets.uiSkin.getColor("eventText");
		
		boolean grenadeCompare = equippedGrenade != null;
		
		// Primes the text processor with the grenade before any label is built from its ids.
		GameUITextProcessor.setItem(entity, iGrenade, 0);
		
		pingPong = false;
		
		// Item Name
		GameUIStyles.ItemUILabel nameLabel = new GameUIStyles.ItemUILabel(iGrenade.itemName, attributeAmountLabelStyle, true);
		nameLabel.setWrap(true);
		nameLabel.setColor(InventorySlotActor.rarityColorMap.get(iGrenade.rarity));
		table.add(nameLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		// Grenade Damage
		Label damageTitleLabel = new GameUIStyles.GameUILabel("Tooltip_Grenade_Damage", attributeAmountLabelStyle, true);
		damageTitleLabel.setColor(Graphics.assets.uiSkin.getColor("damageRed"));
		
		// Example: a MaxDamage of 60 against an equipped 60 gives NA, so the damage value keeps
		// the default color and no arrow is added.
		CompareResult damageCompareResult = null;
		if (grenadeCompare) {
			damageCompareResult = compareValues(
					entity.getGrenadeAttribute(GrenadeAttribute.MaxDamage, iGrenade),
					entity.getGrenadeAttribute(GrenadeAttribute.MaxDamage, equippedGrenade)
			);
		}
		
		Label damageValueLabel = new GameUIStyles.GameUILabel("Tooltip_Grenade_DamageAmount", attributeAmountLabelStyle);
		damageValueLabel.setColor(getCompareResultColor(damageCompareResult, defaultValueColor));
		
		Table healRow = new Table();
		healRow.add(damageTitleLabel).padLeft(2);
		healRow.add(damageValueLabel).padLeft(2);
		addCompareResultArrow(damageCompareResult, healRow, 2, 2, 2);
		
		table.add(healRow).left().row();
		
		// The damage radius row is the first striped row after the reset at the start of the
		// method, so it gets a background; throw range gets none, and stack size gets one again.
		CompareResult damageRadiusCompareResult = null;
		if (grenadeCompare) {
			damageRadiusCompareResult = compareValues(
					entity.getGrenadeAttribute(GrenadeAttribute.DamageRadius, iGrenade),
					entity.getGrenadeAttribute(GrenadeAttribute.DamageRadius, equippedGrenade)
			);
		}
		addAttributeTable(table, "Tooltip_Grenade_DamageArea", "Tooltip_Grenade_DamageAreaAmount",
				Graphics.assets.uiSkin.getColor("itemAttributeMain"), getCompareResultColor(damageRadiusCompareResult, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, damageRadiusCompareResult);			

		// Throw distance is compared in plain order, so a longer throw shows as an improvement.
		CompareResult throwDistanceCompareResult = null;
		if (grenadeCompare) {
			throwDistanceCompareResult = compareValues(
					entity.getGrenadeAttribute(GrenadeAttribute.ThrowDistance, iGrenade),
					entity.getGrenadeAttribute(GrenadeAttribute.ThrowDistance, equippedGrenade)
			);
		}
		addAttributeTable(table, "Tooltip_Grenade_ThrowRange", "Tooltip_Grenade_ThrowRangeAmount",
				Graphics.assets.uiSkin.getColor("itemAttributeMain"), getCompareResultColor(throwDistanceCompareResult, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, throwDistanceCompareResult);

		// Stack capacity comes from the items' own fields, as in the kit tooltips.
		CompareResult stacksizeCompareResult = null;
		if (grenadeCompare) {
			stacksizeCompareResult = compareValues(
					iGrenade.stackCapacity,
					equippedGrenade.stackCapacity
			);
		}
		addAttributeTable(table, "Tooltip_Item_Stacksize", "Tooltip_Item_StacksizeAmount",
				Graphics.assets.uiSkin.getColor("itemAttributeMain"), getCompareResultColor(stacksizeCompareResult, defaultValueColor), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth, stacksizeCompareResult);			

		// Resets striping so the rarity row of the general box starts with a background.
		pingPong = false;
		
		Table generalAttributeBoxTable = new Table();
		Table generalAttributeBoxTable1 = new Table();

		image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		generalAttributeBoxTable1.add(image).expandX().fillX().height(3).padBottom(3).row();
		
		addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Rarity", "Tooltip_Item_RarityAmount",
				Graphics.assets.uiSkin.getColor("eventText"), InventorySlotActor.rarityColorMap.get(iGrenade.rarity), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);

		addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Value", "Tooltip_Item_ValueAmount",
				Graphics.assets.uiSkin.getColor("itemValue"), Graphics.assets.uiSkin.getColor("itemValue"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);

		if (iGrenade.fame > 0) {
			addAttributeTable(generalAttributeBoxTable1, "Tooltip_Item_Fame", "Tooltip_Item_FameAmount",
					Graphics.assets.uiSkin.getColor("itemFame"), Graphics.assets.uiSkin.getColor("itemFame"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);
		}
		
		// Add skill requirement bracket
		Table generalAttributeBoxTable2 = new Table();
		// Equip rights are checked by the grenade's item type, and a null entity counts as able.
		SkillRequirementBracket bracket = new SkillRequirementBracket(iGrenade, entity == null ? true : Queries.exploration.canEntityEquipItemOfType(entity, iGrenade.itemType));
		generalAttributeBoxTable2.add(bracket).width(33).height(43);
		
		generalAttributeBoxTable.add(generalAttributeBoxTable1).top().expandX().fillX();
		generalAttributeBoxTable.add(generalAttributeBoxTable2).padLeft(1).width(35);
		
		table.add(generalAttributeBoxTable).width(tooltipWidth).padTop(1).left().row();

		// Item Description
		if (iGrenade.itemDescription != null && !iGrenade.itemDescription.isEmpty()) {
			GameUIStyles.ItemUILabel itemDescription = new GameUIStyles.ItemUILabel(iGrenade.itemDescription, attributeTitleLabelStyle);
			itemDescription.setWrap(true);
			itemDescription.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
			if (itemDescription.getText() != null && !itemDescription.getText().toString().equals("")) {
				image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
				table.add(image).height(3).padTop(3).fillX().expandX().padBottom(3).row();
				table.add(itemDescription).width(tooltipWidth).left().padLeft(2);	
			}
		}
	}
	
	/**
	 * Tooltip for items without a dedicated layout. Fuel, Cash and Ammo are shown as resources: a
	 * green, unwrapped name next to a resource icon, and no divider or rarity, value and fame
	 * rows. Other items get those rows without a requirement bracket. Both kinds end with the
	 * description when its processed text is not empty.
	 */
	public static void fillTableWithMiscItemTooltip(Table table, Entity entity, Item item) {
		
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		Drawable infoBarDrawable = Graphics.assets.uiSkin.getDrawable("info_bar");

		// One color is shared by all three resource kinds, in place of the rarity color other
		// items use for their name.
		Color fuelAndCashColor = Graphics.assets.uiSkin.getColor("resourceGreen");
		
		// Primes the text processor with the item before any label is built from its ids.
		GameUITextProcessor.setItem(entity, item, 0);
		
		// Despite the variable name, Ammo also counts as a resource here and gets the same
		// treatment as fuel and cash.
		boolean isResourceFuelOrCash = 
				item.itemType == ItemType.Fuel 
				|| item.itemType == ItemType.Cash
				|| item.itemType == ItemType.Ammo; 
		
		pingPong = false;
		
		// Item Name
		GameUIStyles.ItemUILabel nameLabel = new GameUIStyles.ItemUILabel(item.itemName, attributeAmountLabelStyle, true);
		// Wrapping is turned on first for ordinary items; the resource branch below switches it
		// off again.
		nameLabel.setWrap(true);
		if (isResourceFuelOrCash) {
			nameLabel.setColor(fuelAndCashColor);
			// Resource names stay on one line so the icon sits directly after the text instead of
			// below a wrapped name.
			nameLabel.setWrap(false);
			
			Table fuelAndCashTable = new Table();
			
			Drawable iconDrawable = null;
			
			// Each resource type picks its own icon; the three branches cover every type that
			// isResourceFuelOrCash accepts.
			if (item.itemType == ItemType.Fuel) {
				iconDrawable = Graphics.assets.uiSkin.getDrawable("tooltip_fuel_icon");
			} else if (item.itemType == ItemType.Cash) {
				iconDrawable = Graphics.assets.uiSkin.getDrawable("tooltip_cash_icon");
			} else if (item.itemType == ItemType.Ammo) {
				iconDrawable = Graphics.assets.uiSkin.getDrawable("tooltip_ammo_icon");
			}
			
			Image iconImage = new Image(iconDrawable);		
			fuelAndCashTable.add(nameLabel).left();
			// Expanding the icon cell while aligning it left keeps the icon right after the name
			// and sends the free width to the right of it; top alignment lines it up with the top
			// of the text.
			fuelAndCashTable.add(iconImage).padLeft(2).expandX().left().top();
			
			// The resource header gets 2 pixels of top padding instead of 1, matching its taller
			// row with the icon.
			table.add(fuelAndCashTable).left().width(tooltipWidth).padTop(2).padLeft(2).row();
			
		} else {
			// For ordinary items the name is simply added wrapped at the tooltip width, colored by
			// rarity.
			nameLabel.setColor(InventorySlotActor.rarityColorMap.get(item.rarity));
			table.add(nameLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		}		

		// Resources skip this block, so their tooltip is just the header plus the optional
		// description.
		if (!isResourceFuelOrCash) {
			
			Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
			table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
			
			// Striping restarts here: rarity gets a background, value none, and fame, when
			// present, a background again.
			pingPong = false;
			addAttributeTable(table, "Tooltip_Item_Rarity", "Tooltip_Item_RarityAmount",
					Graphics.assets.uiSkin.getColor("eventText"), InventorySlotActor.rarityColorMap.get(item.rarity), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);

			addAttributeTable(table, "Tooltip_Item_Value", "Tooltip_Item_ValueAmount",
					Graphics.assets.uiSkin.getColor("itemValue"), Graphics.assets.uiSkin.getColor("itemValue"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);

			if (item.fame > 0) {
				addAttributeTable(table, "Tooltip_Item_Fame", "Tooltip_Item_FameAmount",
						Graphics.assets.uiSkin.getColor("itemFame"), Graphics.assets.uiSkin.getColor("itemFame"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, -1);
			}
		}
		
		// Item Description
		if (item.itemDescription != null && !item.itemDescription.isEmpty()) {
			// The description check is the same as for the other items: the raw field must be
			// non-empty, and so must the processed label text before the divider and description
			// are added.
			GameUIStyles.ItemUILabel itemDescription = new GameUIStyles.ItemUILabel(item.itemDescription, attributeTitleLabelStyle);
			itemDescription.setWrap(true);
			itemDescription.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
			if (itemDescription.getText() != null && !itemDescription.getText().toString().equals("")) {
				Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
				table.add(image).height(3).padTop(3).fillX().expandX().padBottom(3).row();
				table.add(itemDescription).width(tooltipWidth).left().padLeft(2);	
			}
		}
	}
	
	/**
	 * Fixed tooltip for the codex entry: an icon and title row, a divider and a wrapped
	 * description, all from fixed localization ids and 188 wide, wider than tooltipWidth.
	 */
	public static void fillWithTutorialTooltip(Table table) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		
		// Only the title is built from the large style; the description below uses the small one.
		GameUIStyles.GameUILabel codexTitleLabel = new GameUIStyles.GameUILabel("CodexTutorial_Title", attributeAmountLabelStyle, true);
		Table codexTitleTable = new Table();
		codexTitleTable.add(new Image(Graphics.assets.uiSkin.getDrawable("generic_icon_notification"))).padBottom(2).left();
		codexTitleTable.add(codexTitleLabel).left().expandX().fillX().padLeft(2);
		// The title row width sets the column width, so the divider below stretches to 188 as
		// well.
		table.add(codexTitleTable).width(188).left().expandX().row();
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(1).padBottom(3).row();
		
		// The description wraps at the same 188 pixels as the title row.
		GameUIStyles.GameUILabel codexDescription = new GameUIStyles.GameUILabel("CodexTutorial_Description", attributeTitleLabelStyle, true);
		codexDescription.setWrap(true);
		codexDescription.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
		table.add(codexDescription).left().width(188).padTop(1).padLeft(2);
	}
	
	/**
	 * Tutorial tip of the given type, as wide as the codex tip: title and text from the Tutorial group
	 * ("<type>_Title", "<type>_Description"), then, with a click listener, a button that opens the tip's codex topic.
	 */
	public static void fillWithTutorialTooltip(Table table, TutorialType type, InputListener clickListener) {
		Skin skin = Graphics.assets.uiSkin;
		// Built as a plain Label from the Tutorial localization group, not as a GameUILabel. The
		// key is the enum constant name plus "_Title", and the text is uppercased here instead of
		// by the label style.
		Label titleLabel = new Label(I18NGroup.Tutorial.localize(type.name() + "_Title").toUpperCase(), skin.get("pathwayLargeNarrowLine", LabelStyle.class));
		Table titleTable = new Table();
		titleTable.add(new Image(skin.getDrawable("generic_icon_notification"))).padBottom(2).left();
		titleTable.add(titleLabel).left().expandX().fillX().padLeft(2);
		table.add(titleTable).width(188).left().expandX().row();
		
		table.add(new Image(skin.getDrawable("dividing_double_bar"))).fillX().expandX().height(3).padTop(1).padBottom(3).row();
		
		// The description key follows the same pattern with "_Description", and the text is
		// wrapped at 188 to match the title row.
		Label description = new Label(I18NGroup.Tutorial.localize(type.name() + "_Description"), skin.get("pathwaySmall", LabelStyle.class));
		description.setWrap(true);
		description.setColor(skin.getColor("itemDescription"));
		table.add(description).left().width(188).padTop(1).padLeft(2).row();
		
		// The button is added only when a listener is given, so a null listener gives a tip with
		// no button.
		if (clickListener != null) {
			// The button text comes from the Tutorial group with the Continue icon and the
			// eventChoice style. The same listener object is attached unchanged, so the caller
			// decides what a click does.
			TextButton codexButton = new GameUIStyles.GameUITextButton("Tutorial_OpenCodex", skin.get("eventChoice", TextButtonStyle.class), I18NGroup.Tutorial, EventChoiceIcon.Continue);
			codexButton.addListener(clickListener);
			table.add(codexButton).left().height(15).padTop(4);
		}
	}
	
	/**
	 * Tooltip for a perk in the skill tree: the perk name from the Perks group, a "type" line
	 * colored through skillTypeColorMap, a divider, then one line per effect.
	 */
	public static void fillTableWithSkillTreeTooltip(Table table, Perk perk) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		
		// Sets the perk before any GameUILabel is created, so labels built from perk-related ids
		// can use it.
		GameUITextProcessor.setPerk(perk);
		
		pingPong = false;
		
		// Skill Name
		Label nameLabel = new Label(I18NGroup.Perks.localize(perk.name).toUpperCase(), attributeAmountLabelStyle);
		// The name is localized directly from the perk's name field and uppercased here, then
		// wrapped at the tooltip width.
		nameLabel.setWrap(true);
		table.add(nameLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		
		// Skill Type
		GameUIStyles.GameUILabel skillTypeLabel = new GameUIStyles.GameUILabel("Tooltip_Skill_SkillType", attributeTitleLabelStyle, true);
		skillTypeLabel.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
		// The type label's key is built from the perk type's string form, "PerkType_" followed by
		// it.
		GameUIStyles.GameUILabel skillType = new GameUIStyles.GameUILabel("PerkType_" + perk.perkType, attributeTitleLabelStyle, true);
		// The color name comes from skillTypeColorMap and is then resolved in the skin, so each
		// perk type color must have an entry in the map.
		skillType.setColor(Graphics.assets.uiSkin.getColor(skillTypeColorMap.get(perk.perkTypeColor)));
		Table skillTypeTable = new Table();
		skillTypeTable.add(skillTypeLabel);
		skillTypeTable.add(skillType).padLeft(1);

		table.add(skillTypeTable).left().padLeft(2).row();
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		// Each effect is set in the text processor right before its label, so every line resolves
		// with its own effect.
		for (PerkEffect effect : perk.getEffects()) {
			GameUITextProcessor.setPerkEffect(effect);
			GameUIStyles.GameUILabel effectLabel = new GameUIStyles.GameUILabel(effect.getLocaId(), attributeTitleLabelStyle);
			effectLabel.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
			table.add(effectLabel).left().padLeft(2).row();
		}
	}
	
	/**
	 * Item skill tooltip: name, category, divider, description, then one row for each non-zero
	 * adjustment the entity has for this weapon type, armor type or item type. It returns the
	 * combined sign of those rows: None if there were none, Positive or Negative if all share one
	 * sign, and Mixed otherwise. entity must be non-null once an adjustment loop runs.
	 */
	public static AdjustmentType fillTableWithItemSkillTooltip(Table table, Entity entity, ItemTypeInterface itemSkill) {
		// Starting from None lets the first non-zero adjustment decide the result alone, since
		// None.getResult(x) returns x.
		AdjustmentType adjustmentType = AdjustmentType.None;
		
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		Drawable infoBarDrawable = Graphics.assets.uiSkin.getDrawable("info_bar");
		
		pingPong = false;
		
		// Skill Name
		GameUIStyles.GameUILabel skillNameLabel = new GameUIStyles.GameUILabel(itemSkill.getSkillLocaId(), attributeAmountLabelStyle, true);
		// The skill name comes from the skill's own localization id and always uses eventText,
		// unlike the item tooltips, which color names by rarity.
		skillNameLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		skillNameLabel.setWrap(true);
		table.add(skillNameLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		
		// Skill Category
		GameUIStyles.GameUILabel skillTypeLabel = new GameUIStyles.GameUILabel("Tooltip_Skill_SkillCategory", attributeTitleLabelStyle, true);
		skillTypeLabel.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
		// The category key is "Tooltip_SkillCategory_" plus the category's string form; the same
		// category value picks the color on the next line.
		GameUIStyles.GameUILabel skillCategory = new GameUIStyles.GameUILabel("Tooltip_SkillCategory_" + itemSkill.getItemCategory(), attributeTitleLabelStyle, true);
		// skillCategoryColorMap covers Weapon, Armor, Medkit, Repairkit and Grenade; the color
		// name it returns is resolved in the skin.
		skillCategory.setColor(Graphics.assets.uiSkin.getColor(skillCategoryColorMap.get(itemSkill.getItemCategory())));
		Table skillTypeTable = new Table();
		skillTypeTable.add(skillTypeLabel);
		skillTypeTable.add(skillCategory).padLeft(1);

		table.add(skillTypeTable).left().padLeft(2).row();		
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		// The description is added wrapped at the tooltip width. Like the name, it is built from
		// the skill's own localization id.
		GameUIStyles.GameUILabel skillDescription = new GameUIStyles.GameUILabel(itemSkill.getSkillDescriptionLocaId(), attributeTitleLabelStyle, false);
		skillDescription.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		skillDescription.setWrap(true);
		table.add(skillDescription).width(tooltipWidth).padLeft(2).row();
		
		// Rows are collected in this separate table, which is attached to the tooltip further down
		// only if at least one adjustment was non-zero.
		Table specialisationTable = new Table();
		// The branches dispatch on the runtime class of the skill. ItemType handles Medkit,
		// Repairkit and Grenade, and any other item type adds no rows; WeaponType and ArmorType
		// look up adjustments for that exact type.
		if (itemSkill instanceof ItemType) {
			ItemType anItemtype = (ItemType) itemSkill;
			if (anItemtype == ItemType.Medkit) {
				for (HealthKitAdjustmentType type : HealthKitAdjustmentType.values()) {
				    // Every HealthKitAdjustmentType is checked, and zero amounts are skipped, so
				    // only adjustments that actually apply get a row.
				    int amount = entity.adjustments.getHealthKitAdjustment(type);
				    if (amount != 0) {
				    	// The amount is stored in PerkUITextProcessor before the row is built, so
				    	// the row's "_Amount" text from the Perks group can show it.
				    	PerkUITextProcessor.setAdjustmentAmount(amount);
				    	// Zero never reaches this point, so amount >= 0 here means strictly
				    	// positive and selects green; any negative amount selects red.
				    	Color amountColor = amount >= 0 ? Graphics.assets.uiSkin.getColor("itemPositiveGreen") : Graphics.assets.uiSkin.getColor("itemNegativeRed");
				    	addAdjustmentTable(specialisationTable, "HealthKitAdjustmentType_" + type, "HealthKitAdjustmentType_" + type + "_Amount",
				    			Graphics.assets.uiSkin.getColor("itemAttributeMain"), amountColor, pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth);
				    	
				    	// Each row folds its sign into the running result. Example: amounts +2 and
				    	// then -1 give None, then Positive, then Mixed.
				    	if (amount > 0) {
				    		adjustmentType = adjustmentType.getResult(AdjustmentType.Positive);
				    	} else {
				    		adjustmentType = adjustmentType.getResult(AdjustmentType.Negative);
				    	}
				    }
				}
			} else if (anItemtype == ItemType.Repairkit) {
				// Same pattern as the medkit loop, with repair kit adjustments.
				for (RepairKitAdjustmentType type : RepairKitAdjustmentType.values()) {
				    int amount = entity.adjustments.getRepairKitAdjustment(type);
				    if (amount != 0) {
				    	PerkUITextProcessor.setAdjustmentAmount(amount);
				    	Color amountColor = amount >= 0 ? Graphics.assets.uiSkin.getColor("itemPositiveGreen") : Graphics.assets.uiSkin.getColor("itemNegativeRed");
				    	addAdjustmentTable(specialisationTable, "RepairKitAdjustmentType_" + type, "RepairKitAdjustmentType_" + type + "_Amount",
				    			Graphics.assets.uiSkin.getColor("itemAttributeMain"), amountColor, pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth);
				    	
				    	if (amount > 0) {
				    		adjustmentType = adjustmentType.getResult(AdjustmentType.Positive);
				    	} else {
				    		adjustmentType = adjustmentType.getResult(AdjustmentType.Negative);
				    	}
				    }
				}
			} else if (anItemtype == ItemType.Grenade) {
				// Same pattern for grenade adjustments.
				for (GrenadeAdjustmentType type : GrenadeAdjustmentType.values()) {
				    int amount = entity.adjustments.getGrenadeAdjustment(type);
				    if (amount != 0) {
				    	PerkUITextProcessor.setAdjustmentAmount(amount);
				    	Color amountColor = amount >= 0 ? Graphics.assets.uiSkin.getColor("itemPositiveGreen") : Graphics.assets.uiSkin.getColor("itemNegativeRed");
				    	addAdjustmentTable(specialisationTable, "GrenadeAdjustmentType_" + type, "GrenadeAdjustmentType_" + type + "_Amount",
				    			Graphics.assets.uiSkin.getColor("itemAttributeMain"), amountColor, pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth);
				    	
				    	if (amount > 0) {
				    		adjustmentType = adjustmentType.getResult(AdjustmentType.Positive);
				    	} else {
				    		adjustmentType = adjustmentType.getResult(AdjustmentType.Negative);
				    	}
				    }
				}
			}
		} else if (itemSkill instanceof WeaponType) {
			WeaponType weaponType = (WeaponType) itemSkill;
			// Weapon adjustments are looked up per weapon type and adjustment type, so the same
			// skill can show different rows for different weapon types.
			for (WeaponAdjustmentType type : WeaponAdjustmentType.values()) {
				int amount = entity.adjustments.getWeaponAdjustment(weaponType, type);
				// The aim modifier's sign is flipped before use, matching the inverted accuracy
				// comparison in the weapon tooltip. Example: an adjustment of -3 becomes +3, shows
				// in green and counts as Positive.
				if (type == WeaponAdjustmentType.AimModifier) {
					amount *= -1;
				}
				if (amount != 0) {
					PerkUITextProcessor.setAdjustmentAmount(amount);
					Color amountColor = amount >= 0 ? Graphics.assets.uiSkin.getColor("itemPositiveGreen") : Graphics.assets.uiSkin.getColor("itemNegativeRed");
					addAdjustmentTable(specialisationTable, "WeaponAdjustmentType_" + type, "WeaponAdjustmentType_" + type + "_Amount",
							Graphics.assets.uiSkin.getColor("itemAttributeMain"), amountColor, pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth);

					if (amount > 0) {
						adjustmentType = adjustmentType.getResult(AdjustmentType.Positive);
					} else {
						adjustmentType = adjustmentType.getResult(AdjustmentType.Negative);
					}
				}
			}
		} else if (itemSkill instanceof ArmorType) {
			ArmorType armorType = (ArmorType) itemSkill;
			// Armor adjustments are looked up per armor type, following the same pattern without
			// any sign flip.
			for (ArmorAdjustmentType type : ArmorAdjustmentType.values()) {
				int amount = entity.adjustments.getArmorAdjustment(armorType, type);
				if (amount != 0) {
					PerkUITextProcessor.setAdjustmentAmount(amount);
					Color amountColor = amount >= 0 ? Graphics.assets.uiSkin.getColor("itemPositiveGreen") : Graphics.assets.uiSkin.getColor("itemNegativeRed");
					addAdjustmentTable(specialisationTable, "ArmorAdjustmentType_" + type, "ArmorAdjustmentType_" + type + "_Amount",
							Graphics.assets.uiSkin.getColor("itemAttributeMain"), amountColor, pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, tooltipWidth);

					if (amount > 0) {
						adjustmentType = adjustmentType.getResult(AdjustmentType.Positive);
					} else {
						adjustmentType = adjustmentType.getResult(AdjustmentType.Negative);
					}
				}
			}
		}
		
		// The specialisation section exists only if at least one row was added; otherwise the
		// tooltip ends with the description.
		if (adjustmentType != AdjustmentType.None) {
			Table specialisationDivideTable = new Table();
			// The icon starts as the positive one and is replaced for Negative and Mixed, so a
			// Positive result keeps this default.
			Drawable specialisationDrawable = Graphics.assets.uiSkin.getDrawable("skill_icon_positive");
			
			if (adjustmentType == AdjustmentType.Negative) {
				specialisationDrawable = Graphics.assets.uiSkin.getDrawable("skill_icon_negative");
			} else if (adjustmentType == AdjustmentType.Mixed) {
				specialisationDrawable = Graphics.assets.uiSkin.getDrawable("skill_icon_mixed");
			}
			
			// The divider is drawn as bar, icon, bar, with the two bars sharing the width left
			// over by the 9-pixel icon and its 3-pixel side pads.
			specialisationDivideTable.add(new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"))).fillX().expandX().height(3).padTop(6).padBottom(5);
			specialisationDivideTable.add(new Image(specialisationDrawable)).width(9).padLeft(3).padRight(3);
			specialisationDivideTable.add(new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"))).fillX().expandX().height(3).padTop(6).padBottom(5);
			
			GameUIStyles.GameUILabel skillSpecialisation = new GameUIStyles.GameUILabel("Tooltip_Skill_SkillTraits", attributeTitleLabelStyle, true);
			skillSpecialisation.setColor(Graphics.assets.uiSkin.getColor("eventText"));
			
			// The divider row and the collected rows are both fixed to the tooltip width. The rows
			// table is the last cell and ends no row.
			table.add(specialisationDivideTable).width(tooltipWidth).row();
			table.add(specialisationTable).width(tooltipWidth);
		}
		
		// The caller receives the same combined sign that chose the divider icon, so it can mark
		// the skill to match.
		return adjustmentType;
	}
	
	/**
	 * Perk tooltip: a name line from a shared localization id, a divider, one line per effect, and
	 * a green note for event perks.
	 */
	public static void fillTableWithPerkTooltip(Table table, Perk perk) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		Drawable infoBarDrawable = Graphics.assets.uiSkin.getDrawable("info_bar");
		
		pingPong = false;
		
		// The name label uses the generic "PerksPane_Label_Name" id, so the perk must already be
		// set in the text processor when that label is created.
		GameUITextProcessor.setPerk(perk);
		
		// Perk Name
		GameUIStyles.GameUILabel perkLabel = new GameUIStyles.GameUILabel("PerksPane_Label_Name", attributeAmountLabelStyle, true);
		// The name is drawn in eventText and wrapped at the tooltip width, like the item skill
		// name.
		perkLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		perkLabel.setWrap(true);
		table.add(perkLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		// As in the skill tree tooltip, each effect is set right before its own label.
		for (PerkEffect effect : perk.getEffects()) {
			GameUITextProcessor.setPerkEffect(effect);
			GameUIStyles.GameUILabel effectLabel = new GameUIStyles.GameUILabel(effect.getLocaId(), attributeTitleLabelStyle);
			effectLabel.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
			table.add(effectLabel).left().padLeft(2).row();
		}
		
		// Event perks get an extra wrapped line, set 5 pixels below the effects, from the
		// "PerksPane_TemporaryPerk" id.
		if (perk.isEventPerk) {
			GameUIStyles.GameUILabel effectLabel = new GameUIStyles.GameUILabel("PerksPane_TemporaryPerk", attributeTitleLabelStyle);
			effectLabel.setWrap(true);
			effectLabel.setColor(Graphics.assets.uiSkin.getColor("itemPositiveGreen"));
			table.add(effectLabel).width(tooltipWidth).left().padLeft(2).padTop(5).row();			
		}
	}
	
	/**
	 * Action tooltip built from keys derived from actionId and actionType: "Action_" for the name,
	 * "ActionType_" for the type line and "ActionDescription_" for the text, plus a bravery cost
	 * row when the cost is positive.
	 */
	public static void fillTableWithActionTooltip(Table table, String actionId, ActionType actionType, int braveryCosts) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		
		// Action Name
		GameUIStyles.GameUILabel actionNameLabel = new GameUIStyles.GameUILabel("Action_" + actionId, attributeAmountLabelStyle, true);
		// The name is wrapped at the tooltip width and drawn in eventText.
		actionNameLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		actionNameLabel.setWrap(true);
		table.add(actionNameLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		
		Table actionTypeTable = new Table();
		// The type line's key is "ActionType_" plus the action type's string form.
		GameUIStyles.GameUILabel actionTypeLabel = new GameUIStyles.GameUILabel("ActionType_" + actionType, attributeTitleLabelStyle, true);
		actionTypeLabel.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
		actionTypeTable.add(actionTypeLabel).padLeft(2);

		table.add(actionTypeTable).left().padBottom(1).row();		
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		// The description is built from "ActionDescription_" plus the same action id used for the
		// name.
		GameUIStyles.GameUILabel actionDescription = new GameUIStyles.GameUILabel("ActionDescription_" + actionId, attributeTitleLabelStyle, false);
		actionDescription.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		actionDescription.setWrap(true);
		table.add(actionDescription).width(tooltipWidth).padLeft(2).row();
		
		// A zero or negative cost adds no requirement row at all.
		if (braveryCosts > 0) {
			Table braveryTable = new Table();
			// Puts the cost into global value slot 0 of the text processor before the two
			// requirement labels are built from their ids.
			GameUITextProcessor.setGlobalValue(0, braveryCosts);
			GameUIStyles.GameUILabel requirementTypeLabel = new GameUIStyles.GameUILabel("ActionRequirement_Generic", attributeTitleLabelStyle, false);
			requirementTypeLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));
			GameUIStyles.GameUILabel actionRequirementLabel = new GameUIStyles.GameUILabel("ActionRequirement_Bravery", attributeTitleLabelStyle, false);
			actionRequirementLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));
			// The row reads: generic requirement text, then the bravery icon, then the bravery
			// amount text, left-aligned under the description.
			braveryTable.add(requirementTypeLabel);
			braveryTable.add(new Image(Graphics.assets.uiSkin.getDrawable("bravery_icon"))).padTop(1).padLeft(1);
			braveryTable.add(actionRequirementLabel);
			
			table.add(braveryTable).left().padBottom(1).padLeft(2).padTop(5).row();
		}
	}
	
	/**
	 * Single-label tooltip. With wrapping, the label is fixed to the given width, or to
	 * tooltipWidth for -1; without wrapping, it is as wide as its text. addGenericTooltip wraps
	 * only when given an explicit width, so the -1 fallback is reached only by direct calls that
	 * pass wrapTooltip as true.
	 */
	public static void fillTableWithMiscTooltip(Table table, String tooltipId, boolean wrapTooltip, int width) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		
		// Tooltip Text
		GameUIStyles.GameUILabel tooltipLabel = new GameUIStyles.GameUILabel(tooltipId, attributeTitleLabelStyle, false);
		// The text comes from the tooltip id and is drawn in eventText.
		tooltipLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		tooltipLabel.setWrap(wrapTooltip);
		
		if (wrapTooltip) {
			// Example: width 200 fixes the label to 200 and wraps at it, while width -1 falls back
			// to 138.
			table.add(tooltipLabel).left().width(width == -1 ? tooltipWidth : width).padTop(1).padLeft(2).padRight(2).row();
		} else {
			table.add(tooltipLabel).left().padTop(1).padLeft(2).padRight(2).row();
		}
		

		// Packing sizes the table to its preferred size right away, so it already has its final
		// size when it is handed to a tooltip.
		table.pack();
	}
	
	/**
	 * Character stat tooltip. Both the title and description keys are built from the attribute's
	 * toString: "CharacterStats_" and "CharacterStatsDescription_".
	 */
	public static void fillTableWithStatsTooltip(Table table, EntityAttribute attribute) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		
		// Stat Name
		GameUIStyles.GameUILabel statsNameLabel = new GameUIStyles.GameUILabel("CharacterStats_" + attribute.toString(), attributeAmountLabelStyle, true);
		// The title is wrapped at the tooltip width in eventText, like the action name.
		statsNameLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		statsNameLabel.setWrap(true);
		table.add(statsNameLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		// The description is wrapped at the same width below the divider.
		GameUIStyles.GameUILabel actionDescription = new GameUIStyles.GameUILabel("CharacterStatsDescription_" + attribute.toString(), attributeTitleLabelStyle, false);
		actionDescription.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		actionDescription.setWrap(true);
		table.add(actionDescription).width(tooltipWidth).padLeft(2).row();
	}
	
	/**
	 * Passing -1 means the tooltip text does not wrap and the tooltip is as wide as its text.
	 */
	public static void addGenericTooltip(Actor actor, String tooltipId) {
		addGenericTooltip(actor, tooltipId, -1);
	}
	
	/**
	 * Builds a padded, framed table once, fills it through fillTableWithMiscTooltip and attaches
	 * an AdvancedToolTip listener that uses the shared manager. Wrapping is on exactly when a
	 * width other than -1 is given.
	 */
	public static void addGenericTooltip(Actor actor, String tooltipId, int width) {
		Table toolTipTable = new Table();
		toolTipTable.pad(4);
		toolTipTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
		
		// Wrapping is derived from the width: -1 means a single unwrapped line, and any other
		// value wraps at that width.
		TooltipsHelper.fillTableWithMiscTooltip(toolTipTable, tooltipId, width != -1, width);
		
		// Every tooltip made here registers with the one AdvancedToolTipManager instance.
		AdvancedToolTipManager manager = AdvancedToolTipManager.getInstance();
		actor.addListener(new AdvancedToolTip<Actor>(toolTipTable, manager));
	}
	
	/**
	 * Fixed gamble information tooltip: an icon and a large title, a divider, and a wrapped
	 * description, attached to the actor through AdvancedToolTip and the shared manager.
	 */
	public static void addGambleInfoTooltip(Actor actor) {
		Table toolTipTable = new Table();
		toolTipTable.pad(4);
		toolTipTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
		
		Skin skin = Graphics.assets.uiSkin;
		
		// The title uses the pathwayLarge style, not the pathwayLargeNarrowLine style the other
		// titles use.
		Label perkLabel = new GameUIStyles.GameUILabel("GambleInfo_Title", skin.get("pathwayLarge", Label.LabelStyle.class), true);
		Table labelTable = new Table();
		labelTable.add(new Image(skin.getDrawable("white_gamble"))).padRight(4);
		labelTable.add(perkLabel).padTop(3).row();
		toolTipTable.add(labelTable).left().expandX().row();
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		toolTipTable.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		GameUIStyles.GameUILabel itemDescription = new GameUIStyles.GameUILabel("GambleOption_Info", skin.get("pathwaySmall", Label.LabelStyle.class));
		itemDescription.setWrap(true);
		itemDescription.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
		// 138 - 8 = 130: the description is 8 narrower than tooltipWidth, matching the table's
		// 4-pixel padding on each side.
		toolTipTable.add(itemDescription).width(tooltipWidth - 8).left().padLeft(2);

		AdvancedToolTipManager manager = AdvancedToolTipManager.getInstance();
		actor.addListener(new AdvancedToolTip<Actor>(toolTipTable, manager));
	}
	
	/**
	 * Resource upgrade tooltip: a green, unwrapped title with a resource icon, a divider and a
	 * wrapped description, all 160 wide, attached to the actor through AdvancedToolTip and the
	 * shared manager.
	 */
	public static void addResourceUpgradeTooltip(Actor actor, String titleId, String tooltipId, ItemType resourceType) {
		Table table = new Table();
		table.pad(4);
		table.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
		
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);

		Color fuelAndCashColor = Graphics.assets.uiSkin.getColor("resourceGreen");
		
		pingPong = false;
		
		// Item Name
		GameUIStyles.GameUILabel nameLabel = new GameUIStyles.GameUILabel(titleId, attributeAmountLabelStyle, true);
		nameLabel.setWrap(false);

		nameLabel.setColor(fuelAndCashColor);
		
		Table fuelAndCashTable = new Table();
		
		Drawable iconDrawable = null;
		
		// Fuel and Ammo pick their icons here; for any other resourceType the drawable stays null.
		if (resourceType == ItemType.Fuel) {
			iconDrawable = Graphics.assets.uiSkin.getDrawable("tooltip_fuel_icon");
		} else if (resourceType == ItemType.Ammo) {
			iconDrawable = Graphics.assets.uiSkin.getDrawable("tooltip_ammo_icon");
		}
		
		// The icon cell expands and aligns left and top, so the icon sits right after the title
		// text, as in the misc item tooltip.
		Image iconImage = new Image(iconDrawable);		
		fuelAndCashTable.add(nameLabel).left();
		fuelAndCashTable.add(iconImage).padLeft(2).expandX().left().top();
		
		// This tooltip uses a fixed width of 160 instead of tooltipWidth, for both the title row
		// and the description.
		table.add(fuelAndCashTable).left().width(160).padTop(2).padLeft(2).row();
		
		GameUIStyles.GameUILabel itemDescription = new GameUIStyles.GameUILabel(tooltipId, attributeTitleLabelStyle);
		itemDescription.setWrap(true);
		itemDescription.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).height(3).padTop(3).fillX().expandX().padBottom(3).row();
		table.add(itemDescription).width(160).left().padLeft(2);
		
		AdvancedToolTipManager manager = AdvancedToolTipManager.getInstance();
		actor.addListener(new AdvancedToolTip<Actor>(table, manager));
	}
	
	/**
	 * Compact hover tooltip for a target entity: name with a friend or foe icon, then health and
	 * armor rows, 85 wide. Depending on action, an extra box is added as a free child actor rather
	 * than a cell: an action box for actions other than None and ReviveInfo, a hint below for None
	 * on a type 1 target, or revive info below for ReviveInfo on a type 0 target. Returns a width
	 * the caller can use.
	 */
	public static int fillTableWithEntityTooltip(Entity source, Entity target, int tileX, int tileY, EntityTooltipAction action, Table table) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		
		Drawable infoBarDrawable = Graphics.assets.uiSkin.getDrawable("info_bar");
		
		// Primes the text processor with the target, so the health and armor amount ids are read
		// from it and not from the source.
		GameUITextProcessor.setEntity(target);
		
		// Entity tooltips are narrower than item tooltips; every width in this method is derived
		// from this value.
		int width = 85;
		
		Table nameTable = new Table();
		Image friendlyEnemyIcon = null;
		// A type of 0 gets the friendly icon and any other value gets the enemy icon. The hint
		// branches below test 0 and 1 explicitly.
		if (target.type == 0) {
			friendlyEnemyIcon = new Image(Graphics.assets.uiSkin.getDrawable("friendly_unit_icon"));
		} else {
			friendlyEnemyIcon = new Image(Graphics.assets.uiSkin.getDrawable("enemy_unit_icon"));
		}
		nameTable.add(friendlyEnemyIcon).width(7).height(6).padRight(2).padBottom(1);
		
		GameUIStyles.GameUILabel entityName = new GameUIStyles.GameUILabel(target.name, attributeTitleLabelStyle, true);
		entityName.setColor(Color.WHITE);
		entityName.setWrap(true);
		entityName.setAlignment(Align.left);
		// 85 - 10 = 75 leaves room for the 7-pixel icon and its 2-pixel right pad within the name
		// row.
		nameTable.add(entityName).left().width(width - 10).padTop(1);
		
		table.add(nameTable).width(width).row();

		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().width(width).height(3).padTop(2).padBottom(3).row();
		
		// Both rows color title and value alike; the striping depends on the shared flag as left
		// at this point.
		addAttributeTable(table, "Tooltip_Entity_Health", "Tooltip_Entity_HealthAmount", Graphics.assets.uiSkin.getColor("damageRed"), Graphics.assets.uiSkin.getColor("damageRed"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, width);
		addAttributeTable(table, "Tooltip_Entity_Armor", "Tooltip_Entity_ArmorAmount", Graphics.assets.uiSkin.getColor("armorBlue"), Graphics.assets.uiSkin.getColor("armorBlue"), pingPongDrawable(infoBarDrawable), attributeTitleLabelStyle, width);
			
		// Add action tooltip if necessary
		if (action != EntityTooltipAction.None && action != EntityTooltipAction.ReviveInfo) {
			// The action box has its own frame and padding, because it is placed as a separate
			// actor beside the tooltip, not inside its cell layout.
			Table actionTooltipTable = new Table();
			actionTooltipTable.pad(4);
			actionTooltipTable.padBottom(3);
			
			actionTooltipTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
			
			// Attack and Melee differ only in their text id; both get the hit chance from the
			// source's current position.
			if (action == EntityTooltipAction.Attack) {
				int hitchance = Queries.simulation.getHitchanceForTarget(source, target);
				
				GameUIStyles.GameUILabel actionTooltipText =  new GameUIStyles.GameUILabel("ActionTooltip_Attack", attributeTitleLabelStyle, true);				
				
				actionTooltipTable.add(actionTooltipText).left();
				actionTooltipTable.add(getActionArrow(Graphics.assets.uiSkin.getColor("damageRed"))).expandX().padBottom(2).padLeft(2).padRight(2).center();
				GameUIStyles.GameUILabel hitchanceLabel =  new GameUIStyles.GameUILabel(hitchance + "%", attributeTitleLabelStyle, true);
				hitchanceLabel.setColor(Graphics.assets.uiSkin.getColor("damageRed"));				
				actionTooltipTable.add(hitchanceLabel);
			} else if (action == EntityTooltipAction.Melee) {
				int hitchance = Queries.simulation.getHitchanceForTarget(source, target);
				
				GameUIStyles.GameUILabel actionTooltipText =  new GameUIStyles.GameUILabel("ActionTooltip_Melee", attributeTitleLabelStyle, true);				
				
				actionTooltipTable.add(actionTooltipText).left();
				actionTooltipTable.add(getActionArrow(Graphics.assets.uiSkin.getColor("damageRed"))).expandX().padBottom(2).padLeft(2).padRight(2).center();
				GameUIStyles.GameUILabel hitchanceLabel =  new GameUIStyles.GameUILabel(hitchance + "%", attributeTitleLabelStyle, true);
				hitchanceLabel.setColor(Graphics.assets.uiSkin.getColor("damageRed"));				
				actionTooltipTable.add(hitchanceLabel);
			} else if (action == EntityTooltipAction.SidestepAttack) {
				// Only this branch uses tileX and tileY: the hit chance is computed as if the
				// source attacked from that tile.
				int hitchance = Queries.simulation.getHitchanceForTargetFromTile(source, target, tileX, tileY);

				GameUIStyles.GameUILabel actionTooltipText =  new GameUIStyles.GameUILabel("ActionTooltip_Attack", attributeTitleLabelStyle, true);				
				
				actionTooltipTable.add(actionTooltipText).left();
				actionTooltipTable.add(getActionArrow(Graphics.assets.uiSkin.getColor("damageRed"))).expandX().padBottom(2).padLeft(2).padRight(2).center();
				GameUIStyles.GameUILabel hitchanceLabel =  new GameUIStyles.GameUILabel(hitchance + "%", attributeTitleLabelStyle, true);
				hitchanceLabel.setColor(Graphics.assets.uiSkin.getColor("damageRed"));				
				actionTooltipTable.add(hitchanceLabel);
			} else if (action == EntityTooltipAction.Heal) {
				// Heal and Repair show an amount instead of a hit chance, in the medkit green
				// color.
				GameUIStyles.GameUILabel actionTooltipText =  new GameUIStyles.GameUILabel("ActionTooltip_Heal", attributeTitleLabelStyle, true);				

				actionTooltipTable.add(actionTooltipText).left();
				
				// The amount comes from the source's active medkit, so the label shows what the
				// source would heal, for example "+25 HP".
				Medkit activeMedKit = source.getActiveMedkit();
				int healAmount = source.getMedkitAttribute(MedkitAttribute.HealthAmount, activeMedKit);
				
				actionTooltipTable.add(getActionArrow(Graphics.assets.uiSkin.getColor("medkitGreen"))).expandX().padBottom(2).padLeft(2).padRight(2).center();
				GameUIStyles.GameUILabel healLabel =  new GameUIStyles.GameUILabel("+" + healAmount + " HP", attributeTitleLabelStyle, true);
				healLabel.setColor(Graphics.assets.uiSkin.getColor("medkitGreen"));				
				actionTooltipTable.add(healLabel);
			} else if (action == EntityTooltipAction.Repair) {
				// The repair amount comes from the source's active repair kit and is shown like
				// "+20 AR".
				GameUIStyles.GameUILabel actionTooltipText =  new GameUIStyles.GameUILabel("ActionTooltip_Repair", attributeTitleLabelStyle, true);				

				actionTooltipTable.add(actionTooltipText).left();
				
				Repairkit repairkit = source.getActiveRepairkit();
				int repairAmount = source.getRepairkitAttribute(RepairkitAttribute.RepairAmount, repairkit);
				
				actionTooltipTable.add(getActionArrow(Graphics.assets.uiSkin.getColor("medkitGreen"))).expandX().padBottom(2).padLeft(2).padRight(2).center();
				GameUIStyles.GameUILabel healLabel =  new GameUIStyles.GameUILabel("+" + repairAmount + " AR", attributeTitleLabelStyle, true);
				healLabel.setColor(Graphics.assets.uiSkin.getColor("medkitGreen"));				
				actionTooltipTable.add(healLabel);
			} else {
				// Skills name themselves; one aimed at another party also shows the hit chance.
				actionTooltipTable.add(new GameUIStyles.GameUILabel("ActionTooltip_" + action.name(), attributeTitleLabelStyle, true)).left();
				// The hit chance part is shown only when the parties differ, and it is computed
				// from the source's current position as for Attack.
				if (target.party != source.party) {
					actionTooltipTable.add(getActionArrow(Graphics.assets.uiSkin.getColor("damageRed"))).expandX().padBottom(2).padLeft(2).padRight(2).center();
					GameUIStyles.GameUILabel hitchanceLabel =  new GameUIStyles.GameUILabel(Queries.simulation.getHitchanceForTarget(source, target) + "%", attributeTitleLabelStyle, true);
					hitchanceLabel.setColor(Graphics.assets.uiSkin.getColor("damageRed"));
					actionTooltipTable.add(hitchanceLabel);
				}
			}
			
			// The box is offset by half the main table's preferred width to the right and half its
			// own height plus 5 downward. Example: a preferred width of 95 and a box height of 20
			// give dx 47 and dy -15.
			int dx = (int) (table.getPrefWidth() * 0.5f);
			int dy = (int) (-actionTooltipTable.getPrefHeight() * 0.5f) - 5;
			// Packing before positioning gives the box its preferred size; adding it with addActor
			// places it outside the table's cell layout, so it can reach past the table's edges.
			actionTooltipTable.pack();
			actionTooltipTable.setPosition(dx, dy);
			table.addActor(actionTooltipTable);
			
			// Example: a table width of 95, a box width of 60 and a dx of 47 return 95 + 60 - 47 =
			// 108. The result is truncated to an int.
			return (int) (table.getWidth() + actionTooltipTable.getPrefWidth()) - dx;
		} else if (action == EntityTooltipAction.None && target.type == 1) {
			// Shown with no action on a type 1 target: a hint box below the tooltip with the
			// alternate view text.
			Table alternateViewTable = new Table();
				
			GameUIStyles.GameUILabel alternateViewText =  new GameUIStyles.GameUILabel("ActionTooltip_AlternateView", attributeTitleLabelStyle, true);
			alternateViewText.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
			alternateViewText.setWrap(true);
			alternateViewText.setWidth(width);
			
			// The main table is packed first, so its preferred width is final when the hint is
			// widened to match it below.
			table.pack();
			
			// The top-cut frame lets the hint read as a continuation of the tooltip above it.
			alternateViewTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window_topcut"));
			alternateViewTable.add(alternateViewText).width(width).left().padTop(4);
			
			// The y position of minus the box height plus 2 puts the hint just below the table
			// origin, overlapping it by 2 pixels.
			alternateViewTable.setPosition(0, -alternateViewTable.getPrefHeight() + 2);
			alternateViewTable.pack();
			// The hint is stretched to the width of the main table, which can be wider than the 85
			// wrap width of its text.
			alternateViewTable.setWidth(table.getPrefWidth());
			
			table.addActor(alternateViewTable);
		} else if (action == EntityTooltipAction.ReviveInfo && target.type == 0) {
			Table alternateViewTable = new Table();
			GameUIStyles.GameUILabel alternateViewText =  new GameUIStyles.GameUILabel("ActionTooltip_ReviveInfo", attributeTitleLabelStyle, true);
			alternateViewText.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
			alternateViewText.setWrap(true);
			alternateViewText.setWidth(width);
			
			table.pack();
			
			alternateViewTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window_topcut"));
			alternateViewTable.add(alternateViewText).left().width(width).padTop(4);
			// Here the box is packed before positioning, so the y offset uses its packed preferred
			// height.
			alternateViewTable.pack();
			alternateViewTable.setPosition(0, -alternateViewTable.getPrefHeight() + 2);
			alternateViewTable.setWidth(table.getPrefWidth());
			
			table.addActor(alternateViewTable);
		}
		// For the hint cases and the no-box case this is the table's current width. The hint boxes
		// hang below the table and do not change it.
		return (int) table.getWidth();
	}
	
	/**
	 * Difficulty slider tooltip: a wrapped title, a divider and a wrapped description from the
	 * given ids. The description label is returned so the caller holds a direct reference to it.
	 */
	public static Label fillWithDifficultySliderTooltip(Table table, String nameId, String tooltipId) {
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
		
		// Title
		GameUIStyles.GameUILabel skillNameLabel = new GameUIStyles.GameUILabel(nameId, attributeAmountLabelStyle, true);
		skillNameLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		skillNameLabel.setWrap(true);
		table.add(skillNameLabel).left().width(tooltipWidth).padTop(1).padLeft(2).row();
		
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		table.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		GameUIStyles.GameUILabel skillDescription = new GameUIStyles.GameUILabel(tooltipId, attributeTitleLabelStyle, false);
		skillDescription.setColor(Graphics.assets.uiSkin.getColor("eventText"));
		skillDescription.setWrap(true);
		table.add(skillDescription).width(tooltipWidth).padLeft(2).row();
		
		// This is the same label instance that was added to the table, not a copy.
		return skillDescription;
	}
	
	/**
	 * Achievement tooltip. It clears the table first, so the same table can be refilled on each
	 * hover. The left column has the title, description and, for counter conditions, a progress
	 * bar; the right column shows the first reward. When the achievement is unlocked but not
	 * claimed, a notice box hangs below the table.
	 */
	public static void fillTableWithAchievementsTooltip(Table table, Achievement achievement, AchievementsGrid.AchievementsMode mode) {
		// This is the only fill method that removes earlier content; the others only append.
		table.clearChildren();
		
		// Main table
		table.pad(5);
		
		LabelStyle attributeTitleLabelStyle = Graphics.assets.uiSkin.get("pathwaySmall", LabelStyle.class);
		LabelStyle attributeAmountLabelStyle = Graphics.assets.uiSkin.get("pathwayLargeNarrowLine", LabelStyle.class);
	
		// Text Elements Table - Left Part
		Table textElementsTable = new Table();
		
		// The reward column is filled below from the first action, and is set to null when the
		// reward is shown in the left column instead.
		Table rewardTable = new Table();
		
		// Title
		GameUIStyles.AchievementsLabel nameLabel = new GameUIStyles.AchievementsLabel(GameUIStyles.AchievementsLabel.Type.Title, achievement, attributeAmountLabelStyle, true);
		// Achievement titles always use the legendary rarity color, whatever the rewards are.
		nameLabel.setColor(InventorySlotActor.rarityColorMap.get(Rarity.Legendary));
		nameLabel.setWrap(true);
		textElementsTable.add(nameLabel).left().width(achievementWidth).padTop(1).padLeft(2).row();
		
		// Divider
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"));
		textElementsTable.add(image).fillX().expandX().height(3).padTop(2).padBottom(3).row();
		
		// Description
		GameUIStyles.AchievementsLabel descriptionLabel = new GameUIStyles.AchievementsLabel(GameUIStyles.AchievementsLabel.Type.Description, achievement, attributeTitleLabelStyle, true);
		// The description wraps at achievementWidth, in the grey achievements description color.
		descriptionLabel.setColor(Graphics.assets.uiSkin.getColor("achievementsDescGrey"));
		descriptionLabel.setWrap(true);
		textElementsTable.add(descriptionLabel).left().width(achievementWidth).padTop(1).padLeft(2).row();
		
		// Progress Bar --> Only added for counter conditions
		AchievementCondition condition = achievement.conditions[0];
		
		// Only the first condition decides whether a progress bar is shown, so conditions must
		// have at least one element.
		if (condition.type.subtype == GameStatsSubtype.Counter) {
		
			// Example: a current count of 12 against a required 10 is capped at 10 before the bar
			// is built, so the bar shows 10 of 10, not more than full.
			int currentCounter = condition.getCurrentAmount();
			int maxCounter = condition.getRequiredAmount();

			// Clamp to the required amount
			currentCounter = Math.min(currentCounter, maxCounter);

			// The bar gets the capped current amount and the required amount, and sits 23 pixels
			// high under the description.
			AchievementProgressBar progressBar = new AchievementProgressBar(currentCounter, maxCounter);

			textElementsTable.add(progressBar).height(23).left().top().padLeft(3).row();
		}
		
		//
		// Render Reward Table - Right part -> Depending on the reward, add the proper icon
		//
		
		if (achievement.actions != null && achievement.actions.length > 0) {
		
			// Only the first action is shown, even when an achievement has several.
			AchievementAction action = achievement.actions[0];
			
			// The four branches cover ItemDropAction, UnlockCharacterAction, UnlockAdventureAction
			// and XPAction; any other action type leaves the reward column empty.
			if (action instanceof ItemDropAction) {
				GameUIStyles.GameUILabel rewardsLabel = new GameUIStyles.GameUILabel("Achievement_Reward_Label",
						Graphics.assets.uiSkin.get("achievementRewardTextStyle", LabelStyle.class), true);
				rewardTable.add(rewardsLabel).expandX().padTop(3).center().row();

				ItemDropAction itemAction = (ItemDropAction) action;
				// A fresh slot that accepts any item holds a clone looked up by id with the reward
				// amount, so the real inventory is not touched by this preview.
				ItemSlot itemSlot = new ItemSlot(ItemSlotType.Any);
				// The amount from the action goes into the slot, so the preview shows the reward's
				// stack size.
				itemSlot.setItem(Queries.simulation.getItemCloneById(itemAction.itemId), itemAction.amount);
				// The slot actor is built in its Achievement mode for display inside this tooltip.
				InventorySlotActor inventorySlot = new InventorySlotActor(itemSlot,
						InventorySlotActor.InventorySlotActorType.Achievement);
				rewardTable.add(inventorySlot).padTop(5).padBottom(5).padLeft(5).padRight(5).left().expandX();

			} else if (action instanceof UnlockCharacterAction) {
				UnlockCharacterAction unlockAction = (UnlockCharacterAction) action;

				GameUIStyles.GameUILabel rewardsLabel = new GameUIStyles.GameUILabel("Achievement_Unlock_Label",
						Graphics.assets.uiSkin.get("achievementRewardTextStyle", LabelStyle.class), true);
				rewardTable.add(rewardsLabel).expandX().padTop(3).center().row();

				// The character's portrait is a skin drawable named in its entity data, found
				// through the character id.
				EntityData unlockedEntity = PulpHero.entities.getEntityData(unlockAction.characterId);
				Image unlockedCharacter = new Image(Graphics.assets.uiSkin.getDrawable(unlockedEntity.portrait));
				rewardTable.add(unlockedCharacter).padTop(3).padBottom(5).padLeft(5).padRight(5);

			} else if (action instanceof UnlockAdventureAction) {
				UnlockAdventureAction unlockAdventureAction = (UnlockAdventureAction) action;

				// The adventure is looked up by id, and its localization group id plus "_Title"
				// gives the name shown for it.
				AdventureConfiguration adventureUnlocked = PulpHero.adventures.getAdventureById(unlockAdventureAction.adventureId);

				// The adventure name goes into the left text column, in the legendary color, under
				// the description.
				GameUIStyles.GameUILabel rewardsLabel = new GameUIStyles.GameUILabel(adventureUnlocked.desc.locaGroupId + "_Title", attributeAmountLabelStyle, true);
				rewardsLabel.setColor(InventorySlotActor.rarityColorMap.get(Rarity.Legendary));
				textElementsTable.add(rewardsLabel).expandX().left().padTop(5).center().row();
				// With no reward column, no divider is added below, and the later add of null
				// gives an empty cell.
				rewardTable = null;

			} else if (action instanceof XPAction) {
				XPAction xpAction = (XPAction) action;

				// The XP amount is shown as a plain number in xpGreen, with an image of the XP
				// text below it.
				Label rewardsLabel = new Label(String.valueOf(xpAction.amount), Graphics.assets.uiSkin
						.get("pathwayLarge", LabelStyle.class));
				rewardsLabel.setColor(Graphics.assets.uiSkin.getColor("xpGreen"));
				rewardTable.add(rewardsLabel).expandX().padTop(3).center().row();

				Image rewardImage = new Image(Graphics.assets.uiSkin.getDrawable("xp_achievement_text"));
				rewardTable.add(rewardImage).padTop(2).padBottom(5).padLeft(5).padRight(5);
			}

		}
		
		// Left wrapper table
		table.add(textElementsTable).top().expandY();
				
		// The vertical divider appears only when there is a reward column.
		if (rewardTable != null) {
			Image divider = new Image(Graphics.assets.uiSkin.getDrawable("reward-divider-bar"));
			table.add(divider).fillY().width(1).padTop(4).padBottom(4).padLeft(5).padRight(3);
		}
		
		// Right wrapper table
		table.add(rewardTable).center().expandY();
		
		// The notice is added only for unlocked achievements whose reward has not been claimed.
		// The table is packed first, so its preferred width is ready for the notice below.
		if (Queries.achievements.isUnlocked(achievement.id) && !Queries.achievements.isClaimed(achievement.id)) {
			table.pack();
			
			// Notice for unlocked achievements whose reward has not been claimed yet
			String localisationString = mode == AchievementsGrid.AchievementsMode.Default ? 
					"Achievement_Info_Claim_Label" : "Achievement_Info_NoClaim_Label";
			
			// The chosen key is localized from the GameUI group and uppercased here.
			Label titleLabel = new Label(I18NGroup.GameUI.localize(localisationString).toUpperCase(), attributeTitleLabelStyle);
			titleLabel.setColor(Graphics.assets.uiSkin.getColor("achievementsDescGrey"));
			// In Default mode the claim notice uses the legendary color; other modes keep the grey
			// set on the line before.
			if (mode == AchievementsGrid.AchievementsMode.Default) {
				titleLabel.setColor(InventorySlotActor.rarityColorMap.get(Rarity.Legendary));
			}
			
			// The notice uses the top-cut frame, like the entity tooltip hints, so it reads as
			// part of the box above.
			Table toolTipTable = new Table();
			toolTipTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window_topcut"));
			toolTipTable.add(titleLabel).left().padTop(4);
			// Positioned from its preferred height to hang 2 pixels into the bottom of the table,
			// then packed and stretched to the table's width.
			toolTipTable.setPosition(0, -toolTipTable.getPrefHeight() + 2);
			toolTipTable.pack();
			toolTipTable.setWidth(table.getPrefWidth());
			table.addActor(toolTipTable);
		}
	}
	
	/**
	 * Builds the arrow between an action label and its number: the solid arrow image with the
	 * looping animated arrow drawn on top, tinted with the given color. The group is sized to the
	 * solid image, so the layout cell reserves that much room.
	 */
	private static NoTransformGroup getActionArrow(Color color) {
		NoTransformGroup actionTooltipGroup = new NoTransformGroup();
		
		// The animated drawable is fetched from the skin by name, and its mode is set to loop
		// before it is wrapped in an image.
		AnimatedDrawable animDrawable = Graphics.assets.uiSkin.get("actionArrow", AnimatedDrawable.class);
		animDrawable.setMode(AnimationMode.Loop);
		AnimatedImage animImage = new AnimatedImage(animDrawable);
		animImage.setColor(color);
		
		// The solid image is added first, so the animated one draws over it.
		Image image = new Image(Graphics.assets.uiSkin.getDrawable("tooltip_action_arrow_solid"));
		actionTooltipGroup.addActor(image);
		actionTooltipGroup.addActor(animImage);
		
		// Setting the group's size lets the table cell measure this group like a normal widget,
		// with the solid image's preferred size.
		actionTooltipGroup.setSize(image.getPrefWidth(), image.getPrefHeight());
		
		return actionTooltipGroup;
	}

	/**
	 * Overload for rows without a comparison: it passes null, so no arrow cell is added.
	 */
	private static void addAttributeTable(Table table, String titleLocaId, String amountLocaId, Color labelColor, Color valueColor, Drawable tableBackground, LabelStyle labelStyle, int width) {
		addAttributeTable(table, titleLocaId, amountLocaId, labelColor, valueColor, tableBackground, labelStyle, width, null);
	}
	
	/**
	 * One attribute row: an optional background, the title, an expanding spacer, an optional
	 * arrow, and the value pushed to the right edge. A width of -1 leaves the row unfixed so it
	 * fills its column; any other value fixes it.
	 */
	private static void addAttributeTable(Table table, String titleLocaId, String amountLocaId, Color labelColor, Color valueColor, Drawable tableBackground, LabelStyle labelStyle, int width, CompareResult compareResult) {
		Table itemStatsRowTable = new Table();
		// A null background, as pingPongDrawable returns on every other call, leaves the row
		// unstriped.
		if (tableBackground != null) {
			itemStatsRowTable.setBackground(tableBackground);
		}
		
		GameUIStyles.GameUILabel attributeTitleLabel = new GameUIStyles.GameUILabel(titleLocaId, labelStyle, true);
		attributeTitleLabel.setColor(labelColor);
		GameUIStyles.GameUILabel attributeValueLabel = new GameUIStyles.GameUILabel(amountLocaId, labelStyle, false);
		attributeValueLabel.setColor(valueColor);
	
		itemStatsRowTable.add(attributeTitleLabel);
		// The empty table expands and fills, pushing the arrow and value to the right edge.
		itemStatsRowTable.add(new Table()).expandX().fillX();
		
		// NA and null add no arrow cell, so the value moves next to the spacer.
		if (compareResult != null) {
			addCompareResultArrow(compareResult, itemStatsRowTable, 1, 2, 0);
		}
		
		itemStatsRowTable.add(attributeValueLabel);
		
		// Padding is given as top 2, left 3, bottom 1, right 3.
		itemStatsRowTable.pad(2, 3, 1, 3);
		if (width != -1) {
			table.add(itemStatsRowTable).width(width).left().expandX().fillX().row();
		} else {
			table.add(itemStatsRowTable).left().expandX().fillX().row();
		}
	}
	
	/**
	 * Adjustment row with the same layout as addAttributeTable but without an arrow. Both texts
	 * are localized directly from the Perks group, and the title is uppercased with a colon
	 * appended.
	 */
	private static void addAdjustmentTable(Table table, String titleLocaId, String amountLocaId, Color labelColor, Color valueColor, Drawable tableBackground, LabelStyle labelStyle, int width) {
		Table itemStatsRowTable = new Table();
		if (tableBackground != null) {
			itemStatsRowTable.setBackground(tableBackground);
		}
		
		Label attributeTitleLabel = new Label(I18NGroup.Perks.localize(titleLocaId).toUpperCase() + ":", labelStyle);
		attributeTitleLabel.setColor(labelColor);
		// The amount key ends in "_Amount", and the caller sets the number in PerkUITextProcessor
		// just before this row is built.
		Label attributeValueLabel = new Label(I18NGroup.Perks.localize(amountLocaId), labelStyle);
		attributeValueLabel.setColor(valueColor);
		
		itemStatsRowTable.add(attributeTitleLabel);
		itemStatsRowTable.add(new Table()).expandX().fillX();
		itemStatsRowTable.add(attributeValueLabel);
		
		itemStatsRowTable.pad(2, 3, 1, 3);
		if (width != -1) {
			table.add(itemStatsRowTable).width(width).left().expandX().fillX().row();
		} else {
			table.add(itemStatsRowTable).left().expandX().fillX().row();
		}
	}
	
	// Alternates between the given background and none on each call
	private static Drawable pingPongDrawable(Drawable pingPongDrawable) {
		// The flag flips before it is read, so right after a reset to false the first call returns
		// the drawable. Sequence after a reset: drawable, null, drawable, null.
		pingPong = !pingPong;
		
		if (pingPong) {
			return pingPongDrawable;
		} else {
			return null;
		}
	}
	
	/**
	 * Attack, SidestepAttack, Heal, Repair and Melee have their own branches in
	 * fillTableWithEntityTooltip. None and ReviveInfo get no action box, and every other constant
	 * uses the generic "ActionTooltip_" key built from its name.
	 */
	public enum EntityTooltipAction {
		Attack,
		SidestepAttack,
		Heal,
		Repair,
		Melee,
		ReviveInfo,
		None,
		FirstAid,
		MoraleBoost,
		Revive,
		HealingShot,
		PsychicControl,
		Headshot,
		SuckerPunch,
		QuantumLeech,
		CripplingShot,
		ShreddingShot;

		/**
		 * The form shown while AlternateView is held. No action has a separate expanded form, so it is the action itself.
		 */
		public EntityTooltipAction getExpanded() {
			return this;
		}
	}
	
	/**
	 * Combined sign of a set of adjustments, built up by folding each new sign into the running
	 * value with getResult.
	 */
	public enum AdjustmentType {
		Positive,
		Mixed,
		Negative,
		None;
		
		/**
		 * None yields the other value, Mixed absorbs everything, the same value stays, and two
		 * different signs give Mixed. Examples: None with Positive gives Positive, Positive with
		 * Negative gives Mixed, and Negative with Negative gives Negative. A non-None value
		 * combined with None also gives Mixed.
		 */
		public AdjustmentType getResult(AdjustmentType secondType) {
			// None acts as the empty starting point, so the first sign folded in is taken as it
			// is.
			if (this == AdjustmentType.None) {
				return secondType;
			} else {
				// Once any input is Mixed, the result is Mixed.
				if (secondType == AdjustmentType.Mixed) {
					return AdjustmentType.Mixed;
				} else if (secondType == this) {
					// Matching signs keep their value, so a run of only positive adjustments stays
					// Positive.
					return secondType;
				} else {
					// Any other pair of signs, such as Positive with Negative, gives Mixed.
					return AdjustmentType.Mixed;
				}
			}
		}
	}
}
