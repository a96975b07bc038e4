package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;

/**
 * Button side of a {@link StageLayout}: every Button and TextButton the layout builds gets a
 * {@link StageLayoutClickListener} with the id of its name.
 */
public class ButtonLayout {

    /**
     * Tells the listener when the actor is pressed (left button, not while disabled) and when the
     * pointer moves onto it.
     */
    public static class StageLayoutClickListener extends ClickListener {

        private final StageLayoutListener listener;
        private final int nameId;

        public StageLayoutClickListener(StageLayoutListener listener, int nameId) {
            this.listener = listener;
            this.nameId = nameId;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (!super.touchDown(event, x, y, pointer, button)) {
                return false;
            }
            Actor actor = event.getListenerActor();
            if (!(actor instanceof Disableable) || !((Disableable) actor).isDisabled()) {
                listener.onButtonDown(nameId);
            }
            return true;
        }

        @Override
        public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
            super.enter(event, x, y, pointer, fromActor);
            // Moving between children of the actor fires enter again; only a real entry is told.
            if (fromActor == null || !fromActor.isDescendantOf(event.getListenerActor())) {
                listener.onMouseOver(nameId);
            }
        }
    }
}
