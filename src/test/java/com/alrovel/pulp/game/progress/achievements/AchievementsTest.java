/*
 * Builds just enough of a headless UI for achievement unlocks to run their popup. It loads the
 * real game data and the shipped achievements, fills a blank skin with every style and drawable
 * name the popups look up, and sets up a stage drawing through a batch that answers defaults. A
 * sound library records each id it is asked for. Each test gets a fresh in-memory profile and
 * raises one game stat.
 */
package com.alrovel.pulp.game.progress.achievements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ExtendedSkin;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.VirtualScreenViewport;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.pulp.audio.SoundEffect;
import com.alrovel.pulp.audio.SoundEffectLibrary;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameData;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.Headless;
import com.alrovel.pulp.gameplay.ui.achievements.AchievementPopup;
import com.alrovel.pulp.gameplay.ui.achievements.AchievementsTextProcessor;
import com.alrovel.pulp.i18n.I18NGroup;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The shipped achievements on a profile kept in memory: a game stat reaches a condition's amount,
 * the unlock popup comes up on the UI stage and claims the reward, whose action unlocks a
 * character or an adventure. The skin holds empty drawables and a font without glyphs.
 */
class AchievementsTest {

    /**
     * Sound ids in request order. The tests expect the unlock sound exactly once per unlock.
     */
    private final Array<String> played = new Array<>();
    private SynchronizedStage stage;

    @BeforeEach
    void setUp(@TempDir File dir) throws Exception {
        GameData.load();
        // Read after GameData.load, so the entities exist when the tests check the character a
        // reward unlocks.
        PulpHero.achievements = Achievements.readJson(GameData.asset("config/misc/achievements.json"));
        I18NGroup.Achievements.changeProcessor(new AchievementsTextProcessor());

        // The natives are loaded before the font, texture region and stage objects below are
        // created.
        GdxNativesLoader.load();
        Gdx.graphics = Headless.answerDefaults(Graphics.class);
        Gdx.files = new Lwjgl3Files();  // table cells take their defaults once Gdx.files is set
        ExtendedSkin skin = Headless.blankUISkin(dir);
        // Each drawable the popups fetch by name gets an empty one, so no lookup fails for a
        // missing name.
        for (String name : new String[] { "quotes_window", "gold-coin", "coin-shadow", "popupHorizontalDivider",
                "popupVerticalDivider", "popupInfoWindow", "achievement_trip", "achievement_finish" }) {
            skin.add(name, new BaseDrawable(), Drawable.class);
        }
        // The portrait name is taken from the entity data, so the test follows the shipped value.
        skin.add(PulpHero.entities.getEntityData("professor").portrait, new BaseDrawable(), Drawable.class);
        skin.add("darkBrown", new Color(Color.BROWN));
        // The font has empty data and an empty region, so labels measure and draw nothing.
        BitmapFont font = new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), true);
        ShadowLabel.ShadowLabelStyle shadowStyle = new ShadowLabel.ShadowLabelStyle();
        shadowStyle.font = font;
        skin.add("achievementSmall", shadowStyle);
        // Both achievement label names share one shadow style.
        skin.add("achievementLarge", shadowStyle);
        skin.add("pathwayLarge", new Label.LabelStyle(font, Color.WHITE));
        skin.add("achievementsDescStyle", new Label.LabelStyle(font, Color.WHITE));
        stage = new SynchronizedStage(new VirtualScreenViewport(), Headless.answerDefaults(Batch.class));
        // The popup is added to this stage, which the tests later inspect for the popup instance.
        com.alrovel.pulp.graphics.Graphics.assets.uiStage = stage;

        SoundEffect silent = Headless.answerDefaults(SoundEffect.class);
        // The library hands back one silent effect and records the requested id.
        PulpHero.sounds = new SoundEffectLibrary() {
            @Override public SoundEffect getSound(String setId, String soundId) {
                played.add(soundId);
                return silent;
            }
        };

        // With the NONE index the profile is never tied to a save file.
        PulpHero.currentSaveSlot = GameSaveSlot.createNew(GameSaveSlotIndex.NONE, "Tester", "adventureTutorial");
    }

    @Test
    void travellingUnlocksACharacterThroughThePopup() {
        GameSaveSlot slot = PulpHero.currentSaveSlot;
        Achievement achievement = PulpHero.achievements.getAchievement("firstTrip");
        assertFalse(achievement.areConditionsMet());
        assertFalse(slot.isCharacterUnlocked("professor"));

        // One travelled node is enough to meet firstTrip's single condition, as the next
        // assertions show.
        slot.adjustGameStat(GameStatsType.TravelledNodesCount, 1);

        assertTrue(achievement.areConditionsMet());
        assertEquals(1, achievement.conditions[0].getCurrentAmount());
        assertTrue(slot.isAchievementUnlocked("firstTrip"));
        assertTrue(slot.isAchievementClaimed("firstTrip"), "the popup claims an unlock as it shows it");
        assertTrue(slot.isCharacterUnlocked("professor"));
        assertNotNull(slot.getCopyOfGlobalRosterCharacter("professor"), "the character joins the roster");
        assertTrue(stage.getActors().contains(AchievementPopup.getInstance(), true));
        // Exactly one request, for the unlock sound.
        assertEquals(Array.with("AchievementUnlocked"), played);
        assertFalse(slot.isAchievementUnlocked("tutorialFinished"));

        // A second raise of the same stat must not play the unlock again.
        slot.adjustGameStat(GameStatsType.TravelledNodesCount, 1);
        assertEquals(1, played.size, "an unlocked achievement pops up once");
    }

    @Test
    void finishingTheTutorialUnlocksAnAdventure() {
        GameSaveSlot slot = PulpHero.currentSaveSlot;
        assertFalse(slot.isAdventureUnlocked("adventureDesert"));

        slot.adjustGameStat(GameStatsType.FinishAdventure01, 1);

        assertTrue(slot.isAchievementClaimed("tutorialFinished"));
        assertTrue(slot.isAdventureUnlocked("adventureDesert"));
        // The adventure reward uses its own popup instance, separate from getInstance.
        assertTrue(stage.getActors().contains(AchievementPopup.getAdventureIstance(), true));
        assertFalse(slot.isAchievementUnlocked("firstTrip"));
    }
}
