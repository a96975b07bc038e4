/*
 * Grid of inventory slots in which each slot gets a Default-type InventorySlotActor carrying the
 * container's menu mode and comparison flag, plus the plain ItemSlotSource and ItemSlotTarget
 * rather than the equipment-checking target.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;

public class InventoryContainerActor extends ItemContainerActor {
	
	InventoryContainerActor(ItemContainer container, DragAndDrop dragAndDrop,
							InventorySlotActor.ContextMenuMode contextMenuMode, boolean showComparison, int itemsPerRow, int align) {
		// The fixed 9 and 0 fill the parent's sixth and eighth parameters, so callers choose only
		// items per row and align.
		super(container, dragAndDrop, contextMenuMode, showComparison, itemsPerRow, 9, align, 0);
	}

	@Override
	public ItemSlotActor createSlotActor(ItemSlot slot) {
		return new InventorySlotActor(slot, contextMenuMode, showComparison, InventorySlotActor.InventorySlotActorType.Default);
	}

	@Override
	public ItemSlotSource createSlotSource(ItemSlotActor actor) {
		return new ItemSlotSource(actor);
	}

	@Override
	public ItemSlotTarget createSlotTarget(ItemSlotActor actor) {
		return new ItemSlotTarget(actor);
	}
	
}
