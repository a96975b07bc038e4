package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedImage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

/**
 * Short forms for building actors from skins and atlases. Images take the size of their drawable.
 */
public class ActorTools {

    public static Image createImage(Drawable drawable) {
        return new Image(drawable);
    }

    public static Image createImage(Skin skin, String drawableName) {
        return new Image(skin.getDrawable(drawableName));
    }

    public static AnimatedImage createAnimatedImage(AnimatedDrawable drawable) {
        return new AnimatedImage(drawable);
    }

    /**
     * A drawable of the atlas region with that name, whitespace stripped by the packer included.
     */
    public static SpriteDrawable createSpriteDrawable(TextureAtlas atlas, String regionName) {
        return new SpriteDrawable(atlas.createSprite(regionName));
    }

    public static Button createButton(Skin skin, String styleName) {
        return new Button(skin, styleName);
    }

    public static void setBackground(Table table, Skin skin, String drawableName) {
        table.setBackground(skin.getDrawable(drawableName));
    }
}
