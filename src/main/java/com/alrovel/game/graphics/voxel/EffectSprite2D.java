/*
 * Loaded effect sprite resource. It ties its JSON description to the atlas region found under the
 * same name and uses a CRC32 of that name as its resource key.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.AutoDisposable;
import com.alrovel.game.resources.Resource;

@AutoDisposable
public class EffectSprite2D implements Resource {

    private           final CRC32                   resourceName;
    private           final EffectSprite2DData      jsonData;
    private           final PixmapAtlas.AtlasRegion  region;

    public EffectSprite2D(PixmapAtlas effectSpriteAtlas, EffectSprite2DData jsonData) {
        this.jsonData = jsonData;
        this.resourceName = CRC32.calculateString(jsonData.name);
        this.region = effectSpriteAtlas.findRegion(jsonData.name);
    }

    public String getName() {
        return jsonData.name;
    }

    public CRC32 getResourceName() {
        return resourceName;
    }

    public int getAtlasPageIndex() {
        return region.page.pageIndex;
    }

    /**
     * Fills the caller's TextureRegion with this sprite's region instead of returning a new
     * object.
     */
    public void getTextureRegion(TextureRegion region) {
        this.region.getRegion(region);
    }
}
