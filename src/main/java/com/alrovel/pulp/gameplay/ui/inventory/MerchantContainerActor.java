/*
 * Builds the merchant's grid, giving each slot a price-labelled MerchantSlotActor and a
 * MerchantSlotSource so that dragging an item out of the merchant's grid buys it.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;

/**
 * Container actor used in merchant screen
 */
public class MerchantContainerActor extends ItemContainerActor {

	public MerchantContainerActor(ItemContainer container,
							  DragAndDrop dragAndDrop,
							  int itemsPerRow) {
		super(container, dragAndDrop, InventorySlotActor.ContextMenuMode.Default, true, itemsPerRow, 9, 1, -10);
	}

	@Override
	public ItemSlotActor createSlotActor(ItemSlot slot) {
		return new MerchantSlotActor(slot);
	}

	@Override
	public ItemSlotSource createSlotSource(ItemSlotActor actor) {
		// The merchant source charges the player and runs the purchase when a drop lands in a
		// target.
		return new MerchantSlotSource(actor);
	}

	@Override
	public ItemSlotTarget createSlotTarget(ItemSlotActor actor) {
		return new ItemSlotTarget(actor);
	}
}
