/*
 * Lays out loot slots as hidden cards and coordinates revealing them. Each slot actor it creates
 * reports back when its flip ends, and once every slot is Revealed the container runs a single
 * registered callback. revealAll flips the remaining cards with a staggered delay and gives the
 * sound flag only to the slot holding the rarest item.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;

/**
 * Container actor used in loot screen
 */
public class LootContainerActor extends ItemContainerActor {

	/**
	 * Run from slotRevealed once areAllRevealed finds no slot left that is not Revealed.
	 */
	private Runnable allSlotsRevealedEvent;
	
	public LootContainerActor(ItemContainer container,
							  DragAndDrop dragAndDrop,
							  int itemsPerRow,
							  int leftPad) {
		super(container, dragAndDrop, InventorySlotActor.ContextMenuMode.Default, true, itemsPerRow, 7, 1, leftPad);
	}

	@Override
	public ItemSlotActor createSlotActor(ItemSlot slot) {
		LootSlotActor slotActor = new LootSlotActor(slot);
		// Every slot reports its finished flip here, so the all-revealed check runs again after
		// each card turns.
		slotActor.setRevealedEvent(this::slotRevealed);
		return slotActor;
	}

	@Override
	public ItemSlotSource createSlotSource(ItemSlotActor actor) {
		return new ItemSlotSource(actor);
	}

	@Override
	public ItemSlotTarget createSlotTarget(ItemSlotActor actor) {
		return new ItemSlotTarget(actor);
	}

	/**
	 *	Reveal all loot slots one after another. Only the best item plays its sound
	 */
	public void revealAll() {
		//find best item and index
		int bestIndex = -1;
		Item.Rarity bestRarity = null;
		for (int i = 0; i < slotActors.size; i++) {
			LootSlotActor slot = (LootSlotActor) slotActors.get(i);

			if (!slot.slot.isEmpty()) {
				// The first non-empty slot always sets the starting best; after that a slot
				// replaces it only when its rarity isBetterThan the current one.
				if (bestIndex == -1 || slot.slot.getItem().rarity.isBetterThan(bestRarity)) {
					bestIndex = i;
					bestRarity = slot.slot.getItem().rarity;
				}
			}
		}

		if (bestIndex == -1) {
			// With every slot empty, slot 0 still gets the sound flag.
			bestIndex = 0;
		}

		//reveal slots
		for (int i = 0; i < slotActors.size; i++) {
			LootSlotActor slot = (LootSlotActor) slotActors.get(i);

			if (slot.getState() != LootSlotActor.LootSlotActorState.Revealed) {
				// The delay uses the slot's index, not the count of cards still hidden, so the
				// slot at index 3 waits 0.6 seconds even if earlier slots were already revealed.
				slot.reveal(0.2f * i, i == bestIndex);
			}
		}
	}

	public boolean areAllRevealed() {
		boolean isAllRevealed = true;
		for (int i = 0; i < slotActors.size; i++) {
			LootSlotActor slot = (LootSlotActor) slotActors.get(i);

			// A slot in the Hidden or the Empty state both count as not revealed.
			if (slot.getState() != LootSlotActor.LootSlotActorState.Revealed) {
				isAllRevealed = false;
			}
		}
		return isAllRevealed;
	}

	private void slotRevealed() {
		if (allSlotsRevealedEvent != null && areAllRevealed()) {
			allSlotsRevealedEvent.run();
		}
	}

	public void setAllSlotsRevealedEvent(Runnable runnable) {
		allSlotsRevealedEvent = runnable;
	}
}
