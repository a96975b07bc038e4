/*
 * Moves a slot's whole stack by drag and drop and settles where it lands. dragStart copies the
 * item and amount into a payload, empties the source slot, and builds half-transparent icon images
 * for the drag. dragStop then places the stack in an empty target, swaps it with the target's
 * contents, merges it into the target's stack fully or partly, or puts it back in the source. It
 * ends by playing a sound chosen by item type. Because dragStart empties the source first,
 * dragStop must always put the payload's items somewhere, or they are lost.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;

public class ItemSlotSource extends DragAndDrop.Source {

	/**
	 * Receives the target slot after items land in it. It is called only in the empty-target and
	 * stacking branches, never on a swap, a refused swap or a return to the source.
	 */
	private Consumer<ItemSlot> onDrop;
	
	public ItemSlotSource(ItemSlotActor actor) {
		super(actor);

	}

	public void setOnDrop(Consumer<ItemSlot> onDrop) {
		this.onDrop = onDrop;
	}
	
	@Override
	public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
		// Returning null tells DragAndDrop not to start a drag, so a slot holding zero items can't
		// be dragged.
		ItemSlot sourceSlot = ((ItemSlotActor)getActor()).getSlot();
		
		if (sourceSlot.getAmount() == 0) {
			return null;
		}
		
		DragAndDrop.Payload payload = new DragAndDrop.Payload();
		// The copy is made before the source is decreased to zero, so while the drag lasts the
		// payload holds the only record of the stack.
		ItemSlot payloadSlot = new ItemSlot(sourceSlot.getItem(), sourceSlot.getAmount());
		
		//the whole stack is moved into the payload
		sourceSlot.decrease(sourceSlot.getAmount());
		
		payload.setObject(payloadSlot);
		// A scene2d actor can sit in only one parent at a time, so the plain, valid and invalid
		// drag roles each get their own half-transparent Image of the same icon.
		Drawable drawable = ItemSlotActor.getIconDrawable(payloadSlot.getItem().itemIcon, "ring");
		Image dragActorContents = new Image(drawable);
		dragActorContents.setColor(1f, 1f, 1f, 0.5f);
		payload.setDragActor(dragActorContents);
		dragActorContents = new Image(drawable);
		dragActorContents.setColor(1f, 1f, 1f, 0.5f);
		payload.setValidDragActor(dragActorContents);
		dragActorContents = new Image(drawable);
		dragActorContents.setColor(1f, 1f, 1f, 0.5f);
		payload.setInvalidDragActor(dragActorContents);
		
		return payload;
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
		// DragAndDrop passes a null target when the release is not over a target whose drag
		// accepted the payload.
		ItemSlot payloadSlot = (ItemSlot)payload.getObject();
	
		if (target != null) {
			
			ItemSlot targetSlot = ((ItemSlotActor)target.getActor()).getSlot();
			ItemSlot sourceSlot = ((ItemSlotActor)getActor()).getSlot();
			
			//target is empty
			if (targetSlot.getItem() == null) {
				targetSlot.setItem(payloadSlot.getItem(), payloadSlot.getAmount());
				notifyListener(targetSlot);
			}
			//target is occupied, and cannot be stacked with source
			else if (!targetSlot.getItem().stackable || !targetSlot.getItem().itemId.equals(payloadSlot.getItem().itemId)) {
				//source slot and target slot can exchange items
				if (sourceSlot.canTakeItemOfKind(targetSlot.getItem())) {
					// The target's contents are copied into the source before the target is
					// overwritten; in the other order the source would receive the payload item.
					sourceSlot.setItem(targetSlot.getItem(), targetSlot.getAmount());
					targetSlot.setItem(payloadSlot.getItem(), payloadSlot.getAmount());
				}
				//cannot swap items
				else {
					// No swap is possible, so the stack returns to the source and the target keeps
					// what it had.
					sourceSlot.setItem(payloadSlot.getItem(), payloadSlot.getAmount());
				}
			}
			//target can be stacked
			else {
				//item can fit into tile
				if (targetSlot.canTakeAmount(payloadSlot.getAmount())) {
					targetSlot.increase(payloadSlot.getAmount());
				}
				//item cannot fit into tile
				else {
					// availableAmount is read before the target grows. For example, with 2 free
					// places and a payload of 5, the source is refilled to 5 and then decreased to
					// 3, and the target gains 2.
					int availableAmount = targetSlot.getAvailableAmount();
					sourceSlot.setItem(payloadSlot.getItem(), payloadSlot.getAmount());
					sourceSlot.decrease(availableAmount);
					targetSlot.increase(availableAmount);
				}
				notifyListener(targetSlot);
			}
		}
		//put item back
		else {
			ItemSlot sourceSlot = ((ItemSlotActor)getActor()).getSlot();
			// No accepted target, so the whole stack is restored to the slot it came from.
			sourceSlot.setItem(payloadSlot.getItem(), payloadSlot.getAmount());
		}

		// The sound follows the payload item whichever branch ran. Weapon and CloseCombat share
		// one sound, and every type not listed gets the misc sound.
		Item payloadItem = payloadSlot.getItem();
		if (payloadItem.itemType == Item.ItemType.Weapon || payloadItem.itemType == Item.ItemType.CloseCombat) {
			PulpHero.sounds.getSound("ui", "MoveItemWeapon").play();
		}
		else if (payloadItem.itemType == Item.ItemType.Armor) {
			PulpHero.sounds.getSound("ui", "MoveItemArmor").play();
		}
		else if (payloadItem.itemType == Item.ItemType.Grenade) {
			PulpHero.sounds.getSound("ui", "MoveItemGrenade").play();
		}
		else if (payloadItem.itemType == Item.ItemType.Repairkit) {
			PulpHero.sounds.getSound("ui", "MoveItemRepairkit").play();
		}
		else if (payloadItem.itemType == Item.ItemType.Medkit) {
			PulpHero.sounds.getSound("ui", "MoveItemMedkit").play();
		}
		else {
			PulpHero.sounds.getSound("ui", "MoveItemMisc").play();
		}
	}

	private void notifyListener(ItemSlot slot) {
		if (onDrop != null) {
			onDrop.accept(slot);
		}
	}
	
}
