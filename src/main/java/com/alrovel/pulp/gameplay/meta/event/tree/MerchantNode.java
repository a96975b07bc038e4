/*
 * Event node that opens a merchant, stocked from a lootbox id, a loot group template and an
 * optional list of serialized item slots.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlotSerializeData;

public class MerchantNode extends EventNode {
    @JsonSerialize
    @ObjectProperty
    public String lootboxId;

    @JsonSerialize
    @ObjectProperty
    public String lootGroupTemplate;

    /**
     * May be null; getClone keeps null as null.
     */
    @JsonSerialize
    public Array<ItemSlotSerializeData> items;

    public MerchantNode() { }

    @Override
    public String getName() {
        return "Merchant";
    }

    @Override
    public EventNode getClone() {
        MerchantNode node = new MerchantNode();
        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.lootboxId = lootboxId;
        node.lootGroupTemplate = lootGroupTemplate;
        node.items = items == null ? null : new Array<ItemSlotSerializeData>(items);
        node.introNode = introNode;
        node.id = id;
        return node;
    }
}
