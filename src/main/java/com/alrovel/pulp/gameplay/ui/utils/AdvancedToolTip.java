package com.alrovel.pulp.gameplay.ui.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;

/**
 * Hover tooltip. Unlike the stock one it stays hidden over a disabled actor unless told to ignore that, and in item
 * mode it is placed beside the hovered actor instead of at the pointer, so it does not cover the item.
 */
public class AdvancedToolTip<T extends Actor> extends Tooltip<T> {

    private static final Vector2 tmp = new Vector2();

    private boolean ignoreDisabled = false;
    private boolean itemMode = false;

    public AdvancedToolTip(T contents) {
        this(contents, AdvancedToolTipManager.getInstance());
    }

    public AdvancedToolTip(T contents, AdvancedToolTipManager manager) {
        super(contents, manager);
    }

    /**
     * True shows the tooltip over a disabled actor too.
     */
    public void ignoreDisabled(boolean ignoreDisabled) {
        this.ignoreDisabled = ignoreDisabled;
    }

    public void setItemMode(boolean itemMode) {
        this.itemMode = itemMode;
    }

    @Override
    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        Actor actor = event.getListenerActor();
        if (!ignoreDisabled && actor instanceof Disableable && ((Disableable) actor).isDisabled()) {
            return;
        }
        super.enter(event, x, y, pointer, fromActor);
        placeBesideActor(actor);
    }

    @Override
    public boolean mouseMoved(InputEvent event, float x, float y) {
        boolean handled = super.mouseMoved(event, x, y);
        placeBesideActor(event.getListenerActor());
        return handled;
    }

    /**
     * Item mode only: right of the actor, or left of it when it does not fit, vertically centred on it and kept
     * inside the stage.
     */
    private void placeBesideActor(Actor actor) {
        Container<T> container = getContainer();
        Stage stage = actor.getStage();
        if (!itemMode || stage == null) {
            return;
        }
        float dist = getManager().edgeDistance;
        Vector2 point = actor.localToStageCoordinates(tmp.set(actor.getWidth() + getManager().offsetX, (actor.getHeight() - container.getHeight()) / 2));
        if (point.x + container.getWidth() > stage.getWidth() - dist) {
            point = actor.localToStageCoordinates(tmp.set(-getManager().offsetX - container.getWidth(), (actor.getHeight() - container.getHeight()) / 2));
        }
        point.x = Math.max(dist, Math.min(point.x, stage.getWidth() - dist - container.getWidth()));
        point.y = Math.max(dist, Math.min(point.y, stage.getHeight() - dist - container.getHeight()));
        container.setPosition(point.x, point.y);
    }
}
