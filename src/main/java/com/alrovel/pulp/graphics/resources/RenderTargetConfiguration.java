/*
 * Describes one render target as read from JSON: an id, a group that decides which resize calls
 * affect it, the color attachments as pairs of frame buffer and pixmap format, and whether depth
 * and stencil buffers are created.
 */
package com.alrovel.pulp.graphics.resources;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.MultiTargetFrameBuffer;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class RenderTargetConfiguration {
    @JsonSerializable
    public static class ColorBuffer {
        @JsonSerialize public MultiTargetFrameBuffer.Format format;
        @JsonSerialize public Pixmap.Format pixmapFormat;
    }

    @JsonSerialize public String id;
    /** Allows to control which RenderTargets should be influenced by {@link RenderTarget#setVirtualSize} */
    @JsonSerialize public int group;
    /**
     * The position in this array is the attachment index used by the color buffer methods.
     */
    @JsonSerialize(array = @JsonArray(ColorBuffer.class)) public Array<ColorBuffer> colorBuffers;
    @JsonSerialize public boolean hasDepth, hasStencil;
}
