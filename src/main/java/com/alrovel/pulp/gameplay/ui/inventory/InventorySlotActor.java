/*
 * Presents one inventory slot as a scene2d widget: a background picked by slot type, the item's
 * icon with a tinted border, an amount or magazine label, and two drop brackets for drag feedback.
 * The constructor runs setup to build the child actors and listeners, then refresh, which reads
 * the slot and rebuilds the icon, label and hover tooltip. Slot contents reach the visuals only
 * through refresh. The tooltip shows the item alone, or beside the owner's equipped item of the
 * same kind with an arrow or cross between them. Left or right clicks open an item context menu,
 * depending on ContextMenuMode.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.gameplay.objects.Repairkit;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTip;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.resources.Cursors;

public class InventorySlotActor extends ItemSlotActor {

    /**
     * Selects the skin drawable used as the slot background in setup; None carries a null drawable
     * name.
     */
    public enum InventorySlotActorType {
        Default ("inventory_slot_default"),
        Merchant ("inventory_slot_merchant"),
        Armor("inventory_slot_armor"),
        Achievement("inventory_slot_achievement"),
        None (null);

        private String drawableName;

        InventorySlotActorType(String drawable) {
            drawableName = drawable;
        }

        public String getDrawableName() {
            return drawableName;
        }
    }


    /**
     * Border tint per rarity, shared by every instance because it is static; refresh falls back to
     * white for a rarity with no entry.
     */
    public static ObjectMap<Item.Rarity, Color> rarityColorMap = new ObjectMap<Item.Rarity, Color>();
    /**
     * Border tint for Fuel, Cash and Ammo items, used in place of the rarity color.
     */
    public static Color resourceColor;

    protected Image backgroundImage;
    protected Image itemIcon;
    protected Image itemBorderIcon;
    protected Image dropBorderOk;
    protected Image dropBorderIllegal;
    protected Label itemAmount;
    protected Group slotGroup;
    protected Table toolTipTable;
    protected AdvancedToolTip tooltip;

    private Table comparisonEquippedLabelTable;
    protected Table tooltipGroup;
    protected Table comparisonTooltipTable;
    protected Image comparisonArrow;
    private Drawable comparisonArrowDrawable;
    private Drawable comparisonCrossDrawable;

    /**
     * Decides whether click listeners are installed and whether showActionsMenu may open; LoadOut
     * also switches the tooltip to item mode.
     */
    protected ContextMenuMode contextMenuMode;
    /**
     * Only enables the side-by-side tooltip; refresh still needs a comparable equipped item before
     * showing it.
     */
    protected boolean showComparison = true;
    private InventorySlotActorType type = InventorySlotActorType.Default;
    /**
     * While true, hovering a filled slot leaves the cursor unchanged.
     */
    private boolean battleMode = false;

    public InventorySlotActor (ItemSlot slot) {
        this (slot, ContextMenuMode.Default, false, InventorySlotActorType.Default);
    }

    public InventorySlotActor(ItemSlot slot, InventorySlotActorType type) {
        this (slot, ContextMenuMode.Default, false, type);
    }

    /**
     * Fields are assigned before setup because setup reads type and contextMenuMode. A null slot
     * skips refresh, which dereferences slot.
     */
    public InventorySlotActor (ItemSlot slot, ContextMenuMode contextMenuMode, boolean showComparison, InventorySlotActorType type) {
        super (slot);
        this.type = type;
        this.contextMenuMode = contextMenuMode;
        this.showComparison = showComparison;

        setup();
        if (slot != null) {
            refresh();
        }
    }

    static {
        // Components are written as 0–255 values divided by 255 to fit libGDX's 0–1 float range,
        // e.g. 255f/255f = 1.
        rarityColorMap.put(Item.Rarity.Common, new Color(240f/255f, 233f/255f, 211f/255f, 1));
        rarityColorMap.put(Item.Rarity.Rare, new Color(30f/255f, 169f/255f, 212f/255f, 1));
        rarityColorMap.put(Item.Rarity.Epic, new Color(196f/255f, 74f/255f, 240f/255f, 1));
        rarityColorMap.put(Item.Rarity.Legendary, new Color(255f/255f, 176f/255f, 41f/255f, 1));

        resourceColor = Color.valueOf("50a639ff");
    }

    @Override
    public void setup() {
        // The background's preferred size becomes this actor's size below, so the slot type also
        // fixes the slot dimensions.
        Drawable drawable = Graphics.assets.uiSkin.getDrawable(type.getDrawableName());
        slotGroup = new NoTransformGroup();
        backgroundImage = new Image (drawable);
        slotGroup.addActor(backgroundImage);

        dropBorderOk = new Image (Graphics.assets.uiSkin.getDrawable("item_placement_confirmation_bracket"));
        // Shifted 2 units left and down so the bracket frames the background from just outside its
        // origin; it stays hidden until a drop callback shows it.
        dropBorderOk.setPosition(-2 ,-2);
        dropBorderOk.setVisible(false);
        slotGroup.addActor(dropBorderOk);

        dropBorderIllegal = new Image (Graphics.assets.uiSkin.getDrawable("item_placement_not_available_bracket"));
        dropBorderIllegal.setPosition(-2 ,-2);
        dropBorderIllegal.setVisible(false);
        slotGroup.addActor(dropBorderIllegal);

        setSize(backgroundImage.getPrefWidth(), backgroundImage.getPrefHeight());

        // Added before the icon so the border is drawn beneath it; it ignores touches so hover
        // handling stays with the icon and the slot.
        itemBorderIcon = new Image();
        itemBorderIcon.setTouchable(Touchable.disabled);
        slotGroup.addActor(itemBorderIcon);

        itemIcon = new Image();
        slotGroup.addActor(itemIcon);

        // "x0" is a placeholder that refresh replaces. With x = 8, width 20 and right alignment,
        // the text ends at x = 28.
        itemAmount = new Label("x0", Graphics.assets.uiSkin.get("itemNumberingStyle", Label.LabelStyle.class));
        itemAmount.setPosition(8, -1);
        itemAmount.setWidth(20);
        itemAmount.setColor(Color.WHITE);
        itemAmount.setAlignment(Align.right);
        itemAmount.setTouchable(Touchable.disabled);
        slotGroup.addActor(itemAmount);

        // tooltipGroup is the content handed to the tooltip; refresh clears it and refills it with
        // the plain panel or with the comparison layout.
        tooltipGroup = new Table();
        toolTipTable = new Table();
        toolTipTable.pad(4);
        toolTipTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
        toolTipTable.setWidth(120);

        tooltip = new AdvancedToolTip<Table>(tooltipGroup);
        if (contextMenuMode == ContextMenuMode.LoadOut) {
            tooltip.setItemMode(true);
        }

        comparisonArrowDrawable = Graphics.assets.uiSkin.getDrawable("item_comparison_arrow");
        comparisonCrossDrawable = Graphics.assets.uiSkin.getDrawable("item_comparison_X");
        comparisonArrow = new Image(comparisonArrowDrawable, Scaling.none);
        comparisonTooltipTable = new Table();
        comparisonTooltipTable.pad(4);
        comparisonTooltipTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
        comparisonTooltipTable.setWidth(120);
        comparisonTooltipTable.setPosition(130, 0);

        // An "equipped" tab that refresh attaches to the equipped item's panel when comparing; it
        // is packed here so its width is known when refresh positions it.
        comparisonEquippedLabelTable = new Table();
        comparisonEquippedLabelTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window_topcut"));
        GameUIStyles.GameUILabel equippedLabel = new GameUIStyles.GameUILabel("Tooltip_EquippedLabel", Graphics.assets.uiSkin.get("pathwaySmall", Label.LabelStyle.class), true);
        equippedLabel.setWidth(50);
        equippedLabel.setAlignment(Align.center);
        equippedLabel.setColor(Graphics.assets.uiSkin.getColor("itemDescription"));
        comparisonEquippedLabelTable.add(equippedLabel).padLeft(5).padRight(5).padBottom(-2).padTop(2).width(50).height(11).center().bottom().expandY().fillY();
        comparisonEquippedLabelTable.pack();

        addActor(slotGroup);

        // Only Default and LoadOut get click handling, and both buttons open the same menu; None
        // installs no click listener.
        if (contextMenuMode == ContextMenuMode.Default || contextMenuMode == ContextMenuMode.LoadOut) {
            addListener(new ClickListener(Input.Buttons.RIGHT) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showActionsMenu();
                }
            });

            addListener(new ClickListener(Input.Buttons.LEFT) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showActionsMenu();
                }
            });
        }

        // Installed in every mode, so cursor feedback works even when no menu can open.
        addListener(getHoverListener());
    }

    /**
     * Bails out for an empty slot, for None mode, and for four specific item ids. A fresh
     * borderless popup style is built on each call, and all tooltips are hidden afterwards so none
     * stays over the opened menu.
     */
    private void showActionsMenu() {
        if (slot.isEmpty() || contextMenuMode == ContextMenuMode.None) {
            return;
        }

        if (slot.getItem() != null) {
            if (slot.getItem().itemId.equals("fenris_teeth")
                    || slot.getItem().itemId.equals("snowWhite_teeth")
                    || slot.getItem().itemId.equals("fenris_armor")
                    || slot.getItem().itemId.equals("snowWhite_armor")) {
                return;
            }
        }

        PopupMenu.PopupMenuStyle popupStyle = new PopupMenu.PopupMenuStyle();
        popupStyle.background = Graphics.assets.uiSkin.getDrawable("generic_context_window");
        popupStyle.border = null;

        ItemContextMenu contextMenu = new ItemContextMenu(slot, contextMenuMode, popupStyle);
        contextMenu.showMenu(getStage(), this);

        tooltip.getManager().hideAll();

    }

    /**
     * Enter sets the grab cursor only for a filled slot outside battle mode; exit always restores
     * the plain arrow, even when enter changed nothing.
     */
    protected InputListener getHoverListener() {
        return new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (slot == null) return;
                if (slot.isEmpty()) return;
                if (battleMode) return;
                Cursors.set(Cursors.ARROW_GRAB);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                Cursors.set(Cursors.ARROW);
            }
        };
    }

    /**
     * Clears the table, then picks the tooltip builder by the item's runtime class, passing null
     * as the comparison item so a single-item tooltip is built. Only the weapon and armor builders
     * receive ownership, and anything unmatched falls through to the misc builder.
     */
    static void fillToolTipTableForItem(Table toolTipTable, Entity owner, ItemSlot.ItemSlotOwnership ownership, Item item) {
        toolTipTable.clearChildren();

        if (item instanceof Weapon) {
            TooltipsHelper.fillTableWithWeaponTooltip(toolTipTable, owner, ownership, (Weapon)item, null);

        } else if (item instanceof Armor) {
            TooltipsHelper.fillTableWithArmorTooltip(toolTipTable, owner, ownership, (Armor)item, null);

        } else if (item instanceof Medkit) {
            TooltipsHelper.fillTableWithMedkitTooltip(toolTipTable, owner, (Medkit)item, null);

        } else if (item instanceof Repairkit) {
            TooltipsHelper.fillTableWithRepairkitTooltip(toolTipTable, owner, (Repairkit) item, null);

        } else if (item instanceof Grenade) {
            TooltipsHelper.fillTableWithGrenadeTooltip(toolTipTable, owner, (Grenade)item, null);

        } else {
            TooltipsHelper.fillTableWithMiscItemTooltip(toolTipTable, owner, item);
        }
    }

    /**
     * Same dispatch as fillToolTipTableForItem, but passes compareItem cast to the item's own
     * class. That cast relies on retrieveCompareItem returning an item of the same kind; misc
     * items ignore compareItem.
     */
    private static void fillComparisonToolTipTableForItem(Table toolTipTable, Entity owner, ItemSlot.ItemSlotOwnership ownership, Item item, Item compareItem) {
        toolTipTable.clearChildren();

        if (item instanceof Weapon) {
            TooltipsHelper.fillTableWithWeaponTooltip(toolTipTable, owner, ownership, (Weapon)item, (Weapon)compareItem);

        } else if (item instanceof Armor) {
            TooltipsHelper.fillTableWithArmorTooltip(toolTipTable, owner, ownership, (Armor)item, (Armor)compareItem);

        } else if (item instanceof Medkit) {
            TooltipsHelper.fillTableWithMedkitTooltip(toolTipTable, owner, (Medkit)item, (Medkit)compareItem);

        } else if (item instanceof Repairkit) {
            TooltipsHelper.fillTableWithRepairkitTooltip(toolTipTable, owner, (Repairkit) item, (Repairkit)compareItem);

        } else if (item instanceof Grenade) {
            TooltipsHelper.fillTableWithGrenadeTooltip(toolTipTable, owner, (Grenade)item, (Grenade)compareItem);

        } else {
            TooltipsHelper.fillTableWithMiscItemTooltip(toolTipTable, owner, item);
        }
    }


    @Override
    public void refresh() {
        // Hides every item visual and detaches the tooltip from the icon, so hovering an empty
        // slot shows nothing.
        if (slot.isEmpty()) {
            itemAmount.setVisible(false);
            itemIcon.setVisible(false);
            itemBorderIcon.setVisible(false);
            tooltip.getManager().hideAll();
            itemIcon.removeListener(tooltip);

        } else {
            // Stackable items are checked first and show their count, e.g. amount 5 gives "x5".
            if (slot.getItem().stackable) {
                itemAmount.setVisible(true);
                itemAmount.setColor(Color.WHITE);
                itemAmount.setText("x" + slot.getAmount());

            } else if (slot.getItem().itemType == Item.ItemType.Weapon) {
                Weapon weapon = (Weapon)slot.getItem();
                // Close-combat weapons have no magazine, so the label is hidden.
                if (weapon.weaponType == Weapon.WeaponType.CloseCombat) {
                    itemAmount.setVisible(false);
                } else{
                    // An empty magazine turns the label red as a warning.
                    if (weapon.currentMag == 0) {
                        itemAmount.setColor(Graphics.assets.uiSkin.getColor("damageRed"));
                    } else {
                        itemAmount.setColor(Color.WHITE);
                    }

                    Entity owner = slot.getOwner();
                    ItemSlot.ItemSlotOwnership ownership = slot.getOwnership();

                    if (owner != null) {
                        // Entity-owned slots show the weapon's raw currentMag, other slots the
                        // owner's adjusted value; the magazine size comes from the owner's view.
                        // For example, 3 rounds in a 12-round magazine shows "3/12".
                        int currMag = ownership == ItemSlot.ItemSlotOwnership.Entity ? weapon.currentMag : owner.getWeaponAttribute(Weapon.WeaponAttribute.CurrentMagAdjusted, weapon);
                        int magSize = owner.getWeaponAttribute(Weapon.WeaponAttribute.MagSize, weapon);

                        itemAmount.setText(currMag + "/" + magSize);

                    } else {
                        // With no owner, the weapon's own MagSize attribute is used.
                        itemAmount.setText(weapon.currentMag + "/" + weapon.getItemAttribute(Weapon.WeaponAttribute.MagSize));
                    }

                    itemAmount.setVisible(true);
                }
            } else {
                itemAmount.setVisible(false);
            }

            itemBorderIcon.setVisible(true);
            itemIcon.setVisible(true);

            // Resource items take resourceColor whatever their rarity.
            if(slot.getItem().itemType == Item.ItemType.Fuel || slot.getItem().itemType == Item.ItemType.Cash || slot.getItem().itemType == Item.ItemType.Ammo) {
                itemBorderIcon.setColor(resourceColor);
            } else {
                itemBorderIcon.setColor(rarityColorMap.get(slot.getItem().rarity, Color.WHITE));
            }

            // The border drawable name is the icon name with "_border" appended. Each pack resizes
            // the image to its new drawable before centering.
            itemBorderIcon.setDrawable(getIconDrawable(slot.getItem().itemIcon + "_border", "limpDogBiscuit_border"));
            itemBorderIcon.pack();

            itemIcon.setDrawable(getIconDrawable(slot.getItem().itemIcon, "limpDogBiscuit"));
            itemIcon.pack();

            // Centers icon and border on the background using whole-unit halves, which keeps them
            // on integer positions. For example, a 32-wide background and a 21-wide icon give 16 −
            // 10 = 6.
            int halfBgWidth = MathUtils.floor(backgroundImage.getWidth()) / 2;
            int halfBgHeight = MathUtils.floor(backgroundImage.getHeight()) / 2;

            int halfWidth = MathUtils.floor(itemIcon.getImageWidth()) / 2;
            int halfHeight = MathUtils.floor(itemIcon.getImageHeight()) / 2;
            itemIcon.setPosition(halfBgWidth - halfWidth, halfBgHeight - halfHeight);

            halfWidth = MathUtils.floor(itemBorderIcon.getImageWidth()) / 2;
            halfHeight = MathUtils.floor(itemBorderIcon.getImageHeight()) / 2;
            itemBorderIcon.setPosition(halfBgWidth - halfWidth, halfBgHeight - halfHeight);

            // Tooltip content is rebuilt on every refresh, so it always reflects the slot's
            // current item and owner.
            tooltipGroup.clearChildren();
            Entity owner = slot.getOwner();
            Item item = slot.getItem();
            Item compareItem = retrieveCompareItem(owner, item);

            // All three checks must pass; compareItem must be non-null because the comparison
            // fillers cast and render it.
            boolean shouldShowComparison = showComparison && determineComparisonNeed(owner, item) && (compareItem != null);

            if (shouldShowComparison) {
                // The slot's item is filled with Global ownership, and the compared item below
                // with Entity ownership because it comes from the owner's own equipment.
                fillComparisonToolTipTableForItem(comparisonTooltipTable, owner, ItemSlot.ItemSlotOwnership.Global, item, compareItem);
                // The arrow means the owner can equip the slot's item; the cross means it cannot.
                if (Queries.exploration.canEntityEquipItem(owner, item)) {
                    comparisonArrow.setDrawable(comparisonArrowDrawable);
                } else {
                    comparisonArrow.setDrawable(comparisonCrossDrawable);
                }

                // Cells run left to right: the slot's item, then the arrow or cross, then the
                // equipped item.
                tooltipGroup.add(comparisonTooltipTable).center();
                tooltipGroup.add(comparisonArrow).pad(3).center();

                fillToolTipTableForItem(toolTipTable, owner, ItemSlot.ItemSlotOwnership.Entity, compareItem);
                tooltipGroup.add(toolTipTable).center();

                // Detached first so the tab never has two parents. It is added as a raw child
                // rather than a cell, so the table does not lay it out and it is placed by hand;
                // index 0 draws it beneath the table's other children.
                comparisonEquippedLabelTable.remove();
                toolTipTable.addActorAt(0, comparisonEquippedLabelTable);

                // Right-aligned 5 units inside the panel's preferred width and hung 14 units below
                // its bottom. For example, a pref width of 120 and a tab 60 wide give x = 55.
                comparisonEquippedLabelTable.setPosition(toolTipTable.getPrefWidth() - comparisonEquippedLabelTable.getWidth() - 5, -14);

            } else {
                fillToolTipTableForItem(toolTipTable, owner, slot.getOwnership(), item);
                tooltipGroup.add(toolTipTable).center();

                // Removed so a tab from an earlier comparison does not linger on a plain tooltip.
                comparisonEquippedLabelTable.remove();
            }

            // Runs on every refresh; libGDX's Actor.addListener skips a listener that is already
            // attached, so the tooltip is not stacked.
            itemIcon.addListener(tooltip);
        }
    }

    /**
     * Returns the owner's item of the same kind, or null if there is none or either argument is
     * null. Weapons use the active weapon and fall back to a weapon in slotTwo. Armor uses the
     * active armor. Medkits, repairkits and grenades match slotTwo only when its itemType agrees,
     * and every other item gets null.
     */
    private Item retrieveCompareItem(Entity entity, Item item) {
        if (item == null || entity == null) {
            return null;
        }

        Item equipped = null;
        if (item instanceof Weapon) {
            equipped = entity.getWeapon();
            if (equipped == null) {
                if (!entity.slotTwo.isEmpty() && entity.slotTwo.getItem().itemType == Item.ItemType.Weapon) {
                    equipped = (Weapon)entity.slotTwo.getItem();
                }
            }

        } else if (item instanceof Armor) {
            equipped = entity.getActiveArmor();

        } else {
            equipped = entity.slotTwo.getItem();
            if (equipped != null) {
                if (item instanceof Medkit) {
                    equipped = equipped.itemType == Item.ItemType.Medkit ? equipped : null;

                } else if (item instanceof Repairkit) {
                    equipped = equipped.itemType == Item.ItemType.Repairkit ? equipped : null;

                } else if (item instanceof Grenade) {
                    equipped = equipped.itemType == Item.ItemType.Grenade ? equipped : null;

                } else {
                    equipped = null;
                }
            }
        }

        return equipped;
    }

    /**
     * Rejects a null item or owner. When no weapon is active, a ranged weapon is never compared,
     * and a close-combat one is compared only if slotTwo holds a weapon. Armor needs active armor.
     * Any other item passes, leaving the final decision to whether retrieveCompareItem finds a
     * match.
     */
    private boolean determineComparisonNeed(Entity owner, Item item) {
        if (item == null || owner == null) {
            return false;
        }

        if (item.itemType == Item.ItemType.Weapon) {
            if (owner.getWeapon() == null) {
                Weapon weapon = (Weapon)item;
                if (weapon.weaponType != Weapon.WeaponType.CloseCombat) {
                    return false;

                } else if (owner.slotTwo.isEmpty() || owner.slotTwo.getItem().itemType != Item.ItemType.Weapon) {
                    return false;
                }
            }

        } else if (item.itemType == Item.ItemType.Armor) {
            if (owner.getActiveArmor() == null) {
                return false;
            }
        }

        return true;
    }
    /**
     * These three callbacks keep at most one bracket visible; exit hides both.
     */
    @Override
    public void onDropOk() {
        dropBorderOk.setVisible(true);
        dropBorderIllegal.setVisible(false);
    }

    @Override
    public void onDropIllegal() {
        dropBorderOk.setVisible(false);
        dropBorderIllegal.setVisible(true);
    }

    @Override
    public void onDropExit() {
        dropBorderOk.setVisible(false);
        dropBorderIllegal.setVisible(false);
    }

    /**
     * Read on each hover enter, so the change applies from the next time the pointer enters the
     * slot.
     */
    public void setBattleMode(boolean battleMode) {
        this.battleMode = battleMode;
    }

    /**
     * Default and LoadOut install click listeners, while None installs none and is also refused by
     * showActionsMenu. The mode is passed on to ItemContextMenu.
     */
    public enum ContextMenuMode {
        Default,
        LoadOut,
        None,
    }
}
