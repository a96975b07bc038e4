package com.badlogic.gdx.scenes.scene2d;

/**
 * A Group that draws its children without pushing a transform: children are offset by the group's
 * position only, so rotation and scale of the group are ignored. This saves a batch flush per group,
 * which is why most UI actors derive from it.
 */
public class NoTransformGroup extends Group {

    public NoTransformGroup() {
        setTransform(false);
    }
}
