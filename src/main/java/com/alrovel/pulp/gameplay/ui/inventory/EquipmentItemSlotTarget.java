package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;

/**
 * ItemSlotTarget that checks if the entity could use the item in question
 */
public class EquipmentItemSlotTarget extends ItemSlotTarget {
	
	public EquipmentItemSlotTarget(ItemSlotActor actor) {
		super(actor);
	}

	@Override
	public boolean drag (DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
		ItemSlot payloadSlot = (ItemSlot) payload.getObject();
		ItemSlotActor sourceSlotActor = (ItemSlotActor) source.getActor();
		
		//if the slot can't take this kind of item, abort early
		if (targetSlot.getItemSlotType() != ItemSlot.ItemSlotType.Any && !targetSlot.canTakeItemOfKind(payloadSlot.getItem())) {
			slotActor.onDropIllegal();
			return false;
		}
		
		//if the slot is in an entity's inventory, check if they can use the item
		if (targetSlot.getOwner() != null) {
			// Weapon and CloseCombat items are both cast to Weapon, so both types must be Weapon
			// instances.
			if (payloadSlot.getItem().itemType == Item.ItemType.Weapon || payloadSlot.getItem().itemType == Item.ItemType.CloseCombat) {
				Weapon weapon = (Weapon) payloadSlot.getItem();
				if (!Queries.exploration.canEntityEquipWeaponOfType(targetSlot.getOwner(), weapon.weaponType)) {
					slotActor.onDropIllegal();
					return false;
				}
			} else if (payloadSlot.getItem().itemType == Item.ItemType.Armor) {
				if (!Queries.exploration.canEntityEquipArmorOfType(targetSlot.getOwner(), payloadSlot.getItem(Armor.class).armorType)) {
					slotActor.onDropIllegal();
					return false;
				}
			} else {
				if (!Queries.exploration.canEntityEquipItemOfType(targetSlot.getOwner(), payloadSlot.getItem().itemType)) {
					slotActor.onDropIllegal();
					return false;
				}
			}
		}
		
		//if the target slot is empty, it can take it
		if (targetSlot.isEmpty()) {
			slotActor.onDropOk();
			return true;
		}
		
		//if the target slot holds the same stackable item and has room, it can take it
		if (targetSlot.getItem().itemId.equals(payloadSlot.getItem().itemId) && targetSlot.isStackable() && targetSlot.canTakeAmount(payloadSlot.getAmount())) {
			slotActor.onDropOk();
			return true;
		}
		
		//same kind of items, they just swap
		if (targetSlot.canTakeItemOfKind(payloadSlot.getItem()) && sourceSlotActor.slot.canTakeItemOfKind(targetSlot.getItem())) {
			slotActor.onDropOk();
			return true;
		}
		
		slotActor.onDropIllegal();
		return false;
	}

}
