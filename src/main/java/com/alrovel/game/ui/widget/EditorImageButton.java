/*
 * Provides an image button that wraps its images in a scalable, tinting drawable, adds an optional
 * tooltip, and sends each click to every registered consumer. Buttons built with a non-null,
 * non-zero CRC32 id are stored in a static registry so that findById can look them up later. The
 * up image is drawn reddish while the button is checked. A change listener drives this by flipping
 * the drawable's flag, which is read on each draw.
 */
package com.alrovel.game.ui.widget;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.alrovel.game.resources.Resource;
import com.alrovel.game.resources.ResourceTable;
import com.alrovel.game.ui.listeners.ListenerTable;

public class EditorImageButton extends VisImageButton implements Resource {

    /**
     * Filled through onClick; each click calls every entry with this button.
     */
    private ListenerTable<Consumer<EditorImageButton>> clickListeners = new ListenerTable<>();

    /**
     * Shared by all instances and filled only in setup.
     */
    private static ResourceTable<EditorImageButton> registry = new ResourceTable<>(null, false);

    public EditorImageButton(Drawable up, String tooltip, float scale) {
        super(new ButtonDrawable(up, scale));
        setup(null, tooltip);
    }

    public EditorImageButton(Drawable up, Actor tooltip) {
        super(new ButtonDrawable(up, 1));
        setup(null, tooltip);
    }

    public EditorImageButton(CRC32 id, EditorImageButtonStyle style) {
        this(id, style.up, style.down, style.checked, style.tooltip);
    }

    public EditorImageButton(CRC32 id, Drawable up, Drawable down, Drawable checked, String tooltip) {
        this(id, up, down, checked, tooltip, 1);
    }

    public EditorImageButton(CRC32 id, Drawable up, Drawable down, Drawable checked, String tooltip, float scale) {
        super(new ButtonDrawable(up, scale), new ButtonDrawable(down, scale), new ButtonDrawable(checked, scale));
        setup(id, tooltip);
    }

    private void setup(CRC32 id, String tooltipText) {
        VisLabel label = null;
        // Null or empty text gives no label, and EditorTooltips.build then attaches no tooltip.
        if (tooltipText != null && !tooltipText.isEmpty()) {
            label = new VisLabel(tooltipText);
            label.setAlignment(Align.center);
        }
        setup(id, label);
    }

    private void setup(CRC32 id, Actor tooltipContent) {
        EditorTooltips.build(this, tooltipContent);
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                clickListeners.forEach((listener) -> listener.accept(EditorImageButton.this));
            }
        });
        this.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only the up image is tinted. The cast relies on the style's imageUp still being
                // the ButtonDrawable set by the constructors.
                ButtonDrawable drawable = (ButtonDrawable) getStyle().imageUp;
                drawable.tint = isChecked();
            }
        });

        // Buttons made with a zero id, as the localization field makes them, are left out of the
        // registry.
        if (!CRC32.isNullOrZero(id)) {
            registry.put(id, this);
        }
    }

    public void onClick(Consumer<EditorImageButton> listener) {
        clickListeners.add(listener);
    }

    /**
     * Looks up a button that setup registered under id.
     */
    public static EditorImageButton findById(CRC32 id) {
        return registry.get(id);
    }

    private static class ButtonDrawable extends TextureRegionDrawable {
        private boolean tint = false;
        private Color tintColor = new Color(1, 0.25f, 0.25f, 1);

        /**
         * The given drawable must be a TextureRegionDrawable, or the cast throws
         * ClassCastException. The minimum size is multiplied by scale, so a 32x32 region with
         * scale 0.5 reports 16x16.
         */
        public ButtonDrawable(Drawable drawable, float scale) {
            super((TextureRegionDrawable) drawable);
            setMinWidth(getMinWidth() * scale);
            setMinHeight(getMinHeight() * scale);
        }

        @Override
        public void draw (Batch batch, float x, float y, float width, float height) {
            refreshColor(batch);
            super.draw(batch, x, y, width, height);
        }

        @Override
        public void draw (Batch batch, float x, float y, float originX, float originY, float width, float height,
                          float scaleX, float scaleY, float rotation) {
            refreshColor(batch);
            super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
        }

        /**
         * The batch colour persists between draw calls, so it is reset to white when the button is
         * not tinted; otherwise a previous tint would carry over.
         */
        private void refreshColor(Batch batch) {
            if (tint) {
                batch.setColor(tintColor.r, tintColor.g, tintColor.b, tintColor.a);
            } else {
                batch.setColor(Color.WHITE);
            }
        }
    }
}
