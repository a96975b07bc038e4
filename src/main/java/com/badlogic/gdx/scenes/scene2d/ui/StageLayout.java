package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.RandomizedAnimatedImage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

/**
 * Builds the actors of one or more layout files on a stage and finds them by name.
 * <p>
 * A layout file is a JSON array of actor entries ({@link ActorLayout}); each entry is an object with
 * these fields, all optional (default in brackets):
 * <pre>
 * type       Group, Image, RandomizedAnimatedImage, Label, ShadowLabel, Button, TextButton, Container
 *            or Table [Group]; a Group is a LayoutGroup
 * name       the name callers look the actor up by; unique over all files of a layout [none]
 * align      bottomLeft, bottom, bottomRight, left, center, right, topLeft, top or topRight
 *            [bottomLeft]: that point of the actor goes on the same point of its parent (the stage
 *            for a top entry), then moves by x, y
 * x, y       offset in pixels, x to the right, y up [0]
 * width, height  size, set when built [0: the widget's preferred size, for an Image its drawable's]
 * fill       true: the size of the parent, again on every resize [false]
 * visible    [true]
 * style      skin style name (Label: LabelStyle, ShadowLabel: ShadowLabelStyle, Button: ButtonStyle,
 *            TextButton: TextButtonStyle) ["default"]
 * drawable   skin drawable name (Image); for a RandomizedAnimatedImage the skin region holding the
 *            frames side by side
 * frames, frameDuration, frequency  RandomizedAnimatedImage: frame count [1], seconds per frame,
 *            seconds of rest between plays
 * text       text key (Label, ShadowLabel, TextButton), shown as the listener's getTranslation gives it
 * uppercase  asks the listener for the upper case text [false]
 * children   entries placed in this actor (a Group, Table or Button), in drawing order
 * </pre>
 * For example:
 * <pre>
 * [
 *   { "name": "SplashScreenGroup", "fill": true, "visible": false, "children": [
 *     { "name": "RoboLogo", "align": "center", "width": 182, "height": 102 },
 *     { "type": "Label", "name": "Hint", "align": "bottom", "y": 8, "text": "Splash_Hint", "uppercase": true }
 *   ] }
 * ]
 * </pre>
 * Positions are whole pixels; placing again (resizeAll) keeps the sizes actors have. Buttons tell
 * the listener when pressed and hovered; keys reach the listener's onCapturedKeyDown/Up before any
 * actor of the stage.
 */
public class StageLayout {

    private final Stage stage;
    private final StageLayoutListener listener;
    private final Array<ActorLayout> layouts = new Array<>();
    private final ObjectMap<String, ActorLayout> layoutsByName = new ObjectMap<>();
    private Consumer<StageLayout> resizeListener;

    public StageLayout(Stage stage, StageLayoutListener listener) {
        this.stage = stage;
        this.listener = listener;
    }

    /**
     * Reads the entries of the files, in order; create() builds them.
     */
    public void load(FileHandle... files) throws IOException {
        for (FileHandle file : files) {
            for (ActorLayout layout : read(file)) {
                register(layout);
                layouts.add(layout);
            }
        }
    }

    /**
     * Reads a layout file and writes it back in the form the layout writes: fields at their default
     * left out.
     */
    public static void loadAndRewrite(FileHandle file) throws IOException {
        Array<ActorLayout> layouts = read(file);
        JsonValue.PrettyPrintSettings settings = new JsonValue.PrettyPrintSettings();
        settings.outputType = JsonWriter.OutputType.json;
        settings.singleLineColumns = 120;
        Json json = new Json(JsonWriter.OutputType.json);
        file.writeString(json.prettyPrint(json.toJson(layouts, Array.class, ActorLayout.class), settings) + "\n", false, "UTF-8");
    }

    /**
     * Builds the actors of all loaded entries with the skin's styles and drawables and adds them to
     * the stage, sized but not yet placed: resizeAll() places them.
     */
    public void create(Skin skin) {
        for (ActorLayout layout : layouts) {
            stage.addActor(create(layout, skin));
        }
        stage.addCaptureListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                return listener.onCapturedKeyDown(keycode);
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                return listener.onCapturedKeyUp(keycode);
            }
        });
    }

    /**
     * The actor of the entry with that name; throws if there is none.
     */
    public <T> T get(String name, Class<T> type) {
        return type.cast(getLayoutByName(name).actor);
    }

    public ActorLayout getLayoutByName(String name) {
        ActorLayout layout = layoutsByName.get(name);
        if (layout == null) {
            throw new GdxRuntimeException("No actor named '" + name + "' in the layout");
        }
        return layout;
    }

    /**
     * Places all actors again for the current stage size (filling ones are sized again too), then
     * tells the resize listener.
     */
    public void resizeAll() {
        for (ActorLayout layout : layouts) {
            place(layout, true);
        }
        if (resizeListener != null) {
            resizeListener.accept(this);
        }
    }

    /**
     * Places a named actor of this layout again for its current size, and with children its
     * children too.
     */
    public void resize(Actor actor, boolean children) {
        place(getLayoutByName(actor.getName()), children);
    }

    /**
     * Asks the listener again for all texts (after a change of language), sizes the texts without a
     * size of their own again, and places all actors.
     */
    public void refreshAll() {
        refresh(layouts);
        resizeAll();
    }

    public void setResizeListener(Consumer<StageLayout> resizeListener) {
        this.resizeListener = resizeListener;
    }

    private static Array<ActorLayout> read(FileHandle file) throws IOException {
        String text;
        try (InputStream in = file.read()) {
            text = StreamUtils.copyStreamToString(in, (int) file.length(), "UTF-8");
        }
        return new Json().fromJson(Array.class, ActorLayout.class, text);
    }

    private void register(ActorLayout layout) {
        if (layout.name != null) {
            if (layoutsByName.containsKey(layout.name)) {
                throw new GdxRuntimeException("Actor name '" + layout.name + "' used twice in the layout");
            }
            layout.nameId = CRC32.calculateString(layout.name).hashCode();
            layoutsByName.put(layout.name, layout);
        }
        if (layout.children != null) {
            for (ActorLayout child : layout.children) {
                register(child);
            }
        }
    }

    private Actor create(ActorLayout layout, Skin skin) {
        Actor actor = null;
        switch (layout.type) {
            case Group:
                actor = new LayoutGroup();
                break;
            case Image:
                actor = new Image(layout.drawable != null ? skin.getDrawable(layout.drawable) : null);
                break;
            case RandomizedAnimatedImage:
                TextureRegion region = skin.getRegion(layout.drawable);
                AnimatedDrawable drawable = new AnimatedDrawable(region, layout.frames, layout.frameDuration,
                        region.getRegionWidth() / layout.frames, region.getRegionHeight());
                actor = new RandomizedAnimatedImage(drawable, layout.frequency);
                break;
            case Label:
                actor = new Label(null, skin.get(layout.style, Label.LabelStyle.class));
                break;
            case ShadowLabel:
                actor = new ShadowLabel(null, skin.get(layout.style, ShadowLabel.ShadowLabelStyle.class));
                break;
            case Button:
                actor = new Button(skin.get(layout.style, Button.ButtonStyle.class));
                break;
            case TextButton:
                actor = new TextButton(null, skin.get(layout.style, TextButton.TextButtonStyle.class));
                break;
            case Container:
                actor = new Container<>();
                break;
            case Table:
                actor = new Table();
                break;
        }
        layout.actor = actor;
        actor.setName(layout.name);
        actor.setVisible(layout.visible);
        if (actor instanceof Button) {
            actor.addListener(new ButtonLayout.StageLayoutClickListener(listener, layout.nameId));
        }
        setText(layout);
        setSize(layout);
        if (layout.children != null) {
            for (ActorLayout child : layout.children) {
                ((Group) actor).addActor(create(child, skin));
            }
        }
        return actor;
    }

    private void setText(ActorLayout layout) {
        if (layout.text == null) {
            return;
        }
        String text = listener.getTranslation(layout.text, layout.uppercase);
        if (layout.actor instanceof Label) {
            ((Label) layout.actor).setText(text);
        } else if (layout.actor instanceof TextButton) {
            ((TextButton) layout.actor).setText(text);
        }
    }

    private void setSize(ActorLayout layout) {
        float width = layout.width, height = layout.height;
        if (layout.actor instanceof Layout) {
            if (width == 0) width = ((Layout) layout.actor).getPrefWidth();
            if (height == 0) height = ((Layout) layout.actor).getPrefHeight();
        }
        layout.actor.setSize(width, height);
    }

    private void refresh(Array<ActorLayout> layouts) {
        for (ActorLayout layout : layouts) {
            if (layout.text != null) {
                setText(layout);
                if (layout.width == 0 || layout.height == 0) setSize(layout);
            }
            if (layout.children != null) refresh(layout.children);
        }
    }

    private void place(ActorLayout layout, boolean children) {
        Actor actor = layout.actor;
        Group parent = actor.getParent();
        if (parent == null) {
            return; // taken off the stage by its user
        }
        float parentWidth = parent == stage.getRoot() ? stage.getWidth() : parent.getWidth();
        float parentHeight = parent == stage.getRoot() ? stage.getHeight() : parent.getHeight();
        if (layout.fill) {
            actor.setSize(parentWidth, parentHeight);
        }
        int align = layout.align.align;
        float x = layout.x, y = layout.y;
        if ((align & Align.right) != 0) x += parentWidth;
        else if ((align & Align.left) == 0) x += parentWidth / 2;
        if ((align & Align.top) != 0) y += parentHeight;
        else if ((align & Align.bottom) == 0) y += parentHeight / 2;
        actor.setPosition(x, y, align);
        // Pixel art: keep the actor on whole pixels when centring gives halves.
        actor.setPosition(MathUtils.floor(actor.getX()), MathUtils.floor(actor.getY()));
        if (children && layout.children != null) {
            for (ActorLayout child : layout.children) {
                place(child, true);
            }
        }
    }
}
