/*
 * Wraps the loot container's slot grid in a fixed 247 by 88 cell whose background and offsets come
 * from the lootbox type, and forwards the click, reveal and all-revealed hooks to that grid. Setup
 * runs in the constructor, so every method below relies on the grid already existing.
 */
package com.alrovel.pulp.gameplay.ui.loot;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.gameplay.meta.adventure.Lootbox;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.ui.inventory.ItemContainerActor;
import com.alrovel.pulp.gameplay.ui.inventory.LootContainerActor;
import com.alrovel.pulp.graphics.Graphics;

public class LootInventory extends Table {

    private LootContainerActor itemContainerActor;
    private ItemContainer container;

    public LootInventory(DragAndDrop dragAndDrop, ItemContainer container, Lootbox.LootboxType lootboxType) {
        this.container = container;

        setupUI(dragAndDrop, lootboxType);
    }

    private void setupUI(DragAndDrop dragAndDrop, Lootbox.LootboxType lootboxType) {
        itemContainerActor = new LootContainerActor(container, dragAndDrop, 6, lootboxType.getXOffset() - 8);
        itemContainerActor.setBackground(Graphics.assets.uiSkin.getDrawable(lootboxType.getDrawable()));
        // The inner top padding and the cell's top padding shift by opposite amounts, so their sum
        // stays 6; e.g. a y offset of 4 gives 14 inside and -8 outside, moving the background but
        // not the slots.
        itemContainerActor.padTop(18 - lootboxType.getYOffset());

        // padLeft shifts the whole grid by the x offset, which is also passed, minus 8, to the
        // grid's constructor.
        add(itemContainerActor).width(247).height(88).padTop(-12 + lootboxType.getYOffset()).padLeft(lootboxType.getXOffset());
    }

    public void setNonDragConsumer(BiConsumer<ItemSlot, ItemContainerActor.InteractionType> nonDragConsumer) {
        itemContainerActor.setNonDragConsumer(nonDragConsumer);
    }

    public void revealAll() {
        itemContainerActor.revealAll();
    }

    public void setAllRevealedEvent(Runnable event) {
        itemContainerActor.setAllSlotsRevealedEvent(event);
    }

    public boolean areAllRevealed() {
        return itemContainerActor.areAllRevealed();
    }

}
