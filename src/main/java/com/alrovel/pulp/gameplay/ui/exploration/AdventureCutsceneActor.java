/*
 * Shows a centered intro or outro panel for an adventure, with a head image, text and a continue
 * button. The drawable and text keys are the adventure's ids plus the type's suffix. The panel
 * starts hidden and transparent. show adds it to a stage and plays a slide-up fade-in, then starts
 * the voice-over; for the outro it also swaps the map track for a theme. The continue button fades
 * the panel out through hide, fades the voice-over and runs the post-cutscene runnable. The
 * panel's alpha also drives the scene desaturation, which follows both fades.
 */
package com.alrovel.pulp.gameplay.ui.exploration;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.audio.AudioStreamType;
import com.alrovel.pulp.audio.MusicManager;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextButton;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class AdventureCutsceneActor extends NoTransformGroup {

    public enum AdventureCutsceneType {
        Intro("_intro"),
        Extro("_extro");

        /**
         * Appended to both the photo name and the text key; for example, photo "x" gives drawable
         * "x_intro" for Intro.
         */
        String fileSuffix;

        AdventureCutsceneType(String fileSuffix) {
            this.fileSuffix = fileSuffix;
        }
    }

    private AdventureConfiguration conf;
    private Image background;
    private Image backgroundShadow;
    private Image headImage;
    private Image separator;
    private ShadowLabel text;
    private EventTextButton continueButton;

    private AdventureCutsceneType type;

    private Runnable postCutsceneRunnable;

    /**
     * Set by the final run action of show, for both types.
     */
    private MusicManager.AudioTrackLayer voiceOver;

    /**
     * Set only by the outro entrance. It stays null for Intro, and getMusic returns it as is.
     */
    private MusicManager.AudioTrackLayer music;

    public AdventureCutsceneActor(AdventureCutsceneActor.AdventureCutsceneType type,
                                  AdventureConfiguration configuration, Runnable postCutsceneRunnable) {
        super();
        conf = configuration;
        this.type = type;
        this.postCutsceneRunnable = postCutsceneRunnable;
        setupUI();
    }

    private void setupUI() {
        Skin uiSkin = Graphics.assets.uiSkin;

        // Stays hidden until show runs its sequence, which makes it visible again after moving the
        // panel.
        setVisible(false);
        getColor().a = 0; // So it starts completely transparent.

        // Create the background.
        background = new Image(uiSkin.getDrawable("adventure_stats_bg"));

        // Create the background shadow.
        backgroundShadow = new Image(uiSkin.getDrawable("adventure_stats_bg_shadow"));
        backgroundShadow.setPosition(0, -2);
        backgroundShadow.getColor().a = 0.4f;

        // The panel takes the background's size, which show uses for centering.
        setSize(background.getWidth(), background.getHeight());

        headImage = new Image(uiSkin.getDrawable(this.conf.info.photo + type.fileSuffix));
        headImage.setPosition(34, 134);

        // Create the separator.
        separator = new Image(uiSkin.getDrawable("combat_stats_separator"));
        separator.setPosition(120, 118);

        // Create the text.
        text = new ShadowLabel(I18NGroup.GameUI.localize(conf.desc.locaGroupId + type.fileSuffix),
                uiSkin.get("cutsceneLarge", ShadowLabel.ShadowLabelStyle.class));
        text.setWrap(true);
        text.setWidth(390);
        text.setHeight(70);
        text.setAlignment(Align.topLeft);
        text.setPosition(32, 38);

        // Create the continue button.
        if (type == AdventureCutsceneType.Intro) {
            continueButton = GameUIStyles.createEventChoiceButton(
                    I18NGroup.GameUI.localize("AdventureStats_StartAdventure").toUpperCase(),
                    uiSkin.get("eventChoice", TextButton.TextButtonStyle.class),
                    EventChoiceButton.EventChoiceIcon.Done);
        } else {
            continueButton = GameUIStyles.createEventChoiceButton(
                    I18NGroup.GameUI.localize("AdventureStats_AdventureStats").toUpperCase(),
                    uiSkin.get("eventChoice", TextButton.TextButtonStyle.class),
                    EventChoiceButton.EventChoiceIcon.Continue);
        }
        continueButton.setWidth(150);
        continueButton.setPosition(160, 21);

        continueButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // hide() stops the entrance and starts a 2 s fade. The voice-over exists only if
                // the show sequence reached its final run action before, hence the null check.
                confirmSfx();
                hide();
                if (voiceOver != null)
                    PulpHero.musicManager.fadeOutStream(voiceOver, 0.5f);
                if (postCutsceneRunnable != null)
                    postCutsceneRunnable.run();
            }
        });

        // Insert actors.
        addActor(backgroundShadow);
        addActor(background);
        addActor(headImage);
        addActor(separator);
        addActor(text);
        addActor(continueButton);

        // Desaturate the scene according to this actor's alpha.
        Graphics.desaturateSceneStack.addSupplier(() -> getAlpha());
    }

    public void show(Stage stage) {

        // Removing first means a second show moves the actor instead of adding it twice, and
        // getStage below returns the new stage.
        remove();
        stage.addActor(this);
        setTouchable(Touchable.enabled);

        int viewportWidth = (int) getStage().getCamera().viewportWidth;
        int viewportHeight = (int) getStage().getCamera().viewportHeight;
        // Centers the panel and drops it 5 px. For example, in a 640 by 360 viewport a 400 by 200
        // panel lands at (120, 75).
        setPosition((int) (viewportWidth / 2 - getWidth() / 2), (int) (viewportHeight / 2 - getHeight() / 2) - 5);

        if (type == AdventureCutsceneType.Intro) {
            // The sequence first hides the panel, zeroes its alpha and drops it 50 px. It then
            // shows the panel and, in parallel, moves it back up over 0.5 s while fading in over
            // 0.8 s. The parallel step ends only when both finish, so the voice-over starts about
            // 0.8 s after show.
            addAction(Actions.sequence(
                    Actions.visible(false),
                    Actions.alpha(0),
                    Actions.moveBy(0, -50),
                    Actions.visible(true),
                    Actions.parallel(
                            Actions.moveBy(0, 50, 0.5f, Interpolation.exp5Out),
                            Actions.fadeIn(0.8f, Interpolation.exp5Out)),
                    Actions.run(() -> voiceOver = PulpHero.musicManager.playTrack("adventureVoiceOver", conf.info.voiceOverId + "Intro", AudioStreamType.Music, 0.1f))
            ));
        } else {
            addAction(Actions.sequence(
                    Actions.visible(false),
                    Actions.alpha(0),
                    Actions.moveBy(0, -50),
                    Actions.visible(true),
                    Actions.parallel(
                            Actions.moveBy(0, 50, 0.5f, Interpolation.exp5Out),
                            Actions.fadeIn(0.8f, Interpolation.exp5Out)),
                    Actions.run(() -> {
                        // Outro audio fades out the map track, then starts the theme and keeps it
                        // in music so getMusic can return it, and then starts the outro
                        // voice-over.
                        PulpHero.musicManager.fadeOutMapTrack(5f);
                        music = PulpHero.musicManager.playTrack("miscTracks", "PathwayThemeNoIntro", AudioStreamType.Music, 15f);
                        voiceOver = PulpHero.musicManager.playTrack("adventureVoiceOver", conf.info.voiceOverId + "Extro", AudioStreamType.Music, 0.1f);
                    })
            ));
        }

    }

    /**
     * Stops a running entrance, so its audio never starts, then fades from the current alpha over
     * 2 s and ends at alpha 0 so desaturation stops. The actor stays on the stage and takes no
     * more clicks, so continue runs once.
     */
    public void hide() {
        clearActions();
        setTouchable(Touchable.disabled);
        addAction(Actions.sequence(
                Actions.fadeOut(2.0f, Interpolation.exp5Out),
                Actions.visible(false),
                Actions.alpha(0)
        ));
    }

    /**
     * Read by the desaturation supplier registered in setupUI.
     */
    public float getAlpha() {
        return getColor().a;
    }

    public MusicManager.AudioTrackLayer getMusic() {
        return music;
    }

    /**
     * Replaces the runnable given to the constructor. The continue listener reads the field at
     * click time, so a change made before the click takes effect.
     */
    public void setPostCutsceneRunnable(Runnable runnable) {
        this.postCutsceneRunnable = runnable;
    }
}
