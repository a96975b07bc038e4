/*
 * Ammo is an item that carries a round count, saved to JSON and CSV as ammo-amount and starting at
 * 25. Setting an Ammo parent adds the parent's count to this one, and clone copies the base item
 * fields and the count into a new instance.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.util.csv.CSVSerialize;

@JsonSerializable
public class Ammo extends Item {

    @JsonSerialize(name="ammo-amount")
    @CSVSerialize(name="ammo-amount", sortIndex = 5)
    public int ammoAmount = 25;

    public Ammo() {
        super();
        itemType = ItemType.Ammo;
    }

    @Override
    public void setParentItem(Item parentItem) {
        super.setParentItem(parentItem);

        // Only an Ammo parent adds to the count. A default item with a 10-round parent ends up
        // with 35.
        if(parentItem instanceof Ammo) {
            Ammo ammo = (Ammo)parentItem;
            ammoAmount += ammo.ammoAmount;
        }
    }

    @Override
    public Ammo clone() {
        Ammo ammo = new Ammo();
        ammo.stackable = stackable;
        ammo.itemId = itemId;
        ammo.itemDescription = itemDescription;
        ammo.itemName = itemName;
        ammo.itemNameShort = itemNameShort;
        ammo.itemType = itemType;
        ammo.ammoAmount = ammoAmount;
        ammo.stackCapacity = stackCapacity;
        ammo.itemIcon = itemIcon;
        ammo.sellPrice = sellPrice;
        ammo.buyPrice = buyPrice;
        ammo.fame = fame;
        ammo.rarity = rarity;

        return ammo;
    }
}
