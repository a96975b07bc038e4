/*
 * Turns the shared stage into the menu screen: it clears the stage, loads four widget JSON files
 * into a StageLayout, and then either builds MainMenu at once or shows a logo splash first. While
 * the logo is present, any key or touch consumes input and dismisses it, fading it out or skipping
 * it. Either way a MainMenu is built with this object as its listener, which forwards menu results
 * to the outer listener. The constructor subscribes to language changes and registers a controller
 * listener on each device; dispose removes both and drops the menu.
 */
package com.alrovel.pulp.game.menu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutListener;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.event.Observer;
import com.alrovel.game.i18n.ChangeLanguageEvent;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.controls.resources.ControllerDeviceListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

/**
 * <p>Handles the UI for the Main Menu.</p>
 */
public class MainMenuUI extends InputAdapter implements MainMenuListener, StageLayoutListener, Disposable {

    private MainMenu menu;
    private final MainMenuListener listener;
    /**
     * Kept as a field so dispose can remove the same instance from each device that it was added
     * to.
     */
    private final ControllerDeviceListener controllerListener;
    private final StageLayout layout;

    private Group logo;
    private Image mainMenuLogo;
    private Image mainMenuLogoSolid;
    private Label demoInfoText;
    private boolean logoDismissing;

    /**
     * Forwards language changes to the menu so its text can be refreshed.
     */
    private final Observer<ChangeLanguageEvent> changeLanguageObserver = ev -> menu.onChangeLanguage();

    public MainMenuUI(SynchronizedStage stage, Skin skin, MainMenuListener listener, boolean skipLogo) {
        this.listener = listener;

        controllerListener = new ControllerDeviceListener() { };
        Controls.controllerDevices.forEachValue(device -> device.addListener(controllerListener));
        PulpHero.events.subscribe(changeLanguageObserver, ChangeLanguageEvent.class);

        //clear the stage
        stage.clear();
        // The stage is emptied before loading so the previous screen's actors do not remain under
        // the menu.
        stage.setCanvas(null);

        //put the UI on the stage
        try {
            layout = new StageLayout(stage, this);
            layout.load(
                    PathResolver.resolveFile("base/ui/gameuiMenuWidgets.json"),
                    PathResolver.resolveFile("base/ui/mainMenuWidgets.json"),
                    PathResolver.resolveFile("base/ui/optionsMenuWidgets.json"),
                    PathResolver.resolveFile("base/ui/codexWidgets.json")
            );
            layout.create(skin);
            // Published before setupUI, so it is already set while the menu pages are built.
            Graphics.assets.uiLayout = layout;
            setupUI(skipLogo);
            // Runs after setupUI so widgets created or looked up there are sized with the rest.
            layout.resizeAll();
        }
        catch (IOException e) {
            // Wrapped in an unchecked exception, so the constructor declares no IOException.
            throw new GdxRuntimeException("error loading menu UI layout", e);
        }
    }

    @Override
    public void dispose() {
        PulpHero.events.unsubscribe(changeLanguageObserver, ChangeLanguageEvent.class);
        Controls.controllerDevices.forEachValue(device -> device.removeListener(controllerListener));
        menu = null;
    }

    private void setupUI(boolean skipLogo) {
        // With the logo, only its widgets are looked up and the menu is created later on
        // dismissal; when skipped, the menu is built now with the outer listener directly.
        if(!skipLogo) {
            logo = layout.get("MainMenuLogo", LayoutGroup.class);
            mainMenuLogo = layout.get("MainMenuLogoImage", Image.class);
            mainMenuLogoSolid = layout.get("MainMenuLogoImageSolid", Image.class);
            mainMenuLogoSolid.setColor(Color.valueOf("fdffe3ff"));
            // Centered origin makes the later 1.5x scale grow the flash evenly around its middle.
            mainMenuLogoSolid.setOrigin(Align.center);
            demoInfoText = layout.get("MainMenuDemoInfoText", Label.class);
        }
        else {
            menu = new MainMenu(layout, listener);
        }
    }

    public void showLogo() {
        // No-op when the logo was skipped or has already been dismissed.
        if(logo == null) return;
        fadeInTextAndLogo();
    }

    private void setupPostLogoUI() {
        menu = new MainMenu(layout, this);
    }

    @Override
    public String getTranslation(String text, boolean uppercase) {
        return uppercase
                ? I18NGroup.GameUI.localize(text).toUpperCase()
                : I18NGroup.GameUI.localize(text);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return onAnyKeyOrButton();
    }

    @Override
    public boolean keyUp(int keycode) {
        // Development shortcut: Shift+M sets volume to 1 minus its value, e.g. 1 becomes 0 and 0.3
        // becomes 0.7. The key still falls through to logo dismissal.
        if (PulpHero.isInDevelopmentMode() && keycode == Input.Keys.M && UIUtils.shift())
            PulpHero.audio.setMasterStreamVolume(1 - PulpHero.audio.getMasterStreamVolume());
        return onAnyKeyOrButton();
    }

    @Override
    public boolean onCapturedKeyDown(int keycode) {
        // menu is null while the logo is showing, so captured keys are not consumed then.
        return menu != null && menu.onCapturedKeyDown((keycode));
    }

    @Override
    public boolean onCapturedKeyUp(int keycode) {
        return menu != null && menu.onCapturedKeyUp((keycode));
    }


    @Override
    public void onStartNewGame(Array<String> teamMembers, String adventureId) { listener.onStartNewGame(teamMembers, adventureId); }

    @Override
    public void onContinueGame() { listener.onContinueGame(); }

    @Override
    public void onLoadCredits() { listener.onLoadCredits(); }

    @Override
    public void onShowDebugLevelSelectScreen() {
        listener.onShowDebugLevelSelectScreen();
    }

    private boolean onAnyKeyOrButton() {
        // Once the logo is gone, input is not consumed and reaches the menu.
        if(logo == null) return false;
        // Input is swallowed while the fade-out runs, so a second press cannot start another
        // dismissal.
        if(logoDismissing) return true;
        if(logo.isVisible()) {
            fadeOutTextAndLogo(this::setupPostLogoUI);
            return true;
        }
        // A logo not yet shown by showLogo is dismissed at once without animation.
        skipTextAndLogo(this::setupPostLogoUI);
        return true;
    }

    private void fadeInTextAndLogo() {
        logo.setVisible(true);
        // Text fades in over 0.75 s, then pulses forever between alpha 0.75 and 1, one 1.4 s cycle
        // per loop.
        demoInfoText.addAction(
                Actions.sequence(
                        Actions.alpha(0),
                        Actions.visible(true),
                        Actions.alpha(1, 0.75f),
                        Actions.forever(
                                Actions.sequence(
                                        Actions.alpha(0.75f, 0.7f, Interpolation.fade),
                                        Actions.alpha(1f, 0.7f, Interpolation.fade)
                                        )
                                )
                        ));
        mainMenuLogo.addAction(
                Actions.sequence(
                        Actions.alpha(0),
                        Actions.visible(true),
                        Actions.alpha(1, 1, Interpolation.exp5In)
                        ));

        // A flash: the solid copy reaches full alpha in 0.5 s, then fades out while scaling to
        // 1.5x over 0.7 s.
        mainMenuLogoSolid.addAction(
                Actions.sequence(
                        Actions.alpha(0),
                        Actions.visible(true),
                        Actions.alpha(1, 0.5f, Interpolation.exp5Out),
                        Actions.parallel(
                                Actions.alpha(0, 0.7f, Interpolation.exp5In),
                                Actions.scaleTo(1.5f, 1.5f, 0.7f, Interpolation.exp5In)
                        )
                )
        );
    }

    private void fadeOutTextAndLogo(Runnable afterFade) {
        // Set before anything else so onAnyKeyOrButton consumes further input during the fade.
        logoDismissing = true;
        listener.onShowMainMenu();
        // Clearing actions stops the endless pulse, which would otherwise fight the fade-out.
        demoInfoText.clearActions();
        demoInfoText.addAction(Actions.alpha(0, 0.75f));
        PulpHero.sounds.getSound("ui", "RevealItem").play();
        PulpHero.sounds.getSound("ui", "RareItem").play();
        mainMenuLogo.addAction(
                Actions.sequence(
                        Actions.run(() -> {
                            afterFade.run();
                            mainMenuLogo.toFront();
                        }),
                        Actions.alpha(0, 1.5f, Interpolation.exp5Out),
                        Actions.run(() -> {
                            logo.setVisible(false);
                            // Clearing the field makes later input pass through to the menu and
                            // showLogo a no-op.
                            logo = null;
                        })
                )
        );
    }

    private void skipTextAndLogo(Runnable afterNoFade) {
        listener.onShowMainMenu();
        afterNoFade.run();
        // No fade here, so logo is cleared immediately after the menu is built.
        logo = null;
    }
}
