/*
 * Runs the startup loading screen: a background Job loads graphics and game assets while up to two
 * splash logos play, and then it fades to the first real screen. The AtomicBoolean
 * awaitLogoAnimations links both threads. setupLogos sets it when logos are to be shown, and the
 * end of the second logo sequence clears it. The worker thread spins on it before its last loading
 * stage when CF_LOGO_STALL_LOAD is set, and update only awaits the task once it is clear. Escape
 * cuts short the current skippable hold and stops the last logo sound.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.concurrent.AsyncTask;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.ActorTools;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedDrawable;
import com.codedisaster.dico.LibIO;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.game.screens.GameScreenImpl;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.audio.SoundSample;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

class AssetLoaderScreen extends AsyncLoaderScreen {

    private Group logoGroup;
    private final Image[] logoImages = new Image[3];
    private final SoundSample[] logoSamples = new SoundSample[2];

    private AnimatedDrawable roboLogoDrawable;
    /**
     * Clock for the fish frames, reset to zero by startCFLogo; any frame computed from this large
     * negative start clamps to frame 0.
     */
    private float logoAnimationTime = -1000.0f;
    /**
     * Read by the loader thread and written by the UI thread, hence atomic.
     */
    private final AtomicBoolean awaitLogoAnimations = new AtomicBoolean(false);
    /**
     * Only the most recently created skippable delay; Escape finishes this one.
     */
    private DelayAction skipLogoDelayAction;
    private int skipLogoSampleChannel;

    private static final float CF_LOGO_ANIM_TIME = 5.1f;
    private static final boolean CF_LOGO_STALL_LOAD = PulpHeroVersion.RELEASE;

    private class Job extends AsyncLoaderScreen.Job {

        @Override
        void load() {
            // Runs on the worker thread: native setup, then the first graphics stage and game
            // assets, an optional wait for the logos, then the final graphics stage.
            LibIO.nativeThreadSetup();
            Graphics.loadAsync();
            PulpHero.initializeGameAssets();
            // hold back the remaining loading until the logo animations have finished
            if (CF_LOGO_STALL_LOAD) {
                // Yields until the last logo action clears the flag; if setupLogos left it false
                // this loop exits at once.
                while (awaitLogoAnimations.get()) {
                    Thread.yield();
                }
            }
            Graphics.loadAsyncAfterGameAssets();
        }

        @Override
        void done() {
            Graphics.postLoadAsync();
            PulpHero.social.requestStatsAndAchievements();

            FileHandle levelFile;
            if (PulpHero.startInEditorMode) {
                levelFile = SceneData.getEmptySceneFile();
            } else if (PulpHero.startupLevelPath != null) {
                levelFile = PathResolver.resolveAssetFile(PulpHero.startupLevelPath);
            } else if (PulpHero.zooLevel) {
                // The zoo start also sets the next drop zone to Level1 before its scene file is
                // resolved.
                PulpHero.progress.setNextDropZoneLevel(CollisionLayerData.DropZoneType.Level1);
                levelFile = PathResolver.resolveAssetFile("scenes/Zoo/theZoo01.json");
            } else {
                levelFile = null;
            }

            GameScreenImpl screen;
            if (levelFile != null) {
                screen = new LevelLoaderScreen(levelFile, PulpHero.startInEditorMode);
            } else if (PulpHero.explorationMode) {
                // Exploration gets a dummy save slot so the progress loader has a slot to work
                // with.
                PulpHero.currentSaveSlot = GameSaveSlot.createDummy();
                screen = new LevelProgressLoaderScreen(LevelScreenTarget.StartNewGame);
            } else {
                screen = new MainMenuLoaderScreen(LevelScreenTarget.LoadMainMenu);
            }

            adapter.fadeToScreen(screen, 0.75f);
        }
    }

    private AsyncTask<AsyncLoaderScreen.Job> task;

    AssetLoaderScreen() {
        // The second argument is true exactly when no logos will be shown.
        super(true, !showLogos());
    }

    @Override
    public void enter(GameScreen previous) {
        // Subsystems are set up before super.enter and before the Job starts, since the Job and
        // the logo setup use Graphics and PulpHero state.
        PulpHero.initialize();
        Controls.initialize();
        Graphics.initialize();
        EditorProxy.editor.initialize();

        super.enter(previous);
        task = execute(new Job());
    }

    @Override
    public void leave(GameScreen next) {
        super.leave(next);

        // Logo resources are released first, then pixel upscale changes are allowed again.
        disposeLogos();
        Graphics.sceneView.setAllowChangePixelUpscale(true);
    }

    @Override
    public void update(float frameDeltaTime, float simulationDeltaTime) {

        logoAnimationTime += frameDeltaTime;
        super.update(frameDeltaTime, simulationDeltaTime);

        // While logos still play, await is not called, so the loader does not hand over
        // mid-splash.
        if (!awaitLogoAnimations.get()) {
            await(task);
        }
    }

    @Override
    public void render(float alpha) {
        // The fish frame is chosen before super.render runs.
        updateCFLogo();
        super.render(alpha);

        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            skipLogoAnimation();
        }
    }

    @Override
    protected void setupUI(Stage stage, Skin skin, StageLayout layout) {
        setupLogos(stage, skin, layout);
    }

    /**
     * All four conditions must hold; setupLogos and disposeLogos both test it again, so logo setup
     * and teardown follow the same rule.
     */
    private static boolean showLogos() {
        return !PulpHero.skipLogo &&
                !PulpHero.startInEditorMode &&
                !PulpHero.explorationMode &&
                PulpHero.startupLevelPath == null;
    }

    private void setupLogos(Stage stage, Skin skin, StageLayout layout) {

        awaitLogoAnimations.set(showLogos());
        if (!awaitLogoAnimations.get()) {
            return;
        }

        TextureRegion roboLogoRegion = skin.getRegion("alrovelLogo");
        // There are 34 frame durations: a 2.0 s first frame, 32 frames of 0.06 s and a 1.0 s last
        // frame, which sum to 4.92 s.
        roboLogoDrawable = new AnimatedDrawable(roboLogoRegion, new float[] {
                2.0f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f,
                0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f,
                0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f,
                0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f,
                0.06f, 0.06f, 0.06f, 0.06f, 0.06f, 0.06f,
                0.06f, 0.06f, 0.06f, 1.0f }, 182, 102);
        logoImages[0] = ActorTools.createAnimatedImage(roboLogoDrawable);
        // Stays hidden until playRoboLogo fades it in from alpha 0.
        logoImages[0].setVisible(false);

        Group roboLogo = layout.get("RoboLogo", Group.class);
        roboLogo.addActor(logoImages[0]);
        logoSamples[0] = new SoundSample(PulpHero.audio, PathResolver.resolveAssetFile("sfx/logos/alrovelSound.wav"));

        logoImages[1] = layout.get("ChuckleLogo", Image.class);
        logoImages[2] = layout.get("ChuckleTitle", Image.class);
        logoImages[2].setDrawable(ActorTools.createSpriteDrawable(Graphics.assets.logosAtlas, "text_039"));
        logoSamples[1] = new SoundSample(PulpHero.audio, PathResolver.resolveAssetFile("sfx/logos/cfish_water_laugh.wav"));

        logoGroup = layout.get("SplashScreenGroup", Group.class);
        logoGroup.setVisible(true);

        playRoboLogo();
    }

    private void disposeLogos() {

        if (!showLogos()) {
            return;
        }

        // The logos atlas is disposed and nulled after both samples; later fish frames would need
        // it.
        logoGroup.setVisible(false);

        logoSamples[0].dispose();
        logoSamples[1].dispose();
        Graphics.assets.logosAtlas.dispose();
        Graphics.assets.logosAtlas = null;
    }

    private void playRoboLogo() {

        // Timeline: a 0.25 s fade-in and a 0.95 s hold, then the sound. A skippable hold of the
        // animation length minus 1 s follows, then a 0.75 s fade-out, and finally the second logo
        // starts.
        logoImages[0].addAction(sequence(
                alpha(0.0f),
                visible(true),
                alpha(1.0f, 0.25f),

                delay(0.95f),
                playSample(0),

                skippableDelay(roboLogoDrawable.getAnimationDuration() - 1.0f),
                alpha(0.0f, 0.75f),
                visible(false),

                run(this::playCFLogo)
        ));
    }

    private void playCFLogo() {

        // The sound starts at once and the frame clock is reset as the fade-in begins. The
        // skippable hold is 5.1 - 0.25 = 4.85 s, then the logo and title fade together. Clearing
        // the flag last releases the loader thread and update.
        logoImages[1].addAction(sequence(
                playSample(1),
                alpha(0.0f),
                visible(true),
                run(this::startCFLogo),

                alpha(1.0f, 0.25f),

                skippableDelay(CF_LOGO_ANIM_TIME - 0.25f),

                parallel(
                        alpha(0.0f, 0.75f),
                        run(() -> logoImages[2].addAction(alpha(0.0f, 0.75f)))),

                visible(false),
                run(() -> awaitLogoAnimations.set(false))
        ));
    }

    private void startCFLogo() {
        logoAnimationTime = 0.0f;
        updateCFLogo();
    }

    private void updateCFLogo() {

        if (!showLogos()) {
            return;
        }

        if (!logoImages[1].isVisible()) {
            return;
        }

        // Worked example: a time of 2.55 s gives dt 0.5 and frame 60, so "fish_060".
        float dt = logoAnimationTime / CF_LOGO_ANIM_TIME;
        // Clamping keeps the frame within 0..119, so times before the start or past 5.1 s show the
        // first or last frame.
        int frame = MathUtils.clamp((int)(dt * 120.0f), 0, 119);
        String frameName = String.format("fish_%03d", frame);

        logoImages[1].setDrawable(ActorTools.createSpriteDrawable(Graphics.assets.logosAtlas, frameName));

        // The title appears from frame 39, about 39 / 120 × 5.1 ≈ 1.66 s into the animation.
        if (frame >= 39) {
            logoImages[2].setVisible(true);
        }
    }

    private RunnableAction playSample(int idx) {
        return run(() -> {
            // The channel is kept so that skipLogoAnimation can stop this sound.
            skipLogoSampleChannel = PulpHero.audio.playSound(logoSamples[idx], 1.0f, 0.01f, false, false);
        });
    }

    private DelayAction skippableDelay(float duration) {
        // Each call overwrites the field, so only the delay of the sequence built last can be
        // skipped.
        skipLogoDelayAction = delay(duration);
        return skipLogoDelayAction;
    }

    private void skipLogoAnimation() {
        if (skipLogoDelayAction != null) {
            // Finishing the delay lets its sequence go straight to the fade-out. Nulling the field
            // makes further presses do nothing until the next skippable delay is created.
            skipLogoDelayAction.finish();
            PulpHero.audio.stopChannel(skipLogoSampleChannel);
            skipLogoDelayAction = null;
        }
    }
}
