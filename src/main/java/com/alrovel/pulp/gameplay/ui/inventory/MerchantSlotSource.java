/*
 * Turns a drag out of a merchant slot into a purchase. dragStart refuses to begin when the whole
 * stack costs more than the player's cash. The onDrop callback registered in the constructor then
 * charges the player when the stack lands in a target slot. Fuel and ammo are changed into player
 * attributes at once and their slot is emptied, while other items stay in the slot as bought
 * goods.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.objects.Ammo;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MerchantSlotSource extends ItemSlotSource {

	public MerchantSlotSource(ItemSlotActor actor) {
		super(actor);
		// The callback receives the target slot, which the parent notifies only after a drop into
		// an empty target or onto a stack.
		setOnDrop(this::purchaseItem);
	}

	private void purchaseItem(ItemSlot slot) {
		ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
		// Cash drops by the unit price times the slot's current amount; for example, a buyPrice of
		// 20 with an amount of 3 costs 60.
		playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, -slot.getItem().buyPrice * slot.getAmount());

		if (slot.getItem().itemType == Item.ItemType.Fuel) {
			playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Fuel, slot.getAmount());
			PulpHero.sounds.getSound("ui", "PurchaseItem").play();
			slot.setEmpty();
		}
		else if (slot.getItem().itemType == Item.ItemType.Ammo) {
			Ammo ammoItem = (Ammo)slot.getItem();
			// Each ammo item adds its ammoAmount per unit, so 3 items of 10 give 30 ammo. The item
			// is then removed from the slot.
			playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Ammo, ammoItem.ammoAmount * slot.getAmount());
			PulpHero.sounds.getSound("ui", "PurchaseItem").play();
			slot.setEmpty();
		}
	}

	@Override
	public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
		ItemSlot sourceSlot = ((ItemSlotActor)getActor()).getSlot();
		ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();

		//deny drag when item is not affordable
		if (sourceSlot.getItem().buyPrice * sourceSlot.getAmount() > playerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash)) {
			return null;
		}

		return super.dragStart(event, x, y, pointer);
	}
}
