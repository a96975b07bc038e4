/*
 * Represents a decal resource built from its JSON description. The name is looked up in a pixmap
 * atlas to get the color-index region, and the normal map is the same rectangle on the normal
 * pixmap at the matching page index. The accessors copy that rectangle into PixmapRegion or
 * TextureRegion objects that the caller supplies, so no region is allocated per call. Palette
 * masking goes through the color masks in the JSON data.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.ColorRampPaletteMapper;
import com.alrovel.game.resources.Resource;

public class VoxelDecal implements Resource, ColorRampPaletteMapper {
    private final CRC32 resourceName;
    private final VoxelDecalData jsonData;
    private final PixmapAtlas.AtlasRegion colorIndexMap;
    private final PixmapRegion normalMap;

    public VoxelDecal(PixmapAtlas decalAtlas, Array<Pixmap> decalNormalMaps, VoxelDecalData jsonData) {
        this.jsonData = jsonData;
        // The resource id is the CRC32 of the name string, so decals with equal names get equal
        // ids.
        this.resourceName = CRC32.calculateString(jsonData.name);

        var region = decalAtlas.findRegion(jsonData.name);
        this.colorIndexMap = region;
        // decalNormalMaps must hold one pixmap per atlas page, in page order, because the page
        // index of the color region selects the normal pixmap.
        this.normalMap = new PixmapRegion(decalNormalMaps.get(region.page.pageIndex), region);
    }

    public String getName() {
        return jsonData.name;
    }

    public CRC32 getResourceName() {
        return resourceName;
    }

    public int getAtlasPageIndex() {
        return colorIndexMap.page.pageIndex;
    }

    public int getWidth() {
        return colorIndexMap.getRegionWidth();
    }

    public int getHeight() {
        return colorIndexMap.getRegionHeight();
    }

    public PixmapRegion getColorIndexMap(PixmapRegion out) {
        out.setRegion(colorIndexMap.page.pixmap, colorIndexMap.getRegionX(), colorIndexMap.getRegionY(), colorIndexMap.getRegionWidth(), colorIndexMap.getRegionHeight());
        return out;
    }

    public PixmapRegion getNormalMap(PixmapRegion out) {
        out.setRegion(normalMap);
        return out;
    }

    public TextureRegion getColorIndexMapTexture(TextureRegion out, Array<Texture> atlasTextures) {
        // atlasTextures must also be indexed by atlas page, and the region coordinates are pixel
        // positions on that page.
        out.setTexture(atlasTextures.get(colorIndexMap.page.pageIndex));
        out.setRegion(colorIndexMap.getRegionX(), colorIndexMap.getRegionY(), colorIndexMap.getRegionWidth(), colorIndexMap.getRegionHeight());
        return out;
    }

    @Override
    public int mask(int colorIndex) {
        // The masks may be null when the JSON omits them, and they are passed on as they are.
        return ColorMaskData.mask(colorIndex, jsonData.colorMasks);
    }
}
