package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.widget.VisImageButton;

/**
 * An image button showing a texture region, optionally scaled, whose image is tinted while the
 * button is checked.
 */
public class TintedImageButton extends VisImageButton {

    /**
     * Reddish tint, as on EditorImageButton.
     */
    private static final Color tintColor = new Color(1, 0.25f, 0.25f, 1);

    public TintedImageButton(TextureRegion region) {
        this(region, 1);
    }

    /**
     * The scale multiplies the image's minimum size, e.g. a 20x20 region at scale 2 shows as 40x40.
     */
    public TintedImageButton(TextureRegion region, float scale) {
        super(new TextureRegionDrawable(region));
        TextureRegionDrawable drawable = (TextureRegionDrawable) getStyle().imageUp;
        drawable.setMinWidth(region.getRegionWidth() * scale);
        drawable.setMinHeight(region.getRegionHeight() * scale);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        getImage().setColor(isChecked() ? tintColor : Color.WHITE);
        super.draw(batch, parentAlpha);
    }
}
