package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * The group a {@link StageLayout} builds for a "Group" entry. Only its children take touches, so the
 * empty area of a group doesn't block the scene below; set it touchable to make the whole area react.
 */
public class LayoutGroup extends NoTransformGroup {

    public LayoutGroup() {
        setTouchable(Touchable.childrenOnly);
    }
}
