/*
 * Holds the JSON-mapped settings for one atlas target, read from its "atlas.cfg" file by
 * PixmapAtlasPacker. Size, alias, padding, whitespace and silent are copied into the packer
 * settings. The two separate-map flags switch on the normal and depth passes.
 */
package com.alrovel.pulp.assets;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable
public class PixmapAtlasPackerConfig {

    /**
     * There is no default here, unlike the padding and flag fields, so the file is expected to
     * give the size.
     */
    @JsonSerialize
    public int atlasWidth;

    @JsonSerialize
    public int atlasHeight;

    @JsonSerialize
    public boolean alias = false;

    @JsonSerialize
    public int paddingX = 2;

    @JsonSerialize
    public int paddingY = 2;

    @JsonSerialize
    public boolean edgePadding = true;

    @JsonSerialize
    public boolean duplicatePadding = false;

    @JsonSerialize
    public boolean stripWhitespaceX = false;

    @JsonSerialize
    public boolean stripWhitespaceY = false;

    /**
     * When true, a "#normal" image beside each source is packed into a matching page.
     */
    @JsonSerialize
    public boolean separateNormalMaps = false;

    /**
     * When true, the same pass runs for "#depth" images.
     */
    @JsonSerialize
    public boolean separateDepthMaps = false;

    @JsonSerialize
    public boolean silent = false;

}
