/*
 * Puts a one-slot loot container on a windowless stage with a stub GL so textures can be built, a
 * fresh in-memory save slot, an empty achievement list, a blank skin with the loot card entries,
 * and a sound library that records ids. The test clicks the only card, lets its flip start, calls
 * revealAll while it is still turning, and checks every card ends revealed, the legendary item is
 * counted once in the save slot's stats, and the reveal and legendary sounds are each requested
 * once. setUp fills these globals before each test because the actor reads them.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ExtendedSkin;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.VirtualScreenViewport;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameData;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.game.progress.achievements.Achievements;
import com.alrovel.pulp.gameplay.Headless;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Reveals loot cards on a Stage without a window, with a profile held in memory and a sound
 * library that records what is played.
 */
class LootContainerActorTest {

    /**
     * Sound ids requested from the library, in call order.
     */
    private final Array<String> played = new Array<>();
    private Stage stage;

    @BeforeEach
    void setUp(@TempDir File dir) throws Exception {
        GdxNativesLoader.load();
        Gdx.app = Headless.answerDefaults(Application.class);
        Gdx.graphics = Headless.answerDefaults(Graphics.class, 640, 360);
        Gdx.files = new Lwjgl3Files();  // table cells take their defaults once Gdx.files is set
        // A stub GL lets the Texture below be constructed.
        Gdx.gl = Gdx.gl20 = Headless.answerDefaults(GL20.class);  // a texture can be made, nothing is drawn
        stage = new Stage(new VirtualScreenViewport(), Headless.answerDefaults(Batch.class));

        GameData.load();
        PulpHero.achievements = new Achievements();
        // An empty achievement array, so no achievement is found to update.
        PulpHero.achievements.achievements = new Achievement[0];
        // A new save slot with index NONE; the FoundLegendaryItems counter read at the end lives
        // on it.
        PulpHero.currentSaveSlot = GameSaveSlot.createNew(GameSaveSlotIndex.NONE, "Tester", "adventureTutorial");

        ExtendedSkin skin = Headless.blankUISkin(dir);
        // Each of these names gets an empty BaseDrawable, enough for layout.
        for (String name : new String[] { "inventory_slot_default", "item_placement_confirmation_bracket",
                "item_placement_not_available_bracket", "generic_context_window", "generic_context_window_topcut",
                "item_comparison_arrow", "item_comparison_X" }) {
            skin.add(name, new BaseDrawable(), Drawable.class);
        }
        // the cards are animated: one 32x32 frame
        Texture card = new Texture(new Pixmap(32, 32, Pixmap.Format.RGBA8888));
        skin.add("lootIdle", new AnimatedDrawable(new TextureRegion(card), 1, 0.1f, 32, 32), Drawable.class);
        skin.add("lootRevealCommon", new AnimatedDrawable(new TextureRegion(card), 1, 0.1f, 32, 32), Drawable.class);
        // One label style serves both style names.
        Label.LabelStyle style = new Label.LabelStyle(new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), true), Color.WHITE);
        skin.add("itemNumberingStyle", style);
        skin.add("pathwaySmall", style);
        // A new Color copied from WHITE, so nothing can change the shared constant through the
        // skin.
        skin.add("itemDescription", new Color(Color.WHITE));

        PulpHero.sounds = Headless.recordingSounds(played);
    }

    @Test
    void revealAllWhileAClickedCardFlipsCountsItsItemOnce() {
        // One slot, a Take container, with Global ownership.
        ItemContainer container = new ItemContainer(1, ItemContainer.ItemContainerType.Take, ItemSlot.ItemSlotOwnership.Global);
        LootContainerActor loot = new LootContainerActor(container, new DragAndDrop(), 6, 0);
        Item item = new Item();
        // Legendary rarity is what the stat counter and the LegendaryItem sound respond to.
        item.rarity = Item.Rarity.Legendary;
        // set without the refresh, whose tooltip would need the whole skin; a reveal reads only the item
        container.getSlots().first().setNotifyListeners(false);
        container.getSlots().first().setItem(item, 1);
        stage.addActor(loot);
        // pack lays the actor out so the slot actors have positions before the click is converted
        // to screen coordinates.
        loot.pack();

        // the screen's y runs down from the top
        Vector2 at = stage.stageToScreenCoordinates(loot.slotActors.first().localToStageCoordinates(new Vector2(16, 16)));
        stage.touchDown((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
        stage.touchUp((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
        // 0.2 seconds leaves the clicked card still flipping when revealAll is called.
        Headless.act(stage, 0.2f);
        loot.revealAll();
        // 1.5 seconds lets every flip finish.
        Headless.act(stage, 1.5f);

        assertTrue(loot.areAllRevealed());
        // 1 rather than 2: the card already flipping is not counted again by revealAll.
        assertEquals(1, PulpHero.currentSaveSlot.getGameStat(GameStatsType.FoundLegendaryItems));
        // One reveal sound and one legendary sound, in that order, with no repeats from revealAll.
        assertEquals(Array.with("RevealItem", "LegendaryItem"), played);
    }
}
