/*
 * Base of the event tree nodes: a serialized position rectangle, ID, intro flag and optional
 * success connection, with hit testing and moves, abstract name and clone, and empty JSON and
 * property-dialog hooks for subclasses to override.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.game.ui.properties.ObjectProperty;

@JsonSerializable(dynamic = true)
public abstract class EventNode implements SuccessConnectionNode, AnnotatedJsonObject {

    @JsonSerialize
    public IntRectangle bounds = new IntRectangle();

    @JsonSerialize
    public int id;

    @JsonSerialize
    @ObjectProperty(label = "Intro Node", sortIndex = 99)
    protected boolean introNode;

    /**
     * Null until assigned; the subclass clones copy it only when its toIndex is not -1.
     */
    @JsonSerialize
    protected EventConnection successConnection = null;

    /**
     * setPosition and moveBy change only the rectangle's origin; its size is kept.
     */
    public void setPosition(int x, int y) {
        bounds.orig.set(x, y);
    }

    public void moveBy(int x, int y) {
        bounds.orig.add(x, y);
    }

    @Override
    public void setSuccessConnection(EventConnection successConnection) {
        this.successConnection = successConnection;
    }

    @Override
    public EventConnection getSuccessConnection() {
        return successConnection;
    }

    public boolean isInside(int x, int y) {
        if (bounds.contains(x, y))
            return true;

        return false;
    }

    public abstract String getName();

    public abstract EventNode getClone();

    public void onShowPropertiesDialog(Table table) {}

    @Override
    public void onJsonWrite() {

    }

    @Override
    public void onJsonRead() {

    }
}
