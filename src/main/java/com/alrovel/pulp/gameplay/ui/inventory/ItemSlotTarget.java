/*
 * Decides while a payload hovers over a slot whether releasing it there is allowed, and shows that
 * to the player through the slot actor's onDropOk, onDropIllegal and onDropExit. The checks run in
 * a fixed order: the slot's item kind, then whether an owning entity may equip the item, then
 * empty slot, same itemId, and room in a stackable stack. The first failing check ends the method
 * with false. No items move here; the source's dragStop does the moving once this class has
 * accepted the drop.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ItemSlotTarget extends DragAndDrop.Target{


	protected ItemSlot targetSlot;
	protected ItemSlotActor slotActor;
	
	public ItemSlotTarget(ItemSlotActor actor) {
		super(actor);
		slotActor = actor;
		targetSlot = actor.getSlot();
		// Every target slot actor is tinted light gray from construction on.
		getActor().setColor(Color.LIGHT_GRAY);
	}
	
	@Override
	public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
		// DragAndDrop calls this repeatedly while the payload is over the slot, and the return
		// value decides whether a release here counts as valid.
		ItemSlot payloadSlot = (ItemSlot)payload.getObject();
		
		// Slots of type Any skip the kind check and accept any item kind.
		if (targetSlot.getItemSlotType() != ItemSlot.ItemSlotType.Any) {
			//drop is not allowed into a typed slot that cannot take this kind of item
			if (!targetSlot.canTakeItemOfKind(payloadSlot.getItem())) {
				slotActor.onDropIllegal();
				return false;
			}
		}
		
		// Equip rules apply only to slots owned by an entity; other slots go straight on to the
		// emptiness and stacking checks.
		if (targetSlot.getOwner() != null && targetSlot.getOwnership() == ItemSlot.ItemSlotOwnership.Entity) {
			
			//drop is not allowed if item category is not appropriate
			if (payloadSlot.getItem().itemType == Item.ItemType.Weapon || payloadSlot.getItem().itemType == Item.ItemType.CloseCombat) {
				// CloseCombat items are cast to Weapon as well, so both types are checked through
				// the weapon-type query.
				Weapon weapon = (Weapon) payloadSlot.getItem();
				if (!Queries.exploration.canEntityEquipWeaponOfType(targetSlot.getOwner(), weapon.weaponType)){
					slotActor.onDropIllegal();
					return false;
				}
			}
			else if (payloadSlot.getItem().itemType == Item.ItemType.Armor) {
				if (!Queries.exploration.canEntityEquipArmorOfType(targetSlot.getOwner(), payloadSlot.getItem(Armor.class).armorType)) {
					slotActor.onDropIllegal();
					return false;
				}
			}
			else {
				if (!Queries.exploration.canEntityEquipItemOfType(targetSlot.getOwner(), payloadSlot.getItem().itemType)) {
					slotActor.onDropIllegal();
					return false;
				}
			}
		}
		
		//drop into empty tile is allowed
		if (targetSlot.isEmpty()) {
			slotActor.onDropOk();
			return true;
		}
		
		//only items of same type may be dropped
		if (!targetSlot.getItem().itemId.equals(payloadSlot.getItem().itemId)) {
			slotActor.onDropIllegal();
			return false;
		}

		//item can be put into stack
		if (targetSlot.getItem().itemId.equals(payloadSlot.getItem().itemId) 
				&& targetSlot.getItem().stackable 
				&& !targetSlot.isStackFull()) {
			slotActor.onDropOk();
			return true;
		}
		
		//all other cases are not permitted, put back
		slotActor.onDropIllegal();
		// Reached for the same itemId when the item is not stackable or the stack is already full.
		return false;
	}	

	/**
	 * This method is left empty on purpose; the source's dragStop receives this target only when
	 * drag returned true and applies the result.
	 */
	@Override
	public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
	}
	
	/**
	 * Called when the payload leaves the slot or the drag ends, to clear the hover feedback.
	 */
	@Override
	public void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
		slotActor.onDropExit();
	}

}
