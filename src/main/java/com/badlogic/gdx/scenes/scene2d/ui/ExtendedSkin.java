package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontExt;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.function.Consumer;

/**
 * A Skin whose fonts are {@link BitmapFontExt}s and whose files may name "ShadowLabelStyle".
 * <p>
 * A font entry is {"file": "name.fnt", "markupEnabled": false, "flip": false}; the file is looked up
 * beside the skin file, and its single page is the skin's region of the same name, else the page
 * image the font file names. An {@link AnimatedDrawable} entry is {"region": "name", "frames": 4,
 * "frameDuration": 0.1}: the frames lie side by side in the skin's region.
 */
public class ExtendedSkin extends Skin {

    public ExtendedSkin(FileHandle skinFile) {
        super(skinFile);
    }

    /**
     * Calls the consumer for every resource of the skin that is an instance of the type, whatever
     * class it was added as.
     */
    public <T> void forEach(Class<T> type, Consumer<T> consumer) {
        for (ObjectMap<String, Object> typeResources : resources.values()) {
            for (Object resource : typeResources.values()) {
                if (type.isInstance(resource)) {
                    consumer.accept(type.cast(resource));
                }
            }
        }
    }

    /**
     * An animated drawable is also added as a Drawable, so getDrawable finds it before a region of
     * the same name.
     */
    @Override
    public void add(String name, Object resource, Class type) {
        super.add(name, resource, type);
        if (type == AnimatedDrawable.class) super.add(name, resource, Drawable.class);
    }

    @Override
    protected Json getJsonLoader(FileHandle skinFile) {
        Json json = super.getJsonLoader(skinFile);
        json.addClassTag("ShadowLabelStyle", ShadowLabel.ShadowLabelStyle.class);
        json.setSerializer(BitmapFont.class, new Json.ReadOnlySerializer<BitmapFont>() {
            @Override
            public BitmapFont read(Json json, JsonValue jsonData, Class type) {
                FileHandle fontFile = skinFile.parent().child(json.readValue("file", String.class, jsonData));
                boolean flip = json.readValue("flip", boolean.class, false, jsonData);
                TextureRegion region = optional(fontFile.nameWithoutExtension(), TextureRegion.class);
                BitmapFontExt font = new BitmapFontExt(fontFile, region, flip);
                font.getData().markupEnabled = json.readValue("markupEnabled", boolean.class, false, jsonData);
                return font;
            }
        });
        json.setSerializer(AnimatedDrawable.class, new Json.ReadOnlySerializer<AnimatedDrawable>() {
            @Override
            public AnimatedDrawable read(Json json, JsonValue jsonData, Class type) {
                TextureRegion region = getRegion(json.readValue("region", String.class, jsonData));
                int frames = json.readValue("frames", int.class, 1, jsonData);
                return new AnimatedDrawable(region, frames, json.readValue("frameDuration", float.class, jsonData),
                        region.getRegionWidth() / frames, region.getRegionHeight());
            }
        });
        return json;
    }
}
