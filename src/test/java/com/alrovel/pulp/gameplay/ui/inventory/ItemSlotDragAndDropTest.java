/*
 * Places two 32x32 slot actors on a windowless stage, registers the left one as a DragAndDrop
 * source and the right one as a target, and drives a real pointer sequence between them. The tests
 * cover topping up a stack up to its capacity, moving into an empty slot, a refused drop onto a
 * different item, and that an actor stops listening to a slot replaced by setSlot. A sound library
 * stub records each requested sound id so the tests can check which move sound was asked for.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.VirtualScreenViewport;
import com.alrovel.pulp.audio.SoundEffect;
import com.alrovel.pulp.audio.SoundEffectLibrary;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.Headless;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Drags stacks between two slots on a Stage without a window, through DragAndDrop with the
 * inventory's source and target: the pointer goes down on one slot, moves and comes up on the other.
 */
class ItemSlotDragAndDropTest {

    /**
     * Sound ids requested from the library, in call order.
     */
    private final Array<String> played = new Array<>();
    private Stage stage;
    /**
     * Left is the only drag source and right the only drop target.
     */
    private TestSlotActor left, right;

    /** A slot actor with nothing to draw: 32x32 and touchable, as the item slots are. */
    static class TestSlotActor extends ItemSlotActor {
        TestSlotActor(ItemSlot slot) {
            // Sized to 32x32 so a pointer at (16, 16) lands on the slot's centre.
            super(slot);
            setSize(32, 32);
        }
        /**
         * The overrides do nothing, so the only skin entry needed is the item icon.
         */
        @Override public void setup() {}
        @Override public void refresh() {}
        @Override public void onDropOk() {}
        @Override public void onDropIllegal() {}
        @Override public void onDropExit() {}
    }

    /**
     * Every item uses the "ring" icon the skin holds and has a stack capacity of 10.
     */
    private static Item item(String id, Item.ItemType type, boolean stackable) {
        Item item = new Item();
        item.itemId = id;
        item.itemIcon = "ring";
        item.itemType = type;
        item.stackable = stackable;
        item.stackCapacity = 10;
        return item;
    }

    @BeforeEach
    void setUp(@TempDir File dir) throws Exception {
        GdxNativesLoader.load();
        Gdx.graphics = Headless.answerDefaults(Graphics.class, 640, 360);
        stage = new Stage(new VirtualScreenViewport(), Headless.answerDefaults(Batch.class));

        // The skin is all the slots look up.
        Headless.blankUISkin(dir).add("ring", new BaseDrawable(), Drawable.class);

        // One silent sound is shared; each request records its id and returns it.
        SoundEffect silent = Headless.answerDefaults(SoundEffect.class);
        PulpHero.sounds = new SoundEffectLibrary() {
            @Override public SoundEffect getSound(String setId, String soundId) {
                played.add(soundId);
                return silent;
            }
        };

        left = new TestSlotActor(new ItemSlot());
        right = new TestSlotActor(new ItemSlot());
        // Left spans x 0 to 32 and right x 100 to 132, leaving a gap between them.
        right.setPosition(100, 0);
        stage.addActor(left);
        stage.addActor(right);

        DragAndDrop dragAndDrop = new DragAndDrop();
        // With no hold time, the drag starts on the first movement after the press.
        dragAndDrop.setDragTime(0);
        dragAndDrop.addSource(new ItemSlotSource(left));
        dragAndDrop.addTarget(new ItemSlotTarget(right));
    }

    /** Screen y runs down from the top of the 360 high screen. */
    private void dragFromLeftToRight() {
        // Screen y 344 is stage y 16, the centre of the left slot.
        stage.touchDown(16, 360 - 16, 0, Input.Buttons.LEFT);
        // x 60 lies between the slots: the drag has started but is over no target.
        stage.touchDragged(60, 360 - 16, 0);
        // x 116 is the centre of the right slot (100 + 16).
        stage.touchDragged(116, 360 - 16, 0);
        // Releasing over the right slot makes DragAndDrop deliver the drop to its target.
        stage.touchUp(116, 360 - 16, 0, Input.Buttons.LEFT);
    }

    @Test
    void aStackTopsUpTheTargetAndKeepsWhatDoesNotFit() {
        Item medkit = item("medkit", Item.ItemType.Medkit, true);
        left.getSlot().setItem(medkit, 5);
        right.getSlot().setItem(medkit, 7);

        dragFromLeftToRight();

        // 7 + 5 is 12, over the capacity of 10, so the target takes 3 and the remaining 2 stay on
        // the left.
        assertEquals(10, right.getSlot().getAmount());
        assertEquals(2, left.getSlot().getAmount());
        assertSame(medkit, left.getSlot().getItem());
        // Exactly one sound is requested for the move.
        assertEquals(Array.with("MoveItemMedkit"), played);
    }

    @Test
    void aStackMovesIntoAnEmptySlot() {
        Item grenade = item("grenade", Item.ItemType.Grenade, true);
        left.getSlot().setItem(grenade, 3);

        dragFromLeftToRight();

        // The whole stack of 3 moves, leaving the source empty.
        assertTrue(left.getSlot().isEmpty());
        assertSame(grenade, right.getSlot().getItem());
        assertEquals(3, right.getSlot().getAmount());
    }

    @Test
    void aDropOnAnotherItemIsRefusedAndTheStackGoesBack() {
        // A non-stackable bone dropped onto medkits is refused: both slots keep their contents,
        // yet one move sound is still requested.
        Item misc = item("bone", Item.ItemType.Misc, false);
        Item medkit = item("medkit", Item.ItemType.Medkit, true);
        left.getSlot().setItem(misc, 1);
        right.getSlot().setItem(medkit, 4);

        dragFromLeftToRight();

        assertSame(misc, left.getSlot().getItem());
        assertEquals(1, left.getSlot().getAmount());
        assertSame(medkit, right.getSlot().getItem());
        assertEquals(4, right.getSlot().getAmount());
        assertEquals(Array.with("MoveItemMisc"), played);
    }

    @Test
    void aSlotReplacedBySetSlotNoLongerReachesTheActor() {
        Array<ItemSlotActor> changed = new Array<>();
        // The listener collects each actor it is called with.
        left.addChangeListener(changed::add);
        ItemSlot old = left.getSlot();
        // After setSlot the actor must stop listening to the slot it replaced.
        left.setSlot(new ItemSlot());

        // If the actor still listened, this change would add an entry to changed.
        old.setItem(item("medkit", Item.ItemType.Medkit, true), 1);

        assertEquals(0, changed.size);
    }
}
