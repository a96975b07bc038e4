package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * One entry of a {@link StageLayout} file: the actor to build, its name, where it sits in its parent,
 * and its children. Read and written field by field through libGDX Json; a field left at its default
 * may be left out, and is not written back.
 */
public class ActorLayout {

    /**
     * Switches on the rewrite of the layout files ({@link StageLayout#loadAndRewrite}) that the
     * HealthCare tool runs, which brings them to the form written here.
     */
    public static final boolean PATCH_LAYOUT = false;

    /**
     * The actor built for an entry; each is the scene2d class of that name, except that a Group is
     * a {@link LayoutGroup}.
     */
    public enum Type {
        Group, Image, RandomizedAnimatedImage, Label, ShadowLabel, Button, TextButton, Container, Table
    }

    /**
     * The point of the actor that is put on the same point of its parent, then moved by x, y.
     */
    public enum Anchor {
        bottomLeft(Align.bottomLeft), bottom(Align.bottom), bottomRight(Align.bottomRight),
        left(Align.left), center(Align.center), right(Align.right),
        topLeft(Align.topLeft), top(Align.top), topRight(Align.topRight);

        final int align;

        Anchor(int align) {
            this.align = align;
        }
    }

    public Type type = Type.Group;
    public String name;
    public Anchor align = Anchor.bottomLeft;
    public float x, y;
    /**
     * 0 takes the widget's preferred size (an Image: its drawable's).
     */
    public float width, height;
    /**
     * Takes the size of the parent (the stage for a top entry), again on each resize.
     */
    public boolean fill;
    public boolean visible = true;
    /**
     * Name of the skin style (Label, ShadowLabel, Button, TextButton).
     */
    public String style = "default";
    /**
     * Name of the skin drawable (Image; for a RandomizedAnimatedImage, the region with the frames
     * side by side).
     */
    public String drawable;
    /**
     * Text key (Label, ShadowLabel, TextButton), shown as StageLayoutListener.getTranslation gives it.
     */
    public String text;
    public boolean uppercase;
    /**
     * RandomizedAnimatedImage: number of frames, seconds per frame, seconds of rest between plays.
     */
    public int frames = 1;
    public float frameDuration, frequency;
    public Array<ActorLayout> children;

    /**
     * Id of the name, as StageLayoutListener.onButtonDown and onMouseOver report it.
     */
    public transient int nameId;
    transient Actor actor;
}
