package com.alrovel.pulp.graphics.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.glutils.VertexArrayObject;
import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.graphics.glutils.VertexBufferObjectExt;
import com.badlogic.gdx.utils.Disposable;

/**
 * Quad covering the whole bound render target, drawn with whatever program the caller has bound.
 * Positions are in clip space (-1 to 1) at location 0, texture coordinates (0 to 1, v up) at
 * location 3: shaders declare {@code layout(location = 0) in vec2 a_position} and
 * {@code layout(location = 3) in vec2 a_texCoord0}. The matrix a caller sets maps the target's
 * pixels to clip space, so a shader gets pixel coordinates from its inverse.
 */
public class ScreenQuad implements Disposable {

    private static final VertexAttributeArray attributes = new VertexAttributeArray(
            VertexAttributeArray.Float(VertexAttributeArray.Alias.Position, 2, false),
            VertexAttributeArray.Float(VertexAttributeArray.Alias.TexCoord0, 2, false));

    private final VertexArrayObject vao = new VertexArrayObject();
    private final VertexBufferObjectExt vbo = new VertexBufferObjectExt(true, 4, attributes.getVertexSize());

    public ScreenQuad() {
        // Triangle strip: bottom left, bottom right, top left, top right.
        vbo.addVertices(16,
                -1, -1, 0, 0,
                 1, -1, 1, 0,
                -1,  1, 0, 1,
                 1,  1, 1, 1);
        vao.bind();
        vbo.uploadData();
        vao.bindVertexLayout(attributes);
        VertexArrayObject.unbind();
    }

    public void render() {
        vao.bind();
        Gdx.gl30.glDrawArrays(GL30.GL_TRIANGLE_STRIP, 0, 4);
        VertexArrayObject.unbind();
    }

    @Override
    public void dispose() {
        vao.dispose();
        vbo.dispose();
    }
}
