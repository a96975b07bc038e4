/*
 * Runs a modal dialog that splits one inventory stack into two by choosing an amount on a slider.
 * setItemToSplit must run before the window is shown: it loads a clone of the item into two
 * preview slots and records the source slot and container. Each slider change recomputes the
 * preview amounts from the source slot. Splitting moves the chosen amount into the container's
 * first empty slot and reduces the source by it; cancelling only removes the window. One shared
 * instance is created lazily and reused between uses.
 */
package com.alrovel.pulp.gameplay.ui.journal;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ActorTools;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextButton;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.inventory.InventorySlotActor;
import com.alrovel.pulp.gameplay.ui.inventory.ItemSlotActor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class SplitStacksWindow extends VisWindow {

    /**
     * Preview actors that render slotOne and slotTwo; they are placed by absolute position inside
     * itemTable.
     */
    private ItemSlotActor slotActorOne;
    private ItemSlotActor slotActorTwo;
    /**
     * Preview-only slots: slotOne shows what stays in the source and slotTwo shows what moves out.
     */
    private ItemSlot slotOne;
    private ItemSlot slotTwo;
    private ItemContainer itemContainer;
    /**
     * The real stack being split; it is only written to in splitAndHide.
     */
    private ItemSlot originalSlot;
    private Slider slider;
    private static SplitStacksWindow instance;

    public SplitStacksWindow() {
        super("", Graphics.assets.uiSkin.get("splitStacks", Window.WindowStyle.class));
        setupUI();
    }

    private void setupUI() {
        this.setModal(true);
        this.setMovable(false);
        this.setSize(336, 322);
        centerWindow();

        Skin uiSkin = Graphics.assets.uiSkin;

        Table Aligner = new Table();
        Aligner.center();
        Table itemTable = new Table();
        ActorTools.setBackground(itemTable, uiSkin, "split_stacks_item_border");
        slotOne = new ItemSlot(ItemSlot.ItemSlotType.Consumables);
        slotTwo = new ItemSlot(ItemSlot.ItemSlotType.Consumables);
        slotActorOne = new InventorySlotActor(slotOne, InventorySlotActor.ContextMenuMode.None, false, InventorySlotActor.InventorySlotActorType.Default);
        slotActorOne.setPosition(30,16);
        slotActorTwo = new InventorySlotActor(slotTwo, InventorySlotActor.ContextMenuMode.None, false, InventorySlotActor.InventorySlotActorType.Default);
        slotActorTwo.setPosition(192,16);
        Image arrow = ActorTools.createImage(uiSkin, "split_stacks_arrow");
        arrow.setPosition(110,24);
        itemTable.addActor(slotActorOne);
        itemTable.addActor(arrow);
        itemTable.addActor(slotActorTwo);
        Aligner.add(itemTable).size(282, 90).row();
        // The initial range of 1 to 3 is replaced in setItemToSplit to match the stack's size.
        slider = new Slider(1,3, 1, false, uiSkin.get("splitStacksSlider", Slider.SliderStyle.class));
        slider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The slider uses a step of 1, so the value passed here is a whole number.
                adjustItemSlots(slider.getValue());
            }
        });
        Aligner.add(slider).padTop(12).padLeft(-2).growX().row();
        TextButton.TextButtonStyle style = uiSkin.get("eventChoice", TextButton.TextButtonStyle.class);
        EventTextButton splitButton = GameUIStyles.createEventChoiceButton(I18NGroup.GameUI.localize("SplitStack_Split_Button"), style, EventChoiceButton.EventChoiceIcon.Done);
        splitButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                splitAndHide();
            }
        });
        EventTextButton cancelButton = GameUIStyles.createEventChoiceButton(I18NGroup.GameUI.localize("SplitStack_Cancel_Button"), style, EventChoiceButton.EventChoiceIcon.Cancel);
        cancelButton.setOffsets(-2, 0);
        cancelButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
            }
        });

        Aligner.add(splitButton).padTop(12).padLeft(-2).growX().row();
        Aligner.add(cancelButton).padTop(12).padLeft(-2).growX();

        add(Aligner).top().left().padTop(40).expandY();
    }

    private void adjustItemSlots(float value) {
        // Amounts come from originalSlot, not from the preview, so repeated slider moves never
        // drift. With a stack of 5 and a value of 3, the preview shows 2 and 3.
        int newSlotOneNumber = originalSlot.getAmount() - (int)value;
        slotOne.setItem(slotOne.getItem(), newSlotOneNumber);
        slotTwo.setItem(slotTwo.getItem(), (int)value);
    }

    public void show(Stage stage) {
        stage.addActor(this);
    }

    public void hide() {
        this.remove();
    }

    public void splitAndHide() {
        int newSlotNumber = originalSlot.getAmount() - (int)slider.getValue();
        // The new stack uses the preview's cloned item with the slider amount. With a stack of 5
        // and a value of 3, the empty slot gets 3.
        itemContainer.getFirstEmptySlot().setItem(slotOne.getItem(), (int)slider.getValue());
        // Continuing that example, the source keeps 5 - 3 = 2.
        originalSlot.setItem(originalSlot.getItem(), newSlotNumber);
        hide();
    }

    public void setItemToSplit(ItemSlot slot, ItemContainer container) {
        Item item = Queries.simulation.getItemCloneById(slot.getItem().itemId);
        int maxNumber = slot.getAmount();
        // By default one item moves out, so a stack of 5 previews as 4 and 1.
        int slotOneNumber = maxNumber - 1;
        int slotTwoNumber = 1;
        slotOne.setItem(item, slotOneNumber);
        slotTwo.setItem(item, slotTwoNumber);
        // The slider's change listener reads originalSlot, so it is assigned before setRange and
        // setValue touch the slider.
        originalSlot = slot;
        itemContainer = container;
        // The upper bound of amount - 1 always leaves at least one item in the source. A stack of
        // 2 gives a range of 1 to 1.
        slider.setRange(1, slotOneNumber);
        slider.setValue(1f);

    }

    public static SplitStacksWindow getInstance() {
        // The instance is created on the first call and reused afterwards, so its fields keep the
        // last split's state until setItemToSplit runs again.
        if (instance == null) {
            instance = new SplitStacksWindow();
        }
        return instance;
    }
}
