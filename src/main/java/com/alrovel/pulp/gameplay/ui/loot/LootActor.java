/*
 * Builds the looting view: the lootbox's container above the player's inventory, both sharing one
 * DragAndDrop so items can be dragged between them. Clicks that are not drags come back into
 * pickupItemClick. It turns fuel, cash, ammo and valuables straight into player attributes,
 * trashbag entries and game stats, and moves any other item one unit at a time into the player's
 * inventory. takeAll runs the same routine over every slot with the TakeAll interaction. Whenever
 * a pickup leaves the container empty, the runnable from setIsEmptyRunnable is run.
 */
package com.alrovel.pulp.gameplay.ui.loot;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStats;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.adventure.Lootbox;
import com.alrovel.pulp.gameplay.objects.Ammo;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.inventory.GlobalInventory;
import com.alrovel.pulp.gameplay.ui.inventory.ItemContainerActor;
import com.alrovel.pulp.gameplay.ui.inventory.TrashbagActor;

public class LootActor extends Table {

    private GlobalInventory globalInventory;
    private LootInventory lootInventory;
    private ItemContainer lootContainer;
    private Lootbox.LootboxType lootboxType;
    private DragAndDrop dragAndDrop;

    /**
     * Optional; run after a pickup that leaves the loot container with no items.
     */
    private Runnable isEmptyEvent;

    public LootActor(ItemContainer lootContainer, Lootbox.LootboxType lootboxType) {
        this.lootContainer = lootContainer;
        this.lootboxType = lootboxType;

        setupUI();

    }

    private void setupUI() {
        dragAndDrop = new DragAndDrop();
        // The dragged item is drawn offset from the pointer, and a press must last 100 ms before
        // it becomes a drag, so shorter presses are not treated as drags.
        dragAndDrop.setDragActorPosition(12, -11);
        dragAndDrop.setDragTime(100);

        globalInventory = new GlobalInventory(
                dragAndDrop,
                Queries.exploration.getPlayer().inventory,
                GlobalInventory.GlobalInventoryType.Default,
                TrashbagActor.TrashbagMode.Default,
                PulpHero.currentPlayerData.getTrashbag()
        );

        lootInventory = new LootInventory(dragAndDrop, lootContainer, lootboxType);
        // Clicks and take-all on the loot slots are routed here rather than handled as drags.
        lootInventory.setNonDragConsumer(this::pickupItemClick);

        add(lootInventory).expandX().fillX().center().row();
        add(globalInventory).padTop(4).fillX().expandX().center();
    }

    private void pickupItemClick(ItemSlot itemSlot, ItemContainerActor.InteractionType interactionType) {
        // Only right click, left click and take-all pick anything up; other interaction types do
        // nothing.
        if (interactionType == ItemContainerActor.InteractionType.RightClick || interactionType == ItemContainerActor.InteractionType.LeftClick || interactionType == ItemContainerActor.InteractionType.TakeAll) {
            // pick up from container
            ExplorationPlayer player = Queries.exploration.getPlayer();
            ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();

            if (itemSlot.isEmpty()) return;

            Item item = itemSlot.getItem();

            if (item.itemType == Item.ItemType.Fuel) {
                // 1. if player fuel is full, move on
                if (!playerData.isAttributeAtMax(ExplorationPlayer.PlayerAttribute.Fuel)) {
                    // 2. calculate how much fuel player can pick up
                    int maxFuelUpAmount = playerData.getResources().maxFuel - playerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel);
                    // Takes only what fits, e.g. max 10, current 7 and a stack of 5 give fuelUp 3,
                    // and 2 stay in the slot.
                    int fuelUp = Math.min(maxFuelUpAmount, itemSlot.getAmount());

                    if (fuelUp > 0) {
                        PulpHero.sounds.getSound("ui", "PickUpFuel").play();
                    }

                    // 3. increase fuel by that amount
                    playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Fuel, fuelUp);
                    itemSlot.decrease(fuelUp);


                    // 4. transition animation if necessary
                    if (playerData.getTravelMode() == ExplorationPlayerAnimation.TravelMode.Foot)  {
                        playerData.setTravelMode(ExplorationPlayerAnimation.TravelMode.Jeep);
                        player.animation.setTravelMode(ExplorationPlayerAnimation.TravelMode.Jeep);
                    }


                }
            } else if (item.itemType == Item.ItemType.Cash) {
                // Cash is always taken as a whole stack and added to the adventure's collected
                // money.
                PulpHero.currentSaveSlot.getAdventureStats().moneyCollected += itemSlot.getAmount();
                playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, itemSlot.getAmount());
                itemSlot.decrease(itemSlot.getAmount());
                PulpHero.sounds.getSound("ui", "PickUpMoney").play();

            } else if (item.itemType == Item.ItemType.Ammo) {
                // 1. if player ammo is full, move on
                Ammo ammo = (Ammo) item;
                if (!playerData.isAttributeAtMax(ExplorationPlayer.PlayerAttribute.Ammo)) {
                    // 2. pick up 1 box of ammo, or the whole stack on take all
                    PulpHero.sounds.getSound("ui", "PickUpAmmo").play();
                    // Take-all converts the whole stack, e.g. three boxes of 20 add 60; a click
                    // adds one box's ammoAmount and removes one box.
                    if (interactionType == ItemContainerActor.InteractionType.TakeAll) {
                        playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Ammo, ammo.ammoAmount * itemSlot.getAmount());
                        itemSlot.setEmpty();
                    } else {
                        playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Ammo, ammo.ammoAmount);
                        itemSlot.decrease(1);
                    }
                }
            } else if (item.isValuable) {
                int amount = itemSlot.getAmount();
                // The stack becomes one trashbag entry worth sellPrice times its size, e.g. 3 at
                // 15 gives 45, and the whole slot is emptied.
                playerData.getTrashbag().addItem(itemSlot.getItem().itemId, itemSlot.getItem().sellPrice * amount);
                // Each matching watch id adds the stack size to the watches-sold stat; any id
                // containing "trash" counts toward trash sold.
                for (String watchId : GameStats.watchIds){
                    if (itemSlot.getItem().itemId.equals(watchId)) {
                        PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.WatchesSold, itemSlot.getAmount());
                    }
                }
                if (itemSlot.getItem().itemId.contains("trash")) {
                    PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.TrashSold, itemSlot.getAmount());
                }
                itemSlot.setEmpty();
                PulpHero.sounds.getSound("ui", "PickUpValuable").play();
            } else {
                // Take-all tries one unit per item in the stack, and units the inventory cannot
                // take stay in the slot. It returns early because pickupNonResourceItem does its
                // own emptiness check.
                if (interactionType == ItemContainerActor.InteractionType.TakeAll){
                    int amount = itemSlot.getAmount();
                    for (int i = 0; i < amount; i++) {
                        if (player.inventory.canTakeItem(item, 1)){
                            pickupNonResourceItem(itemSlot, player, item);
                        }
                    }
                    return;
                }
                // A click moves one unit; if the inventory cannot take it, nothing moves and
                // control falls through to the emptiness check.
                if (player.inventory.canTakeItem(item, 1)) {
                    pickupNonResourceItem(itemSlot, player, item);
                    return;
                }
            }
            // Reached after resource pickups and after a refused single click.
            if (isEmptyEvent != null && this.isEmpty()) {
                isEmptyEvent.run();
            }
        }
    }

    /**
     * Prefers stacking onto an existing slot of the same item with room for one more, and
     * otherwise uses the first empty slot. On success it moves exactly one unit, checks for an
     * empty container and nudges the journal.
     */
    private void pickupNonResourceItem(ItemSlot itemSlot, ExplorationPlayer player, Item item) {
        // 2b. check for available slot with that item
        PulpHero.currentSaveSlot.getAdventureStats().itemsCollected++;
        ItemSlot targetSlot = player.inventory.getAvailableSlotWithItemAndCapacity(item, 1);
        if (targetSlot != null) {
            targetSlot.increase(1);
            itemSlot.decrease(1);
            if (isEmptyEvent != null) {
                if (this.isEmpty()) {
                    isEmptyEvent.run();
                }
            }
            PulpHero.context.explorationScene.explorationUI.nudgeJournalInOut();
            return;
        }
          
        // 3b. check for empty slot and put it there
        targetSlot = player.inventory.getFirstEmptySlot();
        if (targetSlot != null) {
            targetSlot.setItem(item, 1);
            itemSlot.decrease(1);
            if (isEmptyEvent != null && this.isEmpty()) {
                isEmptyEvent.run();
            }

            PulpHero.context.explorationScene.explorationUI.nudgeJournalInOut();
            return;
        }
    }

    public void takeAll() {
        // Reads the slot count on each pass and handles every slot with TakeAll, so resource
        // stacks convert whole and other items move as far as inventory space allows.
        for (int i = 0; i < lootContainer.getSlots().size; i++) {
            pickupItemClick(lootContainer.getSlots().get(i), ItemContainerActor.InteractionType.TakeAll);
        }
    }

    public void revealAll() {
        lootInventory.revealAll();
    }

    /**
     * True when the loot container holds no items; the player's inventory is not considered.
     */
    public boolean isEmpty() {
        return lootContainer.isEmpty();
    }

    public boolean areAllRevealed() {
        return lootInventory.areAllRevealed();
    }

    public void setIsEmptyRunnable(Runnable r) {
        isEmptyEvent = r;
    }

    public void setAllRevealedRunnable(Runnable r) {
        lootInventory.setAllRevealedEvent(r);
    }


}
