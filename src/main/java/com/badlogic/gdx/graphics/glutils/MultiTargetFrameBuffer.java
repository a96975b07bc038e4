package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A frame buffer with one or more color textures, written through gl_FragData / fragment outputs
 * 0..n-1 in the order given, and an optional depth and/or stencil render buffer. Building an
 * unsupported combination throws IllegalStateException, as {@link FrameBuffer} does.
 */
public class MultiTargetFrameBuffer extends FrameBuffer {

    public enum Format {
        /** Takes internal format, format and type from the attachment's {@link Pixmap.Format}. */
        PixmapFormat(0, 0, 0),
        R32F(GL30.GL_R32F, GL30.GL_RED, GL20.GL_FLOAT),
        RG32F(GL30.GL_RG32F, GL30.GL_RG, GL20.GL_FLOAT),
        RGBA16F(GL30.GL_RGBA16F, GL20.GL_RGBA, GL30.GL_HALF_FLOAT),
        RGBA32F(GL30.GL_RGBA32F, GL20.GL_RGBA, GL20.GL_FLOAT),
        R16I(GL30.GL_R16I, GL30.GL_RED_INTEGER, GL20.GL_SHORT),
        R32I(GL30.GL_R32I, GL30.GL_RED_INTEGER, GL20.GL_INT);

        final int internalFormat;
        final int format;
        final int type;

        Format(int internalFormat, int format, int type) {
            this.internalFormat = internalFormat;
            this.format = format;
            this.type = type;
        }

        boolean isFloat() {
            return type == GL20.GL_FLOAT || type == GL30.GL_HALF_FLOAT;
        }

        boolean isInteger() {
            return format == GL30.GL_RED_INTEGER;
        }
    }

    public static class ColorAttachmentFormat {
        final Format format;
        final Pixmap.Format pixmapFormat;
        final boolean isGpuOnly;
        final TextureFilter minFilter;
        final TextureFilter magFilter;

        /**
         * Samples with Nearest filtering, so stored indices and ids are read back unchanged.
         */
        public ColorAttachmentFormat(Format format, Pixmap.Format pixmapFormat) {
            this(format, pixmapFormat, false, TextureFilter.Nearest, TextureFilter.Nearest);
        }

        /**
         * @param pixmapFormat only read for {@link Format#PixmapFormat}
         * @param isGpuOnly passed on to libGDX for float attachments
         */
        public ColorAttachmentFormat(Format format, Pixmap.Format pixmapFormat, boolean isGpuOnly,
                                     TextureFilter minFilter, TextureFilter magFilter) {
            this.format = format;
            this.pixmapFormat = pixmapFormat;
            this.isGpuOnly = isGpuOnly;
            this.minFilter = minFilter;
            this.magFilter = magFilter;
        }
    }

    private final ColorAttachmentFormat[] formats;

    private static final FloatBuffer clearFloats = BufferUtils.newFloatBuffer(4);
    private static final IntBuffer clearInts = BufferUtils.newIntBuffer(4);

    private MultiTargetFrameBuffer(GLFrameBufferBuilder<? extends GLFrameBuffer<Texture>> builder, ColorAttachmentFormat[] formats) {
        super(builder);
        this.formats = formats;
        for (int i = 0; i < formats.length; i++) {
            textureAttachments.get(i).setFilter(formats[i].minFilter, formats[i].magFilter);
        }
    }

    /**
     * A depth-only buffer is 24 bit; depth and stencil together are one packed 24/8 render buffer.
     */
    public static MultiTargetFrameBuffer create(ColorAttachmentFormat[] formats, int width, int height,
                                                boolean hasDepth, boolean hasStencil) {
        FrameBufferBuilder builder = new FrameBufferBuilder(width, height);
        for (ColorAttachmentFormat attachment : formats) {
            Format format = attachment.format;
            if (format == Format.PixmapFormat) {
                builder.addBasicColorTextureAttachment(attachment.pixmapFormat);
            } else if (format.isFloat()) {
                builder.addFloatAttachment(format.internalFormat, format.format, format.type, attachment.isGpuOnly);
            } else {
                builder.addColorTextureAttachment(format.internalFormat, format.format, format.type);
            }
        }
        if (hasDepth && hasStencil) {
            builder.addStencilDepthPackedRenderBuffer(GL30.GL_DEPTH24_STENCIL8);
        } else if (hasDepth) {
            builder.addDepthRenderBuffer(GL30.GL_DEPTH_COMPONENT24);
        } else if (hasStencil) {
            builder.addStencilRenderBuffer(GL20.GL_STENCIL_INDEX8);
        }
        return new MultiTargetFrameBuffer(builder, formats);
    }

    /**
     * numColorBuffers attachments of the same format.
     */
    public static MultiTargetFrameBuffer create(Format format, Pixmap.Format pixmapFormat, int numColorBuffers,
                                                int width, int height, boolean hasDepth, boolean hasStencil) {
        ColorAttachmentFormat[] formats = new ColorAttachmentFormat[numColorBuffers];
        for (int i = 0; i < numColorBuffers; i++) {
            formats[i] = new ColorAttachmentFormat(format, pixmapFormat);
        }
        return create(formats, width, height, hasDepth, hasStencil);
    }

    public Texture getColorBufferTexture(int index) {
        return textureAttachments.get(index);
    }

    /**
     * Clears one color buffer of the bound frame buffer, honoring scissor test and color mask.
     * Integer buffers receive the components cast to int.
     */
    public void clearColorBuffer(float r, float g, float b, float a, int index) {
        if (formats[index].format.isInteger()) {
            clearInts.clear();
            clearInts.put((int) r).put((int) g).put((int) b).put((int) a).flip();
            Gdx.gl30.glClearBufferiv(GL30.GL_COLOR, index, clearInts);
        } else {
            clearFloats.clear();
            clearFloats.put(r).put(g).put(b).put(a).flip();
            Gdx.gl30.glClearBufferfv(GL30.GL_COLOR, index, clearFloats);
        }
    }

    public void clearColorBuffer(Color color, int index) {
        clearColorBuffer(color.r, color.g, color.b, color.a, index);
    }

    public void clearColorBuffers(float r, float g, float b, float a) {
        for (int i = 0; i < formats.length; i++) {
            clearColorBuffer(r, g, b, a, i);
        }
    }

    public void clearColorBuffers(Color color) {
        clearColorBuffers(color.r, color.g, color.b, color.a);
    }

    public void clearColorBuffers(float r, float g, float b, float a, int[] ids) {
        for (int id : ids) {
            clearColorBuffer(r, g, b, a, id);
        }
    }

    public void clearColorBuffers(Color color, int[] ids) {
        clearColorBuffers(color.r, color.g, color.b, color.a, ids);
    }

    /**
     * Like all clears, this needs the depth mask enabled to have an effect.
     */
    public void clearDepthBuffer(float depth) {
        clearFloats.clear();
        clearFloats.put(depth).flip();
        Gdx.gl30.glClearBufferfv(GL30.GL_DEPTH, 0, clearFloats);
    }

    public void clearDepthStencilBuffer(float depth, int stencil) {
        Gdx.gl30.glClearBufferfi(GL30.GL_DEPTH_STENCIL, 0, depth, stencil);
    }

    /**
     * Sets the color buffer's wrap mode to GL_CLAMP_TO_BORDER with the given border color.
     */
    public void clampToBorder(int index, Color color) {
        Texture texture = textureAttachments.get(index);
        texture.bind();
        Gdx.gl.glTexParameteri(texture.glTarget, GL20.GL_TEXTURE_WRAP_S, GL_CLAMP_TO_BORDER);
        Gdx.gl.glTexParameteri(texture.glTarget, GL20.GL_TEXTURE_WRAP_T, GL_CLAMP_TO_BORDER);
        clearFloats.clear();
        clearFloats.put(color.r).put(color.g).put(color.b).put(color.a).flip();
        Gdx.gl.glTexParameterfv(texture.glTarget, GL_TEXTURE_BORDER_COLOR, clearFloats);
    }

    private static final int GL_CLAMP_TO_BORDER = 0x812D;
    private static final int GL_TEXTURE_BORDER_COLOR = 0x1004;

    /**
     * Reads a width x height rectangle of a color buffer into the pixmap's top rows, in the
     * pixmap's format and row length, with the buffer's bottom row first. Leaves the default
     * frame buffer bound.
     */
    public static void readColorBuffer(Pixmap target, MultiTargetFrameBuffer source, int colorBuffer,
                                       int x, int y, int width, int height) {
        source.bind();
        Gdx.gl30.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0 + colorBuffer);
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        Gdx.gl.glPixelStorei(GL30.GL_PACK_ROW_LENGTH, target.getWidth());
        target.getPixels().clear();
        Gdx.gl.glReadPixels(x, y, width, height, target.getGLFormat(), target.getGLType(), target.getPixels());
        Gdx.gl.glPixelStorei(GL30.GL_PACK_ROW_LENGTH, 0);
        unbind();
    }

    /**
     * Reads the red component of a width x height rectangle of a color buffer, one float per
     * pixel and row by row, into the target from its position on. Leaves the default frame buffer
     * bound.
     */
    public static void readFloatBuffer(FloatBuffer target, MultiTargetFrameBuffer source, int colorBuffer,
                                       int x, int y, int width, int height) {
        source.bind();
        Gdx.gl30.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0 + colorBuffer);
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 4);
        Gdx.gl.glReadPixels(x, y, width, height, GL30.GL_RED, GL20.GL_FLOAT, target);
        unbind();
    }

    /**
     * Blits depth and stencil from a rectangle of source into a rectangle of target. Both need
     * the same depth/stencil format. Leaves the default frame buffer bound.
     */
    public static void copyDepthStencilBuffer(MultiTargetFrameBuffer target, int targetX, int targetY, int targetWidth, int targetHeight,
                                              MultiTargetFrameBuffer source, int sourceX, int sourceY, int sourceWidth, int sourceHeight) {
        Gdx.gl30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.getFramebufferHandle());
        Gdx.gl30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.getFramebufferHandle());
        Gdx.gl30.glBlitFramebuffer(sourceX, sourceY, sourceX + sourceWidth, sourceY + sourceHeight,
                targetX, targetY, targetX + targetWidth, targetY + targetHeight,
                GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT, GL20.GL_NEAREST);
        unbind();
    }
}
