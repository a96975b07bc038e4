/*
 * Hands the stage's scroll focus to a chosen actor while the pointer is over the actor this
 * listener is attached to, and clears it on leaving, so wheel input goes to that actor only during
 * hover.
 */
package com.alrovel.pulp.gameplay.ui.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class AutoScrollFocusListener extends InputListener {

    private Actor focus;

    public AutoScrollFocusListener(Actor focus) {
        this.focus = focus;
    }

    @Override
    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        Stage stage = focus.getStage();
        // An actor that is not yet on a stage has no stage, so the call is skipped.
        if (stage != null) stage.setScrollFocus(focus);
    }

    @Override
    public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
        Stage stage = focus.getStage();
        if (stage != null) stage.setScrollFocus(null);
    }

}
