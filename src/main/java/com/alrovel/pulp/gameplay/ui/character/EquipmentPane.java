/*
 * Builds the character panel's equipment area: a first row of three bracketed labels over a second
 * row holding the weapon, item and armor slot actors, which are bound to an entity's slotOne,
 * slotTwo and armor. setEntity stores the entity and calls refresh, which pushes those three slots
 * into the actors and reapplies the equip-quote flag. Slot changes from any of the three actors
 * are forwarded to one optional Runnable. Drag-and-drop registration needs setDragAndDrop first;
 * after that, each refresh removes the six registered sources and targets and creates new ones
 * around the same slot actors.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.inventory.EquipmentItemSlotTarget;
import com.alrovel.pulp.gameplay.ui.inventory.InventorySlotActor;
import com.alrovel.pulp.gameplay.ui.inventory.ItemSlotActor;
import com.alrovel.pulp.gameplay.ui.inventory.ItemSlotSource;
import com.alrovel.pulp.gameplay.ui.inventory.ItemSlotTarget;
import com.alrovel.pulp.graphics.Graphics;

/**
 * The equipment pane for the character panel.
 * Has labels for slotOne, slotTwo and armorSlot, as well as the actual item slots.
 */
public class EquipmentPane extends Table {

    private ItemSlotActor weaponSlot;
    private ItemSlotActor itemSlot;
    private ItemSlotActor armorSlot;
    /**
     * The six source and target fields are set together in addDragAndDrop and cleared together in
     * removeDragAndDrop, so they are null whenever nothing is registered.
     */
    private ItemSlotSource weaponSource;
    private ItemSlotTarget weaponTarget;
    private ItemSlotSource itemSource;
    private ItemSlotTarget itemTarget;
    private ItemSlotSource armorSource;
    private ItemSlotTarget armorTarget;
    private Entity entity;
    private DragAndDrop dragAndDrop;
    /**
     * Optional; while null, slot changes are not reported.
     */
    private Runnable slotsChangedListener;
    /**
     * Kept so refresh can reapply the flag after setSlot has replaced each actor's slot.
     */
    private boolean showEquipQuotes;

    /**
     * Convenience table for setting up the labels (slotOne, slotTwo and armorSlot).
     */
    public static class EquipmentLabel extends Table {

        private GameUIStyles.GameUILabel label;

        /**
         * One row of left bracket, label and right bracket; padTop(-5) raises the label text
         * relative to the brackets.
         */
        public EquipmentLabel(String locaId, Label.LabelStyle style) {
            Image bracketLeft = new Image(Graphics.assets.uiSkin.getDrawable("itemLabelBracketLeft"));
            Image bracketRight = new Image(Graphics.assets.uiSkin.getDrawable("itemLabelBracketRight"));
            label = new GameUIStyles.GameUILabel(locaId, style, true);
            add(bracketLeft);
            add(label).padTop(-5).padLeft(1).padRight(0);
            add(bracketRight);
        }

        public GameUIStyles.GameUILabel getLabel() {
            return label;
        }
    }

    public EquipmentPane() {
        this(true);
    }

    /**
     * With showContextMenu false, all three slots use ContextMenuMode.None instead of Default.
     */
    public EquipmentPane(boolean showContextMenu) {
        setupUI(showContextMenu);
    }

    private void setupUI(boolean showContextMenu) {

        // Slot labels
        Label.LabelStyle style = Graphics.assets.uiSkin.get("itemSlotLabelStyle", Label.LabelStyle.class);
        align(Align.top);
        // The label paddings (17, -4, 4) roughly track the slot paddings in the row below (19, -3,
        // 3), so each label sits over its slot.
        add(new EquipmentLabel("Equipment_Label_Weapon", style)).padLeft(17).left();
        add(new EquipmentLabel("Equipment_Label_Item", style)).padLeft(-4).left();
        add(new EquipmentLabel("Equipment_Label_Armor", style)).padLeft(4).left();

        // Inventory slots
        InventorySlotActor.ContextMenuMode contextMenuMode = showContextMenu ?
                InventorySlotActor.ContextMenuMode.Default : InventorySlotActor.ContextMenuMode.None;
        // Slots start with a null slot; refresh assigns the entity's slots.
        weaponSlot = new InventorySlotActor(null, contextMenuMode, false, InventorySlotActor.InventorySlotActorType.Default);
        armorSlot = new InventorySlotActor(null, contextMenuMode, false, InventorySlotActor.InventorySlotActorType.Default);
        itemSlot = new InventorySlotActor(null, contextMenuMode, false, InventorySlotActor.InventorySlotActorType.Default);
        // Each listener reads the field when the event fires, so a listener set after construction
        // still receives changes.
        weaponSlot.addChangeListener((event) -> {
            if (slotsChangedListener != null) slotsChangedListener.run();
        });
        armorSlot.addChangeListener((event) -> {
            if (slotsChangedListener != null) slotsChangedListener.run();
        });
        itemSlot.addChangeListener((event) -> {
            if (slotsChangedListener != null) slotsChangedListener.run();
        });
        row().padTop(3);
        // Table for creating a bit of space around the equipment slots.
        final Table equipmentTable = new Table();
        equipmentTable.setBackground(Graphics.assets.uiSkin.getDrawable("equipment_slots"));
        equipmentTable.add(weaponSlot).left().padLeft(19).padTop(7).width(26).grow().top();
        equipmentTable.add(itemSlot).left().padLeft(-3).padTop(7).width(26).grow().top();
        equipmentTable.add(armorSlot).left().padLeft(3).padTop(8).width(26).grow().top();
        // colspan(3) lets the single slot table span all three label columns of the first row.
        add(equipmentTable).expandX().fillX().colspan(3);
    }

    public void setSlotsChangedListener(Runnable runnable) {
        slotsChangedListener = runnable;
    }

    /**
     * Stored as well as applied, because refresh calls setShowEquipQuotes on every actor again.
     */
    public void setShowEquipQuotes(boolean showEquipQuotes) {
        weaponSlot.setShowEquipQuotes(showEquipQuotes);
        itemSlot.setShowEquipQuotes(showEquipQuotes);
        armorSlot.setShowEquipQuotes(showEquipQuotes);
        this.showEquipQuotes = showEquipQuotes;
    }

    /**
     * Requires a non-null entity. Slots are set before the quote flag is reapplied, and
     * drag-and-drop is re-registered last so the new sources and targets wrap actors that already
     * hold the new slots.
     */
    public void refresh() {
        weaponSlot.setSlot(entity.slotOne);
        itemSlot.setSlot(entity.slotTwo);
        armorSlot.setSlot(entity.armor);

        weaponSlot.setShowEquipQuotes(showEquipQuotes);
        itemSlot.setShowEquipQuotes(showEquipQuotes);
        armorSlot.setShowEquipQuotes(showEquipQuotes);

        // Removing before adding keeps exactly one source and one target per slot registered with
        // the DragAndDrop.
        if (dragAndDrop != null) {
            removeDragAndDrop();
            addDragAndDrop();
        }
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        refresh();
    }

    /**
     * Only stores the instance; nothing is registered until the next refresh or a direct
     * addDragAndDrop call.
     */
    public void setDragAndDrop(DragAndDrop dragAndDrop) {
        this.dragAndDrop = dragAndDrop;
    }

    public void removeDragAndDrop() {
        // weaponSource is the marker for all six fields; on the first refresh it is null, so there
        // is nothing to remove.
        if (weaponSource == null) return;

        dragAndDrop.removeSource(weaponSource);
        weaponSource = null;
        dragAndDrop.removeTarget(weaponTarget);
        weaponTarget = null;

        dragAndDrop.removeSource(itemSource);
        itemSource = null;
        dragAndDrop.removeTarget(itemTarget);
        itemTarget = null;

        dragAndDrop.removeSource(armorSource);
        armorSource = null;
        dragAndDrop.removeTarget(armorTarget);
        armorTarget = null;
    }

    /**
     * Requires dragAndDrop to be set. Each slot becomes both a drag source and an
     * EquipmentItemSlotTarget drop target.
     */
    public void addDragAndDrop() {
        weaponSource = new ItemSlotSource(weaponSlot);
        weaponTarget = new EquipmentItemSlotTarget(weaponSlot);
        itemSource = new ItemSlotSource(itemSlot);
        itemTarget = new EquipmentItemSlotTarget(itemSlot);
        armorSource = new ItemSlotSource(armorSlot);
        armorTarget = new EquipmentItemSlotTarget(armorSlot);

        dragAndDrop.addSource(weaponSource);
        dragAndDrop.addSource(itemSource);
        dragAndDrop.addSource(armorSource);
        dragAndDrop.addTarget(weaponTarget);
        dragAndDrop.addTarget(itemTarget);
        dragAndDrop.addTarget(armorTarget);
    }

}
