/*
 * Grants an item reward by id: canReward says whether the player could receive it now, and run
 * applies it. Both methods look up a clone of the item by itemId and branch on it in the same
 * order: cash, fuel, ammo, valuable, then any other item. Cash, fuel and ammo become player
 * attributes. Valuables go to the trashbag and update sale stats. Other items go into the live
 * exploration inventory or, outside exploration, into a temporary 12-slot container built from the
 * saved player inventory.
 */
package com.alrovel.pulp.game.progress.achievements.actions;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.progress.GameStats;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.game.progress.achievements.AchievementAction;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;
import com.alrovel.pulp.gameplay.objects.Ammo;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ItemDropAction extends AchievementAction {
    /**
     * Id of the item to clone from the simulation; for valuables it is also compared with the
     * watch ids and checked for the substring "trash".
     */
    @JsonSerialize
    public String itemId;
    /**
     * Units to grant: added directly to cash or fuel, multiplied by sellPrice for valuables,
     * passed as the count for other items, and not read by the ammo branch of run.
     */
    @JsonSerialize
    public int amount;

    /**
     * Returns false only when fuel or ammo is already at its maximum, or when a regular item does
     * not fit; cash and valuables are always accepted.
     */
    @Override
    public boolean canReward() {
        Item item = Queries.simulation.getItemCloneById(itemId);
        if (item.itemType == Item.ItemType.Cash) {
            return true;
        } else if (item.itemType == Item.ItemType.Fuel) {
            if (PulpHero.currentPlayerData.isAttributeAtMax(ExplorationPlayer.PlayerAttribute.Fuel))
                return false;
            return true;
        } else if (item.itemType == Item.ItemType.Ammo) {
            if (PulpHero.currentPlayerData.isAttributeAtMax(ExplorationPlayer.PlayerAttribute.Ammo))
                return false;
            return true;
        } else if (item.isValuable) {
            return true;
        }
        if (PulpHero.context.sceneType == PulpHeroSceneType.Exploration) {
            return Queries.exploration.getPlayer().inventory.canTakeItem(item, amount);
        } else {
            // Outside exploration the capacity check runs on a throwaway 12-slot copy of the saved
            // inventory, so nothing is changed here.
            ItemContainer inventory = new ItemContainer(12, ItemContainer.ItemContainerType.TakeAndPut, ItemSlot.ItemSlotOwnership.Global);
            inventory.setToItems(PulpHero.currentPlayerData.getInventory());
            return inventory.canTakeItem(item, amount);
        }
    }

    @Override
    public void run() {
        Item item = Queries.simulation.getItemCloneById(itemId);
        if (item.itemType == Item.ItemType.Cash) {
            PulpHero.currentPlayerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, amount);
        } else if (item.itemType == Item.ItemType.Fuel) {
            PulpHero.currentPlayerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Fuel, amount);
            // Gaining fuel while on foot switches the saved travel mode to the jeep; the player
            // animation is also changed only when an exploration scene is active.
            if (PulpHero.currentPlayerData.getTravelMode() == ExplorationPlayerAnimation.TravelMode.Foot) {
                PulpHero.currentPlayerData.setTravelMode(ExplorationPlayerAnimation.TravelMode.Jeep);
                if (PulpHero.context.sceneType == PulpHeroSceneType.Exploration) {
                    Queries.exploration.getPlayer().animation.setTravelMode(ExplorationPlayerAnimation.TravelMode.Jeep);
                }
            }
        } else if (item.itemType == Item.ItemType.Ammo) {
            // Adds the ammo item's own ammoAmount instead of amount.
            Ammo ammo = (Ammo)item;
            PulpHero.currentPlayerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Ammo, ammo.ammoAmount);
        } else if (item.isValuable) {
            // Adds the total value under the item's id; for example, a sellPrice of 5 with amount
            // 3 adds 15.
            Queries.exploration.getPlayerData().getTrashbag().addItem(item.itemId, item.sellPrice * amount);
            // Each watch id equal to itemId adds amount to WatchesSold, and an id containing
            // "trash" also counts toward TrashSold, so one item can count for both.
            for(String watchId : GameStats.watchIds){
                if(itemId.equals(watchId)){
                    PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.WatchesSold, amount);
                }
            }
            if (itemId.contains("trash")) {
                PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.TrashSold, amount);
            }
        } else {
            if (PulpHero.context.sceneType == PulpHeroSceneType.Exploration) {
                Queries.exploration.getPlayer().inventory.addItem(item, amount);
            } else {
                // Copies the saved inventory into a 12-slot container, adds the item, then writes
                // the container back; without writeItems the added item would not reach the saved
                // inventory.
                ItemContainer inventory = new ItemContainer(12, ItemContainer.ItemContainerType.TakeAndPut, ItemSlot.ItemSlotOwnership.Global);
                inventory.setToItems(PulpHero.currentPlayerData.getInventory());
                inventory.addItem(item, amount);
                inventory.writeItems(PulpHero.currentPlayerData.getInventory());
            }
        }
        PulpHero.log.info("Item {}x{} dropped.", amount, itemId);
    }
}
