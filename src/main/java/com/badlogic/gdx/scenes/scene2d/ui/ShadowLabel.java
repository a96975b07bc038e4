package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;

/**
 * A Label drawn twice: first one pixel right and down in the style's shadow color, then in place as
 * usual. The shadow takes the actor's alpha, not its tint.
 */
public class ShadowLabel extends Label {

    private final Color shadowTint = new Color();

    public ShadowLabel(CharSequence text, ShadowLabelStyle style) {
        super(text, style);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        validate();
        ShadowLabelStyle style = (ShadowLabelStyle) getStyle();
        shadowTint.set(style.shadowColor);
        shadowTint.a *= getColor().a * parentAlpha;
        BitmapFontCache cache = getBitmapFontCache();
        cache.tint(shadowTint);
        cache.setPosition(getX() + 1, getY() - 1);
        cache.draw(batch);
        // Label.draw tints and places the cache again for the text itself.
        super.draw(batch, parentAlpha);
    }

    /**
     * A LabelStyle with the color of the shadow. In a skin file: "ShadowLabelStyle" or the full class
     * name.
     */
    public static class ShadowLabelStyle extends LabelStyle {
        public Color shadowColor = new Color(0f, 0f, 0f, 1f);
    }
}
