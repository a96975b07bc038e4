/*
 * Runtime player on the exploration map: a 10-slot global inventory filled from saved data, plus
 * party, current node, transit target node and travel animation. The constructor restores only the
 * inventory; the other references are left null for callers to assign.
 */
package com.alrovel.pulp.gameplay.meta;

import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;

public class ExplorationPlayer implements CommandActor
{
	public enum PlayerAttribute
	{
		Fuel,
		Cash,
		Ammo,
		MaxFuel,
		MaxAmmo,
		Supplies,
	};

	public ItemContainer inventory = new ItemContainer(
		10,
		ItemContainer.ItemContainerType.TakeAndPut,
		ItemSlot.ItemSlotOwnership.Global
	);

	public Party party;
	public ExplorationNode currentNode;
	public ExplorationNode transitTargetNode;
	public ExplorationPlayerAnimation animation = new ExplorationPlayerAnimation();

	public ExplorationPlayer(ExplorationPlayerSerializeData playerData)
	{
		inventory.setToItems(playerData.inventory);
	}
}
