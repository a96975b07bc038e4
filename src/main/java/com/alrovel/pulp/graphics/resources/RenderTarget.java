package com.alrovel.pulp.graphics.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.MultiTargetFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.resources.Resource;
import com.alrovel.pulp.graphics.Graphics;

import java.nio.FloatBuffer;

/**
 * A frame buffer whose native size is usually a power of two. Only the virtual width x height
 * rectangle at the origin is rendered to and sampled.
 */
@AutoDisposable
public class RenderTarget implements Resource {
    private final RenderTargetConfiguration configuration;
    @AutoDispose private MultiTargetFrameBuffer frameBuffer;
    private int virtualWidth, virtualHeight;

    private static final boolean DEBUG = false;
    /**
     * With DEBUG on, the unused native area and a 4 pixel border of the virtual area show red.
     */
    private static final Color CLEAR_COLOR_0 = DEBUG? Color.RED : Color.CLEAR;
    private static final Color CLEAR_COLOR_1 = DEBUG? Color.RED : Color.CLEAR;

    /** If true, the frame buffer is also recreated when its height shrinks. */
    public static boolean ALLOW_RESIZE_ON_SHRINK = true;

    RenderTarget(RenderTargetConfiguration configuration) {
        this.configuration = configuration;
        // Starts with a 1024x512 native buffer and a cleared 640x480 virtual area.
        recreate(1024, 512);
        clearAndSetSize(640, 480, true);
    }

    private void recreate(int framebufferWidth, int framebufferHeight) {
        if (this.frameBuffer != null) this.frameBuffer.dispose();
        MultiTargetFrameBuffer.ColorAttachmentFormat[] formats
                = new MultiTargetFrameBuffer.ColorAttachmentFormat[this.configuration.colorBuffers.size];
        for (int i = 0; i < this.configuration.colorBuffers.size; i++) {
            formats[i] = new MultiTargetFrameBuffer.ColorAttachmentFormat(
                    this.configuration.colorBuffers.get(i).format,
                    this.configuration.colorBuffers.get(i).pixmapFormat
            );
        }
        try {
            this.frameBuffer = MultiTargetFrameBuffer.create(
                    formats,
                    framebufferWidth, framebufferHeight,
                    this.configuration.hasDepth, this.configuration.hasStencil
            );
        } catch (IllegalStateException e) {
            // The failure is rethrown with the configured id so the failing target can be
            // identified.
            throw new GdxRuntimeException("error creating framebuffer for render target '" + this.configuration.id + "'\n", e);
        }
    }

    public int getWidth() {
        return virtualWidth;
    }

    public int getHeight() {
        return virtualHeight;
    }

    /**
     * Fraction of the native width in use, for example 640 / 1024 = 0.625.
     */
    public float getPercentalWidth() {
        return (float) virtualWidth / this.frameBuffer.getWidth();
    }

    public float getPercentalHeight() {
        return (float) virtualHeight / this.frameBuffer.getHeight();
    }

    /** @param allowRecreate whether the frame buffer may be recreated with a new native size
     * @apiNote When shrinking the virtual size this method never changes the native
     *          size of the frame buffer (if {@link #ALLOW_RESIZE_ON_SHRINK} is false).
     */
    public void setVirtualSize(int group, int renderWidth, int renderHeight, boolean clearOnResize, boolean allowRecreate) {
        if (group != this.configuration.group) return;
        // Example: 1920x1080 rounds up to 2048x2048 before the clamp to the desktop maximum. The
        // clamped value need not be a power of two.
        int framebufferWidth = MathUtils.nextPowerOfTwo(renderWidth);
        int framebufferHeight = MathUtils.nextPowerOfTwo(renderHeight);
        framebufferWidth = Math.min(framebufferWidth, Graphics.configuration.getMaxDesktopResolutionX());
        framebufferHeight = Math.min(framebufferHeight, Graphics.configuration.getMaxDesktopResolutionY());
        setVirtualSize(framebufferWidth, framebufferHeight, renderWidth, renderHeight, allowRecreate);
        clearAndSetSize(renderWidth, renderHeight, clearOnResize);
    }

    private void setVirtualSize(int framebufferWidth, int framebufferHeight, int renderWidth, int renderHeight, boolean allowRecreate) {
        // Width only ever grows the buffer. Height also forces recreation when it shrinks, but
        // only if ALLOW_RESIZE_ON_SHRINK is set.
        boolean needRecreate = framebufferWidth > this.frameBuffer.getWidth();
        if (ALLOW_RESIZE_ON_SHRINK) {
            needRecreate |= framebufferHeight != this.frameBuffer.getHeight();
        } else {
            needRecreate |= framebufferHeight > this.frameBuffer.getHeight();
        }
        // Without allowRecreate the buffer keeps its size, even if the virtual size is now larger
        // than it.
        if (needRecreate && allowRecreate) {
            Graphics.log.warn(
                    "resize framebuffer {}x{} -> {}x{} for virtual size {}x{}",
                    this.frameBuffer.getWidth(), this.frameBuffer.getHeight(),
                    framebufferWidth, framebufferHeight,
                    renderWidth, renderHeight
            );
            recreate(framebufferWidth, framebufferHeight);
        }
    }

    /**
     * The virtual size is first widened to the whole native buffer so that bind()'s scissor lets
     * the first clear reach every pixel. Then the real virtual size is set. It is filled with
     * CLEAR_COLOR_1, and its inner part, inset by 4 pixels, is cleared again. The last scissor
     * call restores the full virtual area.
     */
    private void clearAndSetSize(int renderWidth, int renderHeight, boolean clearOnResize) {
        if (clearOnResize) {
            this.virtualWidth = this.frameBuffer.getWidth();
            this.virtualHeight = this.frameBuffer.getHeight();
            bind();
            clearColorBuffers(CLEAR_COLOR_0);
            clearDepthStencilBuffer(1f, 0);
            unbind();
        }
        this.virtualWidth = renderWidth;
        this.virtualHeight = renderHeight;
        if (clearOnResize) {
            bind();
            clearColorBuffers(CLEAR_COLOR_1);
            Gdx.gl30.glScissor(4, 4, this.virtualWidth - 8, this.virtualHeight - 8);
            clearColorBuffers(Color.CLEAR);
            Gdx.gl30.glScissor(0, 0, this.virtualWidth, this.virtualHeight);
            unbind();
        }
    }

    /** Binds the frame buffer and restricts scissor and viewport to the virtual size. */
    public void bind() {
        this.frameBuffer.bind();
        // The scissor test is left enabled. unbind() does not disable it.
        Gdx.gl30.glEnable(GL30.GL_SCISSOR_TEST);
        Gdx.gl30.glScissor(0, 0, this.virtualWidth, this.virtualHeight);
        Gdx.gl30.glViewport(0, 0, this.virtualWidth, this.virtualHeight);
    }

    /** Unbinds the frame buffer that was bound with {@link #bind}.
        <p> NOTE: This does not unbind textures that are bound to texture units by this object. <p/>
     */
    public void unbind() {
        FrameBuffer.unbind();
    }

    /** Bind a color buffer to a texture unit.
        @param unit must be set to the index of the texture unit to be used */
    public void bindColorBuffer(int index, int unit) {
        this.frameBuffer.getColorBufferTexture(index).bind(unit);
    }

    /** Bind a color buffer to a texture unit and automatically set a texture transformation.
        <p> The transformation is a vec2, set at the given uniform location if it is not negative. </p>
        <p> NOTE: This does not reset the transformation after rendering. Beware of
            the shaders keeping the texture transformation if you disable it
            for other render targets (like the screen). </p>
        @param unit must be set to the index of the texture unit to be used
    */
    public void bindColorBuffer(int index, int unit, ShaderProgram program, int textureTransformUniform) {
        this.frameBuffer.getColorBufferTexture(index).bind(unit);
        // A negative uniform location skips the transform and only binds the texture.
        if (textureTransformUniform >= 0) {
            program.setUniformf(
                    textureTransformUniform,
                    (float) this.virtualWidth / this.frameBuffer.getWidth(),
                    (float) this.virtualHeight / this.frameBuffer.getHeight()
            );
        }
    }

    /** Bind a color buffer to a texture unit and automatically set a texture transformation.
     <p> The transformation is a vec2. It has to match a {@code vec2} uniform variable
     in the shaders not an array.
     <p> NOTE: This does not reset the transformation after rendering. Beware of
     the shaders keeping the texture transformation if you disable it
     for other render targets (like the screen). </p>
     @param samplerUnit must be set to the index of the texture unit to be used
     @param samplerUniform the texture unit index uniform name
     @param textureTransformUniform the texture transform uniform name. Can be null
     */
    public void bindColorBuffer(
            int index, ShaderProgram program,
            String samplerUniform, int samplerUnit,
            String textureTransformUniform
    ) {
        this.frameBuffer.getColorBufferTexture(index).bind(samplerUnit);
        program.setUniformi(samplerUniform, samplerUnit);
        if (textureTransformUniform != null) {
            program.setUniformf(
                    textureTransformUniform,
                    (float) this.virtualWidth / this.frameBuffer.getWidth(),
                    (float) this.virtualHeight / this.frameBuffer.getHeight()
            );
        }
    }

    /** Clears a color buffer.
        @param index index of the buffer to clear */
    public void clearColorBuffer(Color color, int index) {
        this.frameBuffer.clearColorBuffer(color, index);
    }

    /** Clears a color buffer.
        @param index index of the buffer to clear */
    public void clearColorBuffer(float r, float g, float b, float a, int index) {
        this.frameBuffer.clearColorBuffer(r, g, b, a, index);
    }

    public void clearColorBuffers(Color color) {
        this.frameBuffer.clearColorBuffers(color);
    }

    public void clearColorBuffers(float r, float g, float b, float a) {
        this.frameBuffer.clearColorBuffers(r, g, b, a);
    }

    public void clearColorBuffers(float r, float g, float b, float a, int[] ids) {
        this.frameBuffer.clearColorBuffers(r, g, b, a, ids);
    }

    public void clearColorBuffers(Color color, int[] ids) {
        this.frameBuffer.clearColorBuffers(color, ids);
    }

    public void clearDepthBuffer(float depth) {
        this.frameBuffer.clearDepthBuffer(depth);
    }

    public void clearDepthStencilBuffer(float depth, int stencil) {
        this.frameBuffer.clearDepthStencilBuffer(depth, stencil);
    }

    /** Draw this render target to the screen as if it was a Texture. */
    public void draw(Batch batch, int index, int x, int y, int width, int height) {
        if (this.frameBuffer != null) {
            // v runs from v2 to 0 so the texture is drawn flipped vertically. u2 and v2 restrict
            // sampling to the virtual area.
            float u2 = (float) this.virtualWidth / this.frameBuffer.getWidth();
            float v2 = (float) this.virtualHeight / this.frameBuffer.getHeight();
            batch.draw(this.frameBuffer.getColorBufferTexture(index), x, y, width, height, 0, v2, u2, 0);
        }
    }

    /** Set the color to use when a texture is sampled outside the normalized range by
        GL_CLAMP_TO_BORDER
    */
    public void setBorderColor(int index, Color color) {
        this.frameBuffer.clampToBorder(index, color);
    }

    /** Set the texture sampler wrap mode. */
    public void setWrap(int index, Texture.TextureWrap wrap) {
        this.frameBuffer.getColorBufferTexture(index).setWrap(wrap, wrap);
    }

    public static void readColorBuffer(Pixmap target, RenderTarget source, int colorbuffer) {
        // Reads only the overlap of the target pixmap and the virtual area.
        int width = Math.min(target.getWidth(), source.getWidth());
        int height = Math.min(target.getHeight(), source.getHeight());
        MultiTargetFrameBuffer.readColorBuffer(target, source.frameBuffer, colorbuffer, 0, 0, width, height);
    }

    public static void readFloatBuffer(FloatBuffer target, RenderTarget source, int colorbuffer) {
        int width = source.getWidth();
        int height = source.getHeight();
        int limit = target.remaining();
        while (width * height > limit) height--;
        MultiTargetFrameBuffer.readFloatBuffer(target, source.frameBuffer, colorbuffer, 0, 0, width, height);
    }

    public static void copyDepthStencilBuffer(RenderTarget target, RenderTarget source) {
        // Both rectangles cover the virtual areas, not the native buffers.
        MultiTargetFrameBuffer.copyDepthStencilBuffer(
            target.frameBuffer, 0, 0, target.getWidth(), target.getHeight(),
            source.frameBuffer, 0, 0, source.getWidth(), source.getHeight()
        );
    }
}
