/*
 * Sets up a windowless libGDX environment with stub Application, Graphics and Batch, a blank skin
 * holding only the drawables and styles the intro panel looks up, a palette atlas that finds
 * nothing, and a music manager that records track ids. The test shows an intro cutscene, lets its
 * entrance run for 0.3 seconds, clicks its last child twice, then checks that the continue
 * callback ran once, no track was played in the following 3 seconds, and the panel ended at alpha
 * 0. setUp fills the Gdx and PulpHero globals the actor reads, so it runs before each test.
 */
package com.alrovel.pulp.gameplay.ui.exploration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ExtendedSkin;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.VirtualScreenViewport;
import com.alrovel.game.graphics.ColorRampAtlas;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.pulp.audio.AudioStreamType;
import com.alrovel.pulp.audio.MusicManager;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.Headless;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.ui.DesaturateSceneStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Shows the intro panel on a Stage without a window and clicks its continue button; the music
 * manager only records which tracks are played.
 */
class AdventureCutsceneActorTest {

    /**
     * Track ids passed to playTrack, in call order; staying empty means no voice-over was started.
     */
    private final Array<String> tracks = new Array<>();
    private Stage stage;

    /** A palette atlas without a texture: the desaturation stack only looks its palette up. */
    static class NoPalettes extends ColorRampAtlas {
        /**
         * Both superclass arguments are null; find, overridden below, is the only behaviour given.
         */
        NoPalettes() { super(null, null); }
        /**
         * Every palette name finds nothing.
         */
        @Override public ColorRampPalette find(String paletteName) { return null; }
    }

    @BeforeEach
    void setUp(@TempDir File dir) throws Exception {
        // Native libraries are loaded before any texture region, font or stage is created.
        GdxNativesLoader.load();
        Gdx.app = Headless.answerDefaults(Application.class);
        Gdx.graphics = Headless.answerDefaults(Graphics.class, 640, 360);
        Gdx.files = new Lwjgl3Files();  // table cells take their defaults once Gdx.files is set
        stage = new Stage(new VirtualScreenViewport(), Headless.answerDefaults(Batch.class));

        ExtendedSkin skin = Headless.blankUISkin(dir);
        // Each of these names gets an empty BaseDrawable, enough for layout.
        for (String name : new String[] { "adventure_stats_bg", "adventure_stats_bg_shadow", "jungle_intro",
                "combat_stats_separator" }) {
            skin.add(name, new BaseDrawable(), Drawable.class);
        }
        // These two need a TextureRegionDrawable, each over an empty region.
        skin.add("brown_check", new TextureRegionDrawable(new TextureRegion()), Drawable.class);
        skin.add("perk_locked_icon", new TextureRegionDrawable(new TextureRegion()), Drawable.class);
        // A font over empty font data and an empty region; the true flag makes it round glyph
        // positions to integers.
        BitmapFont font = new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), true);
        ShadowLabel.ShadowLabelStyle shadowStyle = new ShadowLabel.ShadowLabelStyle();
        shadowStyle.font = font;
        skin.add("cutsceneLarge", shadowStyle);
        // Up, down and checked drawables are null; only the font is given.
        skin.add("eventChoice", new TextButton.TextButtonStyle(null, null, null, font));

        com.alrovel.pulp.graphics.Graphics.assets.palettes = Headless.allocate(NoPalettes.class);
        // Set after the palette atlas, which the stack looks its palette up in.
        com.alrovel.pulp.graphics.Graphics.desaturateSceneStack = new DesaturateSceneStack();

        PulpHero.sounds = Headless.recordingSounds(new Array<>());
        // init does nothing and playTrack only records the id and returns null, so no audio is
        // opened.
        PulpHero.musicManager = new MusicManager() {
            @Override public void init() {}
            @Override public AudioTrackLayer playTrack(String setId, String trackId, AudioStreamType streamType, float fadeinTime) {
                tracks.add(trackId);
                return null;
            }
        };
    }

    @Test
    void continueDuringTheEntranceStartsNoVoiceOverAndRunsOnce() {
        AdventureConfiguration conf = new AdventureConfiguration();
        conf.info = new AdventureConfiguration.Info();
        conf.info.photo = "jungle";
        conf.info.voiceOverId = "jungle";
        conf.desc = new AdventureConfiguration.Desc();
        conf.desc.locaGroupId = "Jungle";
        // A one-element array so the lambda can increment a captured counter.
        int[] continued = { 0 };
        AdventureCutsceneActor cutscene = new AdventureCutsceneActor(AdventureCutsceneActor.AdventureCutsceneType.Intro,
                conf, () -> continued[0]++);
        cutscene.show(stage);
        // 0.3 seconds leaves the panel still in its entrance when it is clicked.
        Headless.act(stage, 0.3f);

        // the continue button is the last child; the screen's y runs down from the top
        Actor button = cutscene.getChildren().peek();
        // (10, 7) is a point inside the button in its own coordinates, taken to stage and then to
        // screen coordinates, where y is flipped.
        Vector2 at = stage.stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(10, 7)));
        // Two full press and release pairs; the second must not call the continue callback again.
        for (int click = 0; click < 2; click++) {
            stage.touchDown((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
            stage.touchUp((int) at.x, (int) at.y, 0, Input.Buttons.LEFT);
        }
        assertEquals(1, continued[0], "a second click does not continue again");
        // Three more seconds give any scheduled voice-over time to start and the panel time to
        // fade out.
        Headless.act(stage, 3f);

        assertEquals(0, tracks.size, "the voice-over does not start after the panel was dismissed");
        // Alpha 0 shows the panel finished fading out after being dismissed.
        assertEquals(0, cutscene.getAlpha());
    }
}
