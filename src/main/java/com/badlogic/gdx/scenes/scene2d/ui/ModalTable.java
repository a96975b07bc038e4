package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * A Table that, while visible, takes every touch on the stage: touches outside its bounds hit the
 * table itself (like a modal Window), so nothing below it reacts. Its listener sees those touches in
 * table coordinates, outside 0..width, 0..height.
 */
public class ModalTable extends Table {

    public ModalTable() {
        this(new DefaultListener());
    }

    public ModalTable(InputListener listener) {
        setTouchable(Touchable.enabled);
        addListener(listener);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor hit = super.hit(x, y, touchable);
        if (hit == null && isVisible() && (!touchable || getTouchable() == Touchable.enabled)) {
            return this;
        }
        return hit;
    }

    /**
     * Takes touches, pointer moves and scrolling, so they are handled here and not passed on.
     */
    public static class DefaultListener extends InputListener {

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public boolean mouseMoved(InputEvent event, float x, float y) {
            return true;
        }

        @Override
        public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
            return true;
        }
    }
}
