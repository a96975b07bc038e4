/*
 * Saved player state: dog flags, travel mode, inventory slot records, trash bag and resource
 * counts. Fuel, Cash, Ammo and Supplies map to resource types of the resources object, while
 * MaxFuel and MaxAmmo are ignored by the setters and read as 0. Adjusting or setting an attribute
 * refreshes the exploration bar when an exploration scene exists. copyTo makes a copy that keeps
 * each slot's kind, and crossgradeItems rewrites item ids in place.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.data.ItemVersionUpgrade;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.objects.inventory.ArmorSlotSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlotSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.objects.inventory.Trashbag;
import com.alrovel.pulp.gameplay.objects.inventory.WeaponSlotSerializeData;

@JsonSerializable
public class ExplorationPlayerSerializeData implements CommandActor
{
	@JsonSerialize boolean hasFoundDog = false;
	@JsonSerialize boolean isCaringForDog = false;
	@JsonSerialize ExplorationPlayerAnimation.TravelMode travelMode = ExplorationPlayerAnimation.TravelMode.Jeep;
	@JsonSerialize(array = @JsonArray(ItemSlotSerializeData.class)) Array<ItemSlotSerializeData> inventory = new Array<ItemSlotSerializeData>();
	@JsonSerialize Trashbag trashbag= new Trashbag();
	@JsonSerialize ResourceSerializeData resources = new ResourceSerializeData();

	/**
	 * Adds amount to the mapped resource, with a negative amount lowering it; MaxFuel and MaxAmmo
	 * change nothing yet still trigger the refresh.
	 */
	public void adjustAttribute(ExplorationPlayer.PlayerAttribute attribute, int amount) {
		switch (attribute) {
			case Fuel:
				resources.adjustResource(ResourceType.Fuel, amount);
				break;
			case Cash:
				resources.adjustResource(ResourceType.Cash, amount);
				break;
			case Ammo:
				resources.adjustResource(ResourceType.Ammo, amount);
				break;
			case Supplies:
				resources.adjustResource(ResourceType.Supplies, amount);
				break;
			case MaxFuel:
			case MaxAmmo:
				break;
		}
		
		// The null checks let attribute changes run when there is no game context or no
		// exploration scene.
		if (PulpHero.context != null && PulpHero.context.explorationScene != null) {
			PulpHero.context.explorationScene.explorationUI.refreshExplorationbar();
		}
	}

	/**
	 * Same mapping as adjustAttribute, but overwrites the value instead of adding to it.
	 */
	public void setPlayerAttribute(ExplorationPlayer.PlayerAttribute attribute, int amount) {
		switch (attribute) {
			case Fuel:
				resources.setResource(ResourceType.Fuel, amount);
				break;
			case Cash:
				resources.setResource(ResourceType.Cash, amount);
				break;
			case Ammo:
				resources.setResource(ResourceType.Ammo, amount);
				break;
			case Supplies:
				resources.setResource(ResourceType.Supplies, amount);
				break;
			case MaxFuel:
			case MaxAmmo:
				break;
		}
		if (PulpHero.context != null && PulpHero.context.explorationScene != null) {
			PulpHero.context.explorationScene.explorationUI.refreshExplorationbar();
		}
	}

	/**
	 * MaxFuel and MaxAmmo report 0 here, not the caps held in resources. Java requires the
	 * trailing return even though every constant has a case.
	 */
	public int getPlayerAttribute(ExplorationPlayer.PlayerAttribute attribute) {
		switch (attribute) {
		case Fuel:
			return resources.getResource(ResourceType.Fuel);
		case Cash:
			return resources.getResource(ResourceType.Cash);
		case Ammo:
			return resources.getResource(ResourceType.Ammo);
		case Supplies:
			return resources.getResource(ResourceType.Supplies);
		case MaxFuel:
		case MaxAmmo:
			return 0;
		}
		return 0;
	}

	/**
	 * Only Fuel and Ammo are compared with their caps, e.g. fuel 10 with maxFuel 10 is at max;
	 * Cash, Supplies and the Max attributes always report false.
	 */
	public boolean isAttributeAtMax(ExplorationPlayer.PlayerAttribute attribute) {
		switch (attribute) {
		case Fuel:
			return (resources.getResource(ResourceType.Fuel)>=resources.maxFuel) ? true : false;
		case Cash:
			return false;
		case Ammo:
			return (resources.getResource(ResourceType.Ammo)>=resources.maxAmmo) ? true : false;
		case MaxFuel:
			break;
		case MaxAmmo:
			break;
		}
		return false;
	}

	public Array<ItemSlotSerializeData> getInventory() { return inventory; }
	public ResourceSerializeData getResources() {return resources;}
	public Trashbag getTrashbag() { return trashbag; }

	public void setHasFoundDog(boolean hasFoundDog) { this.hasFoundDog = hasFoundDog; }
	public boolean hasFoundDog() { return this.hasFoundDog; }
	public void setIsCaringForDog(boolean isCaringForDog) { this.isCaringForDog = isCaringForDog; }
	public boolean isCaringForDog() { return this.isCaringForDog; }
	public void setTravelMode(ExplorationPlayerAnimation.TravelMode travelMode) { this.travelMode = travelMode; }
	public ExplorationPlayerAnimation.TravelMode getTravelMode() { return this.travelMode; }

	/**
	 * Dog flags and travel mode are copied as values; the inventory is rebuilt with fresh slot
	 * objects, while trash bag and resources are copied into the target's existing objects.
	 */
	public void copyTo(ExplorationPlayerSerializeData other)
	{
		other.isCaringForDog = this.isCaringForDog;
		other.hasFoundDog = this.hasFoundDog;
		other.travelMode = this.travelMode;
		// Clearing first makes the target end up with exactly this inventory instead of appending
		// to its old slots.
		other.inventory.clear();
		for (ItemSlotSerializeData item : this.inventory)
		{
			ItemSlotSerializeData data;
			// Creates a new instance of the same kind as the source slot (armor, weapon or plain),
			// so the copy keeps that type.
			if (item instanceof ArmorSlotSerializeData)
			{
				data = new ArmorSlotSerializeData();
			}
			else if (item instanceof WeaponSlotSerializeData)
			{
				data = new WeaponSlotSerializeData();
			}
			else
			{
				data = new ItemSlotSerializeData();
			}

			item.copyTo(data);
			other.inventory.add(data);
		}
		this.trashbag.copyTo(other.getTrashbag());
		this.resources.copyTo(other.resources);
	}

	/**
	 * Replaces the item ids of the inventory and the trash bag with their crossgrades.
	 */
	public void crossgradeItems(ItemVersionUpgrade.ItemReplacementConfiguration itemUpgrade)
	{
		// Each inventory slot and trash bag entry gets the replacement id from itemUpgrade,
		// changing the records in place.
		for (ItemSlotSerializeData item : inventory)
		{
			item.itemId = itemUpgrade.getReplacementFor(item.itemId);
		}
		for (Trashbag.TrashbagEntry entry : trashbag.getEntries())
		{
			entry.itemId = itemUpgrade.getReplacementFor(entry.itemId);
		}
	}
}
