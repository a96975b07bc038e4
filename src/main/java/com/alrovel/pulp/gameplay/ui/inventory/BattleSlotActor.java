/*
 * Shows an item slot's icon and a rarity-tinted border, with a hover tooltip describing the item.
 * The actor subscribes to its ItemSlot's change events and rebuilds its images and tooltip in
 * refresh each time the slot reports a change. setSlot moves that subscription from the old slot
 * to the new one and refreshes at once.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTip;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTipManager;
import com.alrovel.pulp.graphics.Graphics;

public class BattleSlotActor extends NoTransformGroup {
	
	private ItemSlot slot;
	private Image itemIcon;
	private Image itemIconBorder;
	protected Table toolTipTable;
	protected AdvancedToolTip tooltip;
	/**
	 * Kept in a field so setSlot can unregister the exact instance that was registered.
	 */
	private final Consumer<ItemSlot> slotListener = this::slotHasChanged;

	public BattleSlotActor(ItemSlot slot) {
		super();
		this.slot = slot;
		// Starts with placeholder icons; refresh has not run yet, so they stay until the slot
		// fires a change or setSlot is called.
		setupUI();
		if (slot != null) {
			slot.addChangeListener(slotListener);
		}
	}
	
	private void setupUI() {
		itemIcon = new Image(ItemSlotActor.getIconDrawable("limpDogBiscuit", "limpDogBiscuit"), Scaling.none);
		itemIconBorder = new Image(ItemSlotActor.getIconDrawable("limpDogBiscuit_border", "limpDogBiscuit_border"), Scaling.none);

		toolTipTable = new Table();
		toolTipTable.pad(4);
		toolTipTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
		tooltip = new AdvancedToolTip<>(toolTipTable, new AdvancedToolTipManager());

		addActor(itemIcon);
		addActor(itemIconBorder);
	}
	
	private void refresh() {
		// An empty slot hides the whole actor instead of clearing its images, so the old drawables
		// stay underneath until the next non-empty refresh.
		if (slot.isEmpty()) {
			setVisible(false);
			return;
		}
		setVisible(true);
		String iconName = slot.getItem().itemIcon;
		itemIcon.setDrawable(ItemSlotActor.getIconDrawable(iconName, "limpDogBiscuit"));
		itemIconBorder.setDrawable(ItemSlotActor.getIconDrawable(iconName + "_border", "limpDogBiscuit_border"));
		// A rarity with no entry in the map gets a white border.
		itemIconBorder.setColor(InventorySlotActor.rarityColorMap.get(slot.getItem().rarity, Color.WHITE));
		InventorySlotActor.fillToolTipTableForItem(toolTipTable, slot.getOwner(), slot.getOwnership(), slot.getItem());
		addListener(tooltip);
	}

	private void slotHasChanged(ItemSlot slot) {
		refresh();
	}

	public ItemSlot getSlot() {
		return slot;
	}

	public void setSlot(ItemSlot slot) {
		if (this.slot != null) {
			this.slot.removeChangeListener(slotListener);
		}
		this.slot = slot;
		slot.addChangeListener(slotListener);
		refresh();
	}
	
}
