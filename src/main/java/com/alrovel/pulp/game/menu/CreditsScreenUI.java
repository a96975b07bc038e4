/*
 * Shows the credits screen. It clears the stage, adds a fixed-width fade image, and lays out the
 * localized "Credits" text through CreditsTextProcessor in a column that scrolls upward in an
 * endless loop. As an input adapter, any key press or touch release calls the exit listener once.
 * The listener is then dropped, so later input does nothing. Input reaches it only when it is
 * registered as an input processor.
 */
package com.alrovel.pulp.game.menu;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class CreditsScreenUI extends InputAdapter implements Disposable {

    private Runnable onExitListener;
    private Table content;
    private Table backgroundFade;

    public CreditsScreenUI(SynchronizedStage ui, Skin skin, Runnable onExitListener) {
        this.onExitListener = onExitListener;

        // Removes the previous screen's actors so only the credits remain.
        ui.clear();
        ui.setCanvas(null);

        setupUI(ui, skin);
    }

    @Override
    public void dispose() {
    }

    private void exitToMainMenu() {
        // Clearing the listener after running it makes the exit fire at most once, even if a key
        // and a touch both arrive.
        if (onExitListener != null) {
            onExitListener.run();
            onExitListener = null;
        }
    }

    private void setupUI(SynchronizedStage ui, Skin skin)  {

        CreditsTextProcessor processor = new CreditsTextProcessor();
        I18NGroup.Codex.localize("Credits", processor);

        // getTable flushes the last pending paragraph, so it must be called after localize has fed
        // all the text.
        Table page = processor.getTable();
        page.padLeft(10).padBottom(32);
        page.setVisible(false);

        Table root = new Table();
        root.setFillParent(true);

        backgroundFade = new Table();
        backgroundFade.add(new Image(Graphics.assets.uiSkin.getDrawable("credits_fade")))
                .left().width(380).growY().expandX();
        backgroundFade.setFillParent(true);

        ui.addActor(backgroundFade);


        root.add(page).growY();
        // An empty label that grows horizontally takes the spare width, keeping the credits column
        // pinned to the left.
        root.add(new Label("", skin)).growX().row();

        ui.addActor(root);

        // The page moves from -tableHeight to 360, a distance equal to scrollHeight, at 15 units
        // per second. A 600-high table takes 960 / 15 = 64 seconds per pass.
        float tableHeight = page.getPrefHeight();
        float scrollHeight = tableHeight + 360f;
        final float scrollDuration = scrollHeight / 15f; // smooth credits scroll speed

        content = page;

        // scroll the credits up endlessly until the screen is left
        content.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.alpha(0),
                                Actions.moveTo(0, -tableHeight),
                                Actions.visible(true),
                                Actions.parallel(
                                        Actions.alpha(1, 1),
                                        Actions.moveTo(0, 360, scrollDuration)),
                                Actions.alpha(0, 1.5f),
                                Actions.visible(false)
                        )
                )
        );
    }

    @Override
    public boolean keyDown(int keycode) {
        exitToMainMenu();
        // Returning true consumes the event so it goes to no other processor.
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        exitToMainMenu();
        return true;
    }

}
