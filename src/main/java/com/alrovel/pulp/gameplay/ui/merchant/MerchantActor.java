/*
 * Builds the merchant trading screen, with the merchant's stock grid stacked above the player's
 * inventory and one DragAndDrop shared by both. Clicks on merchant slots go to purchaseItem,
 * right-clicks on player slots go to sellItem, and the trashbag callback goes to sellTrash. Each
 * handler changes the player's Cash attribute, moves stock one unit at a time and plays a UI
 * sound. Fuel and ammo purchases raise player attributes instead of filling inventory slots. Money
 * from sales is also added to the save slot's moneyCollected statistic.
 */
package com.alrovel.pulp.gameplay.ui.merchant;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.objects.Ammo;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.objects.inventory.Trashbag;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.inventory.GlobalInventory;
import com.alrovel.pulp.gameplay.ui.inventory.InventorySlotActor;
import com.alrovel.pulp.gameplay.ui.inventory.ItemContainerActor;
import com.alrovel.pulp.gameplay.ui.inventory.TrashbagActor;

public class MerchantActor extends Table {
    private GlobalInventory globalInventory;
    private MerchantInventory merchantInventory;
    private ItemContainer merchantContainer;
    private DragAndDrop dragAndDrop;

    /**
     * merchantContainer must be assigned before setupUI runs, because setupUI builds
     * MerchantInventory from it.
     */
    public MerchantActor(ItemContainer merchantContainer) {
        this.merchantContainer = merchantContainer;
        setupUI();
    }

    private void setupUI() {
        // Both grids use this one instance, so items can be dragged between the merchant and
        // player views.
        dragAndDrop = new DragAndDrop();
        // The dragged actor is drawn offset (12, -11) from the pointer, and a press must last 100
        // ms before it counts as a drag.
        dragAndDrop.setDragActorPosition(12, -11);
        dragAndDrop.setDragTime(100);

        // The player inventory view is built in merchant trashbag mode, from the live player
        // inventory and the current save's trashbag.
        globalInventory = new GlobalInventory( dragAndDrop,
                Queries.exploration.getPlayer().inventory,
                GlobalInventory.GlobalInventoryType.Default,
                TrashbagActor.TrashbagMode.Merchant,
                PulpHero.currentPlayerData.getTrashbag());
        // Context menus are turned off here; in this screen a right-click on a player slot goes to
        // sellItem instead.
        globalInventory.setShowContextMenu( InventorySlotActor.ContextMenuMode.None );

        merchantInventory = new MerchantInventory( dragAndDrop, merchantContainer );
        // Purchases come from the merchant grid, and sales come from player slots and the
        // trashbag.
        merchantInventory.setNonDragConsumer(this::purchaseItem);
        globalInventory.setNonDragConsumer(this::sellItem);
        globalInventory.setTrashbagListener(this::sellTrash);

        // The merchant grid fills the first row and the player inventory sits below it, 10 pixels
        // lower.
        add(merchantInventory).expandX().fillX().center().row();
        add(globalInventory).padTop(10).fillX().expandX().center();
    }

    /**
     * Buys one unit per left or right click, and ignores every other interaction type. The cash
     * check comes first. Among inventory items, only those whose unit is actually placed are
     * charged and removed from the merchant slot.
     */
    private void purchaseItem(ItemSlot slot, ItemContainerActor.InteractionType interactionType) {
        if( interactionType == ItemContainerActor.InteractionType.RightClick
                || interactionType == ItemContainerActor.InteractionType.LeftClick) {
            ExplorationPlayer player = Queries.exploration.getPlayer();
            ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
            Item item = slot.getItem();

            // A purchase is allowed when cash equals the price, so cash 50 against price 50
            // succeeds and leaves 0.
            if( playerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash) >= item.buyPrice ) {
                // can purchase item - see if can hold
                if ( item.itemType == Item.ItemType.Fuel &&
                        !playerData.isAttributeAtMax(ExplorationPlayer.PlayerAttribute.Fuel)) {
                    // Add to fuel count and pay for it.
                    playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Fuel, 1);
                    // The item is paid for only after it has been added to the stat, so a purchase
                    // refused at the fuel cap costs nothing.
                    playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, -slot.getItem().buyPrice);
                    slot.decrease( 1 );
                    PulpHero.sounds.getSound("ui", "PurchaseItem").play();

                    // Buying fuel while on foot switches to the jeep in both the saved data and
                    // the live animation, so the two stay in step.
                    if( playerData.getTravelMode() == ExplorationPlayerAnimation.TravelMode.Foot ) {
                        playerData.setTravelMode( ExplorationPlayerAnimation.TravelMode.Jeep );
                        player.animation.setTravelMode( ExplorationPlayerAnimation.TravelMode.Jeep );
                    }

                } else if( item.itemType == Item.ItemType.Ammo &&
                        !playerData.isAttributeAtMax( ExplorationPlayer.PlayerAttribute.Ammo)){
                    // Add to ammo count and pay for it.
                    Ammo ammo = (Ammo)item;
                    // Each unit adds its own ammoAmount; for example, ammoAmount 10 raises Ammo by
                    // 10. The cast above throws if an Ammo-typed item is not an Ammo instance.
                    playerData.adjustAttribute( ExplorationPlayer.PlayerAttribute.Ammo, ammo.ammoAmount);
                    playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, -item.buyPrice);
                    slot.decrease( 1 );
                    PulpHero.sounds.getSound("ui", "PurchaseItem").play();
                } else {
                    // add item to inventory
                    if( player.inventory.canTakeItem(item,1) &&
                            (item.itemType != Item.ItemType.Fuel) &&
                            (item.itemType != Item.ItemType.Ammo)) {
                        // Stacking onto an existing slot that has room for one more unit of this
                        // item is tried first.
                        ItemSlot targetSlot = player.inventory.getAvailableSlotWithItemAndCapacity(item, 1);
                        if (targetSlot != null) {
                            // After the unit is placed, cash is charged and one unit leaves the
                            // merchant slot, in that order.
                            targetSlot.increase(1);
                            playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, -item.buyPrice);
                            slot.decrease(1);
                            // The journal is nudged only for items that enter the inventory, not
                            // for fuel or ammo.
                            PulpHero.context.explorationScene.explorationUI.nudgeJournalInOut();
                            PulpHero.sounds.getSound("ui", "PurchaseItem").play();
                        } else {
                            // If no stack has room, the item goes into the first empty slot. When
                            // neither kind of slot exists, nothing changes and no sound plays.
                            targetSlot = player.inventory.getFirstEmptySlot();
                            if (targetSlot != null) {
                                targetSlot.setItem(item, 1);
                                playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, -item.buyPrice);
                                slot.decrease(1);
                                PulpHero.context.explorationScene.explorationUI.nudgeJournalInOut();
                                PulpHero.sounds.getSound("ui", "PurchaseItem").play();
                            }
                        }
                    } else {
                        // This branch is also reached for fuel or ammo that is already at its
                        // maximum, because the type checks above exclude them from the inventory.
                        PulpHero.sounds.getSound("ui", "MouseDecline").play();
                    }
                }
            } else {
                PulpHero.sounds.getSound("ui", "MouseDecline").play();
                // not enough cash
            }
        }
    }

    /**
     * Only a right-click sells, and each click sells one unit at its sellPrice.
     */
    private void sellItem( ItemSlot slot, ItemContainerActor.InteractionType interactionType ) {
        if( interactionType == ItemContainerActor.InteractionType.RightClick) {
            ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();

            // sell items
            if( slot.isEmpty() ) {
                // An empty slot is skipped before getItem is read, so no cash or statistics
                // change.
                return;
            }
            Item item = slot.getItem();

            playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, item.sellPrice);
            // Sale income also counts toward the adventure's moneyCollected statistic.
            PulpHero.currentSaveSlot.getAdventureStats().moneyCollected += item.sellPrice;
            slot.decrease( 1 );
            PulpHero.sounds.getSound("ui", "SellItem").play();
        }
    }

    /**
     * Sells everything in the trashbag at once for its total value, credits cash and statistics,
     * and then empties the bag.
     */
    private void sellTrash(TrashbagActor trashbagActor) {
        Trashbag trashbag = trashbagActor.getTrashbag();
        int totalValue = trashbag.getTotalValue();
        ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();

        playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, totalValue);

        PulpHero.currentSaveSlot.getAdventureStats().moneyCollected += totalValue;
        PulpHero.sounds.getSound("ui", "SellItem").play();
        // The bag is cleared only after the value has been credited, so each item in it is paid
        // for exactly once.
        trashbag.clear();
    }
}
