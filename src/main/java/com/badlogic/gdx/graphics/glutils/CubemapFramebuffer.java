package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Texture.TextureFilter;

/**
 * A cube map frame buffer with one color cube map of the given GL format, rendered one side at a
 * time: {@link #bind()} the frame buffer, then {@link #bind(int)} each side before drawing it.
 * Sides are numbered in GL order: +X, -X, +Y, -Y, +Z, -Z.
 */
public class CubemapFramebuffer extends FrameBufferCubemap {

    private static final Cubemap.CubemapSide[] sides = Cubemap.CubemapSide.values();

    /**
     * @param hasDepth adds a 24 bit depth render buffer shared by all sides
     */
    public CubemapFramebuffer(int width, int height, boolean hasDepth,
                              int glFormat, int glInternalFormat, int glType, TextureFilter filter) {
        super(builder(width, height, hasDepth, glFormat, glInternalFormat, glType));
        getColorBufferTexture().setFilter(filter, filter);
    }

    private static FrameBufferCubemapBuilder builder(int width, int height, boolean hasDepth,
                                                     int glFormat, int glInternalFormat, int glType) {
        FrameBufferCubemapBuilder builder = new FrameBufferCubemapBuilder(width, height);
        builder.addColorTextureAttachment(glInternalFormat, glFormat, glType);
        if (hasDepth) {
            builder.addDepthRenderBuffer(GL30.GL_DEPTH_COMPONENT24);
        }
        return builder;
    }

    /**
     * Attaches the given side as the render target. The frame buffer must be bound.
     */
    public void bind(int side) {
        bindSide(sides[side]);
    }

    public void bindCubeMapTexture(int unit) {
        getColorBufferTexture().bind(unit);
    }

    /**
     * Places the camera at the given position, looking along the side's axis with the side's up
     * vector, so that what it renders lands on that side the way cube map sampling reads it.
     */
    public static void setupCamera(int side, Camera camera, float x, float y, float z) {
        camera.position.set(x, y, z);
        sides[side].getDirection(camera.direction);
        sides[side].getUp(camera.up);
        camera.update();
    }
}
