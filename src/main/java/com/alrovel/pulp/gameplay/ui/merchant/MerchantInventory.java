/*
 * Wraps a merchant's ItemContainer in a MerchantContainerActor that uses the merchant window
 * background, placed inside a Table. setNonDragConsumer forwards to that inner actor, which the
 * constructor has already built, so click handlers can be attached at any time after construction.
 */
package com.alrovel.pulp.gameplay.ui.merchant;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.ui.inventory.ItemContainerActor;
import com.alrovel.pulp.gameplay.ui.inventory.MerchantContainerActor;
import com.alrovel.pulp.graphics.Graphics;

public class MerchantInventory extends Table {
    private ItemContainerActor itemContainerActor;
    private ItemContainer container;

    public MerchantInventory( DragAndDrop dragAndDrop,
                              ItemContainer container ) {
        this.container = container;
        setupUI( dragAndDrop );
    }

    private void setupUI( DragAndDrop dragAndDrop) {
        itemContainerActor = new MerchantContainerActor(container, dragAndDrop, 6);
        itemContainerActor.setBackground(Graphics.assets.uiSkin.getDrawable("merchant_window_background"));
        // The negative left padding pulls the grid 4 pixels to the left inside this table.
        add(itemContainerActor).padTop(6).padLeft(-4);
    }

    /**
     * Passes click handling straight to the inner container actor.
     */
    public void setNonDragConsumer( BiConsumer<ItemSlot,ItemContainerActor.InteractionType> consumer ) {
        itemContainerActor.setNonDragConsumer(consumer);
    }
}
