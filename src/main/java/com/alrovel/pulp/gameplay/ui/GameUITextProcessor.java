/*
 * Expands placeholder arguments in localized text into live game values, as an I18NProcessor whose
 * apply appends to the text being built. The values come from static context: an entity, an item
 * with its ownership and amount, a perk and its effect, and twenty integer slots. Callers must set
 * this context through the static setters before localizing text, because apply reads whatever was
 * set last. Every instance shares that context and reset leaves it untouched, so it carries over
 * from one text to the next until replaced. apply picks a helper by the first argument and treats
 * any unrecognized first argument as a global slot index.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.utils.StringBuilder;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustWeaponEffect;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.ItemAttributes;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.i18n.I18NProcessor;

import java.text.DecimalFormat;

/**
 * Dynamically injects values into localized text.
 *
 * The first argument selects the source: "entity", "item" or "perk" followed by an attribute name,
 * "cs"/"ce" for color markup, "key" followed by an action name for its key binding,
 * or a digit selecting a global value.
 *
 * For entities, a third argument "n" returns the normalized attribute value.
 *
 * Global values can be formatted by a second argument starting with:
 *      '.' to format as a comma-separated number
 *      '[' to format as bracketed value
 *      a digit to format as zero-padded number with that many digits
 */
@SuppressWarnings("FieldCanBeLocal")
public class GameUITextProcessor implements I18NProcessor {
    private static Entity entity;
    private static Item item;
    /**
     * When this is Global and an entity is set, magazine and current armor counts are taken from
     * the entity's adjusted attributes rather than from the item's own fields.
     */
    private static ItemSlot.ItemSlotOwnership itemOwnership;
    /**
     * Shown as the "value" of cash items in place of their sell price.
     */
    private static int itemAmount;
    private static Perk perk;
    private static PerkEffect perkEffect;
    /**
     * Slots written by setGlobalValue and read by templates whose first argument is a slot index;
     * indexes outside 0 to 19 throw ArrayIndexOutOfBoundsException here.
     */
    private static final int[] globalValues = new int[20];

    private static final String MARKER_ENTITY = "entity";
    private static final String MARKER_ITEM = "item";

    private static final String MARKER_PERK = "perk";
    private static final String MARKER_COLOR_START = "cs";
    private static final String MARKER_COLOR_END = "ce";

    /**
     * Third argument that asks for an entity's normalized attribute instead of its raw one, as in
     * {"entity", abbreviation, "n"}.
     */
    private static final String NORMALIZED_VALUE = "n";
    /**
     * Each prefix is joined to a value to form a lookup key, such as "AmbushAngle_" plus the
     * weapon's ambushAngle.
     */
    private static final String PREFIX_DAMAGETYPES = "DamageType_";
    private static final String PREFIX_ARMORTYPES = "ArmorType_";
    private static final String PREFIX_WEAPONTYPES = "WeaponType_";
    private static final String PREFIX_AMBUSHANGLE = "AmbushAngle_";
    private static final String PREFIX_BLASTANGLE = "BlastAngle_";
    private static final String PREFIX_BURSTSPREAD = "BurstSpread_";
    private static final String POSTFIX_PLURAL = "_Plural";

    public static void setEntity(Entity entity) {
        GameUITextProcessor.entity = entity;
    }

    public static void setItem(Entity entity, Item item, int amount) {
        // Defaults ownership to Entity, so currentmag and currentarmoramount show the item's raw
        // fields.
        setItem(entity, item, ItemSlot.ItemSlotOwnership.Entity, amount);
    }

    public static void setItem(Entity entity, Item item, ItemSlot.ItemSlotOwnership ownership, int amount) {
        // The entity is replaced as well, so setting an item overrides an earlier setEntity call.
        GameUITextProcessor.entity = entity;
        GameUITextProcessor.item = item;
        GameUITextProcessor.itemOwnership = ownership;
        GameUITextProcessor.itemAmount = amount;
    }

    public static void setPerk(Perk perk) {
        GameUITextProcessor.perk = perk;
    }

    public static void setPerkEffect(PerkEffect perkEffect) {
        GameUITextProcessor.perkEffect = perkEffect;
    }

    public static void setGlobalValue(int index, int value) {
        globalValues[index] = value;
    }

    @Override
    public void reset(StringBuilder builder) {
        // intentionally blank
    }

    @Override
    public void apply(StringBuilder builder, String[] arguments) {
        // An empty argument list appends nothing.
        if (arguments.length == 0) {
            return;
        }

        switch (arguments[0]) {
            case MARKER_ENTITY:
                // The entity, item, perk and cs markers expect a second argument naming the
                // attribute or color.
                applyForEntity(builder, arguments[1], arguments.length > 2 && arguments[2].equals(NORMALIZED_VALUE));
                break;
            case MARKER_ITEM:
                applyForItem(builder, arguments[1]);
                break;
            case MARKER_PERK:
                applyForPerk(builder, arguments[1]);
                break;
            case MARKER_COLOR_START:
                applyForColorStart(builder, arguments[1]);
                break;
            case MARKER_COLOR_END:
                applyForColorEnd(builder);
                break;
            case "key":
                // The action's first binding is preferred and the second is the fallback; "???" is
                // shown when getActionBindings returns null or when neither binding is bound. A
                // lone "key" argument appends nothing.
                if (arguments.length > 1) {
                    Controls.Action action = Controls.Action.byName(arguments[1]);
                    Controls.Binding[] bindings = Controls.getActionBindings(action);
                    String text = "???";
                    if (bindings != null) {
                        if (bindings[0].isBound())
                            text = bindings[0].formatAsText();
                        else if (bindings[1].isBound())
                            text = bindings[1].formatAsText();
                    }
                    builder.append(text);
                }
                break;
            default:
                applyForGlobalVar(builder, arguments);
        }
    }

    private void applyForEntity(StringBuilder builder, String argument, boolean normalized) {
        // With no entity set, entity placeholders expand to nothing.
        if (entity == null) {
            return;
        }

        switch (argument) {
            case "name":
                builder.append(I18NGroup.GameUI.localize(entity.name));
                break;
            case "level":
                builder.append(entity.level);
                break;
            default:
                // Any other argument is read as an attribute abbreviation; one that matches no
                // attribute shows "?".
                Entity.EntityAttribute attribute = Entity.EntityAttribute.fromAbbreviation(argument);
                if (attribute != null) {
                    if (normalized) {
                        builder.append(entity.getNormalizedAttribute(attribute));
                    } else {
                        builder.append(entity.getAttribute(attribute));
                    }
                } else {
                    builder.append("?");
                }
                break;

        }
    }

    private void applyForItem(StringBuilder builder, String argument) {
        // With no item set, item placeholders expand to nothing.
        if (item == null) {
            return;
        }

        switch (argument) {
            case "name": {
                String itemName = I18NGroup.Items.localize(item.itemId);
                // A lookup result equal to the ID is treated as untranslated, and the item's own
                // itemName is shown instead, uppercased like a translated name.
                if (itemName.equals(item.itemId)) {
                    itemName = item.itemName;
                }
                builder.append(itemName.toUpperCase());
                break;
            }
            case "shortname": {
                // The short name uses the key itemId + "_short" and falls back to itemNameShort;
                // unlike the full name, it is not uppercased.
                String locaId = item.itemId + "_short";
                String itemShortName = I18NGroup.Items.localize(locaId);
                if (itemShortName.equals(locaId)) {
                    itemShortName = item.itemNameShort;
                }
                builder.append(itemShortName);
                break;
            }
            case "damagetype":
                // Weapon-only placeholders append nothing for items that are not weapons; the
                // armor cases below follow the same rule for Armor.
                if (item instanceof Weapon) {
                    Weapon weapon = (Weapon) item;
                    String damageType = I18NGroup.GameUI.localize(PREFIX_DAMAGETYPES + weapon.damageType);
                    builder.append(damageType);
                }
                break;
            case "weapontype":
                if (item instanceof Weapon) {
                    Weapon weapon = (Weapon) item;
                    String weaponType = I18NGroup.GameUI.localize(weapon.weaponType.getLocaId());
                    builder.append(weaponType);
                }
                break;
            case "currentmag":
                if (item instanceof Weapon) {
                    Weapon weapon = (Weapon) item;
                    int amount;
                    // For example, a weapon in a Global slot with an entity set shows the
                    // entity-adjusted magazine count, while an entity-owned weapon shows
                    // weapon.currentMag.
                    if (entity != null && itemOwnership == ItemSlot.ItemSlotOwnership.Global) {
                        amount = entity.getWeaponAttribute(Weapon.WeaponAttribute.CurrentMagAdjusted, weapon);
                    } else {
                        amount = weapon.currentMag;
                    }
                    builder.append(amount);
                }
                break;
            case "currentarmoramount":
                if (item instanceof Armor) {
                    Armor armor = (Armor) item;
                    int amount;
                    if (entity != null && itemOwnership == ItemSlot.ItemSlotOwnership.Global) {
                        amount = entity.getArmorAttribute(Armor.ArmorAttribute.CurrentArmorAmountAdjusted, armor);
                    } else {
                        amount = armor.currentArmorAmount;
                    }
                    builder.append(amount);
                }
                break;
            case "armoramount":
                if (item instanceof Armor) {
                    Armor armor = (Armor) item;
                    // Unlike currentarmoramount, this uses the entity's value whenever an entity
                    // is set, whatever the ownership.
                    int amount = (entity != null) ? entity.getArmorAttribute(Armor.ArmorAttribute.ArmorAmount, armor) : armor.armorAmount;
                    builder.append(amount);
                }
                break;
            case "armortype":
                if (item instanceof Armor) {
                    Armor armor = (Armor) item;
                    String armorType = I18NGroup.GameUI.localize(armor.armorType.getLocaId());
                    builder.append(armorType);
                }
                break;
            case "value":
                int value = item.sellPrice;
                if (item.itemType == Item.ItemType.Cash) {
                    // For cash the displayed value is the stack amount given to setItem, not the
                    // sell price.
                    value = itemAmount;
                }
                builder.append(value);
                break;
            case "fame":
                value = item.fame;
                builder.append(value);
                break;
            case "rarity":
                String rarityName = I18NGroup.GameUI.localize("Rarity_" + item.rarity.name());
                builder.append(rarityName);
                break;
            case "ambushangle":
                if (item instanceof Weapon) {
                    Weapon weapon = (Weapon) item;
                    String ambushAngleName = I18NGroup.GameUI.localize(PREFIX_AMBUSHANGLE + weapon.ambushAngle);
                    builder.append(ambushAngleName);
                }
                break;
            case "blastangle":
                if (item instanceof Weapon) {
                    Weapon weapon = (Weapon) item;
                    String blastAngleName = I18NGroup.GameUI.localize(PREFIX_BLASTANGLE + weapon.blastAngle);
                    builder.append(blastAngleName);
                }
                break;
            case "aimmodifier":
                if (item instanceof Weapon) {
                    Weapon weapon = (Weapon) item;
                    int aimMod;
                    if (entity != null) {
                        aimMod = entity.getWeaponAttribute(Weapon.WeaponAttribute.AimModifier, weapon);
                    } else {
                        aimMod = weapon.getItemAttribute(Weapon.WeaponAttribute.AimModifier);
                    }
                    // Shown as 100 minus the modifier, so a modifier of 80 is displayed as 20.
                    aimMod = 100 - aimMod;
                    builder.append(aimMod);
                }
                break;
            case "burstspread":
                if (item instanceof Weapon) {
                    Weapon weapon = (Weapon) item;
                    String burstSpreadName = I18NGroup.GameUI.localize(PREFIX_BURSTSPREAD + weapon.tileSpread);
                    builder.append(burstSpreadName);
                }
                break;
            case "stackcapacity":
                builder.append(item.stackCapacity);
                break;
            default:
                // Any other argument is passed to the item's attribute query together with the
                // current entity, which may be null; items without ItemAttributes show "?".
                if (item instanceof ItemAttributes) {
                    ItemAttributes query = (ItemAttributes)item;
                    value = query.getItemAttribute(entity, argument);
                    builder.append(value);
                } else {
                    builder.append("?");
                }
        }
    }

    private void applyForPerk(StringBuilder builder, String argument) {
        // Perk placeholders read the perk and perk effect from setPerk and setPerkEffect, with no
        // null check.
        switch (argument) {
            case "name":
                String perkName = I18NGroup.Perks.localize(perk.name);
                builder.append(perkName);
                break;
            case "targettype":
                String targetName = I18NGroup.Perks.localize(perkEffect.getTargetName());
                builder.append(targetName);
                break;
            case "attributetype":
                String attributeName = I18NGroup.Perks.localize(perkEffect.getAttributeName());
                builder.append(attributeName);
                break;
            case "attributetypeplural":
                // The plural form is looked up by adding "_Plural" to the attribute name key.
                attributeName = I18NGroup.Perks.localize(perkEffect.getAttributeName() + POSTFIX_PLURAL);
                builder.append(attributeName);
                break;
            case "attributeamount":
                int amount = perkEffect.getAttributeAmount();

                if (perkEffect instanceof AdjustWeaponEffect) {
                    AdjustWeaponEffect weaponEffect = (AdjustWeaponEffect) perkEffect;
                    if (weaponEffect.attribute == EntityAdjustments.WeaponAdjustmentType.AimModifier) {
                        amount *= -1; // aim modifier is shown with inverted sign
                    }
                }

                // Non-negative amounts get an explicit plus sign: 5 shows "+5", 0 shows "+0" and
                // -3 shows "-3"; an aim-modifier effect of 10 therefore shows "-10".
                if (amount >= 0)
                    builder.append("+");
                builder.append(amount);
                break;
            default:
                builder.append("?");
        }
    }

    private void applyForColorStart(StringBuilder builder, String argument) {
        // Produces libGDX color markup such as "[red]"; the matching "ce" writes "[]", which
        // returns to the previous color.
        builder.append("[");
        builder.append(argument);
        builder.append("]");
    }

    private void applyForColorEnd(StringBuilder builder) {
        builder.append("[]");
    }

    private void applyForGlobalVar(StringBuilder builder, String[] arguments) {
        // An empty first argument appends nothing.
        if (arguments[0].length() < 1) {
            return;
        }
        // The slot index is the first character minus '0', so "3" reads slot 3; a character that
        // maps outside 0 to 19 appends nothing.
        int index = arguments[0].charAt(0) - '0';

        if (index < 0 || index >= globalValues.length) {
            return;
        }

        int value = globalValues[index];
        if (arguments.length > 1) {
            // Only the first character of the second argument chooses the format.
            char c = arguments[1].charAt(0);
            if (c == '.') {
                // Groups digits in threes, so 1234567 is shown as "1,234,567", using the default
                // locale's separator.
                DecimalFormat df = new DecimalFormat("###,###,###");
                builder.append(df.format(value));
            } else if (c == '[') {
                // For example, a value of 42 is shown as "[42]".
                builder.append('[');
                builder.append(value);
                builder.append(']');
            } else {
                // The character is read as a minimum width for zero padding, so "4" with a value
                // of 42 gives "0042".
                int pad = (arguments[1].charAt(0) - '0');
                builder.append(String.format("%0" + pad + "d", value));
            }
        } else {
            builder.append(value);
        }
    }
}
