/*
 * Lays out one slot actor per slot of an item container in a grid that wraps after a set number of
 * items per row. Each slot actor becomes a drag source, a drop target or both, depending on the
 * container type. Left and right clicks go to one optional consumer rather than to drag and drop.
 * A change in any slot refreshes every slot actor in the container. Subclasses supply the slot
 * actor, source and target through the three abstract factory methods, which the constructor calls
 * during layout.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;

public abstract class ItemContainerActor extends Table {
    /**
     * Only ShiftLeftClick, LeftClick and RightClick are produced by this class; the other values
     * are never emitted here.
     */
    public enum InteractionType { ShiftLeftClick, LeftClick, RightClick, DoubleClick, TakeAll }
    private ItemContainer container;
    /**
     * Stays null until setNonDragConsumer is called; while it is null, every click is ignored.
     */
    private BiConsumer<ItemSlot, InteractionType> nonDragConsumer;

    private int itemsPerRow;
    private int spacing;
    private int leftPad;
    private int align;

    protected Array<ItemSlotActor> slotActors = new Array<>();
    protected InventorySlotActor.ContextMenuMode contextMenuMode;
    protected boolean showComparison;

    public ItemContainerActor(ItemContainer container, DragAndDrop dragAndDrop,
                              InventorySlotActor.ContextMenuMode contextMenuMode, boolean showComparison,
                              int itemsPerRow, int spacing, int align, int leftPad) {
        this.container = container;
        this.itemsPerRow = itemsPerRow;
        this.spacing = spacing;
        this.leftPad = leftPad;
        this.align = align;
        this.contextMenuMode = contextMenuMode;
        this.showComparison = showComparison;
        // The abstract factories run from here, inside the superclass constructor, so subclass
        // fields initialized in their declarations or constructors are not yet set when they are
        // called.
        setupUI(dragAndDrop);
    }

    public abstract ItemSlotActor createSlotActor(ItemSlot slot);

    public abstract ItemSlotSource createSlotSource(ItemSlotActor actor);

    public abstract ItemSlotTarget createSlotTarget(ItemSlotActor actor);

    private void setupUI(DragAndDrop dragAndDrop) {
        int itemsInRow = 0;
        ItemContainer.ItemContainerType type = container.getType();

        Table slotTable = new Table();
        slotTable.defaults().space(spacing);
        for(int i = 0; i < container.getSlots().size; i++) {
            ItemSlot slot = container.getSlots().get(i);

            ItemSlotActor slotActor = createSlotActor(slot);
            // Any single slot change refreshes all slot actors, not only the one that changed.
            slotActor.addChangeListener(this::slotChanged);

            // Take and TakeAndPut slots can be dragged from, and Put and TakeAndPut slots accept
            // drops; any other container type gets neither.
            if(type == ItemContainer.ItemContainerType.Take || type == ItemContainer.ItemContainerType.TakeAndPut)
                dragAndDrop.addSource(createSlotSource(slotActor));
            if(type == ItemContainer.ItemContainerType.Put || type == ItemContainer.ItemContainerType.TakeAndPut)
                dragAndDrop.addTarget(createSlotTarget(slotActor));

            slotActor.addListener(new ClickListener(Input.Buttons.LEFT) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Empty slots and a missing consumer swallow the click.
                    if(nonDragConsumer == null || slot.getAmount() == 0)
                        return;


                    // Loot slots only react once they are Revealed.
                    if(slotActor instanceof LootSlotActor) {
                        LootSlotActor lootSlot = (LootSlotActor) slotActor;
                        if(lootSlot.getState() != LootSlotActor.LootSlotActorState.Revealed)
                            return;
                    }

                    // Reports the slot the actor currently holds, and the shift key decides
                    // between the two left-click kinds.
                    nonDragConsumer.accept(slotActor.getSlot(), UIUtils.shift() ?
                            InteractionType.ShiftLeftClick : InteractionType.LeftClick);
                }
            });
            slotActor.addListener(new ClickListener(Input.Buttons.RIGHT) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(nonDragConsumer == null || slot.getAmount() == 0)
                        return;

                    if(slotActor instanceof LootSlotActor) {
                        LootSlotActor lootSlot = (LootSlotActor) slotActor;
                        if(lootSlot.getState() != LootSlotActor.LootSlotActorState.Revealed)
                            return;
                    }

                    nonDragConsumer.accept(slotActor.getSlot(), InteractionType.RightClick);
                }
            });

            slotTable.add(slotActor).left();
            slotActors.add(slotActor);

            // The row counter breaks after itemsPerRow slots; with 4 per row and 10 slots the rows
            // hold 4, 4 and 2, and a value of 1 or less puts each slot on its own row.
            itemsInRow++;
            if(itemsInRow >= itemsPerRow) {
                slotTable.row();
                itemsInRow = 0;
            }
        }
        // A fixed left inset of 14 is always applied, and leftPad is added on top of it.
        add(slotTable).expandX().align(align)
                .padLeft(14 + leftPad);
    }

    public void setNonDragConsumer(BiConsumer<ItemSlot, InteractionType> nonDragConsumer) {
        this.nonDragConsumer = nonDragConsumer;
    }

    public ItemContainer getContainer() {
        return container;
    }

    public void setShowContextMenu(InventorySlotActor.ContextMenuMode contextMenuMode) {
        for(int i = 0; i < slotActors.size; i++) {
            // Every slot actor must be an InventorySlotActor or the cast fails; only the slot
            // actors' mode changes, not this container's field.
            InventorySlotActor itemSlotActor = (InventorySlotActor) slotActors.get(i);
            itemSlotActor.contextMenuMode = contextMenuMode;
        }
    }

    public void setGlobalOwner(Entity e) {
        for(int i = 0; i < slotActors.size; i++) {
            InventorySlotActor itemSlotActor = (InventorySlotActor) slotActors.get(i);
            // Sets the owner on the underlying slot of every actor, then refreshes once for all of
            // them.
            itemSlotActor.getSlot().setOwner(e);
        }
        refresh();
    }

    /**
     * The changed actor is ignored; the whole container is refreshed.
     */
    private void slotChanged(ItemSlotActor slot) {
        refresh();
    }

    public void refresh() {
        for(int i = 0; i < slotActors.size; i++) {
            ItemSlotActor slot = slotActors.get(i);
            slot.refresh();
        }
    }
}
