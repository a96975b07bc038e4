package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

/**
 * Batches textured quads placed in geometry world space: x to the right, y up on screen (depth
 * already folded in) and z as height. A quad's bottom edge lies at z and its top edge at z +
 * depth, so an upright sprite of depth = height keeps the height of each of its rows.
 * <p>
 * The batch leaves GL state (program, blending, depth) to the caller: {@link #begin} only takes
 * the program whose attributes the vertices are bound to. Each vertex has
 * {@code a_position} (vec3), {@code a_color} (vec4), {@code a_texCoord0} (vec2),
 * {@code a_depthScalar} (float, 1 where the sprite's depth map applies) and {@code a_shadowId}
 * (float holding the integer id). The texture of the drawn region is bound to unit 0 whenever it
 * changes; other units are bound by the caller after {@link #flush}.
 * <p>
 * Vertices go to one of several meshes in turn, so that a flush does not wait for the GPU to
 * finish with the vertices of the previous one.
 */
public class VoxelSprite2DBatch implements Disposable {

    private static final int VERTEX_SIZE = 8;
    private static final int SPRITE_SIZE = 4 * VERTEX_SIZE;

    private final Mesh[] buffers;
    private int currentBuffer;
    private final float[] vertices;
    private int idx;

    private ShaderProgram program;
    private Texture lastTexture;

    /**
     * @param size the maximum number of quads per flush
     * @param buffers the number of meshes used in turn
     */
    public VoxelSprite2DBatch(int size, int buffers) {
        VertexAttributes attributes = new VertexAttributes(
                new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
                new VertexAttribute(VertexAttributes.Usage.Generic, 1, "a_depthScalar"),
                new VertexAttribute(VertexAttributes.Usage.Generic, 1, "a_shadowId"));

        short[] indices = new short[size * 6];
        for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
            indices[i] = (short) j;
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = (short) j;
        }

        this.buffers = new Mesh[buffers];
        for (int i = 0; i < buffers; i++) {
            this.buffers[i] = new Mesh(false, size * 4, size * 6, attributes);
            this.buffers[i].setIndices(indices);
        }
        vertices = new float[size * SPRITE_SIZE];
    }

    public void begin(ShaderProgram program) {
        this.program = program;
        this.lastTexture = null;
        idx = 0;
    }

    public void end() {
        flush();
        program = null;
    }

    /**
     * Draws the quads collected so far.
     */
    public void flush() {
        if (idx == 0) {
            return;
        }
        int numSprites = idx / SPRITE_SIZE;
        Mesh mesh = buffers[currentBuffer];
        mesh.setVertices(vertices, 0, idx);
        mesh.render(program, GL20.GL_TRIANGLES, 0, numSprites * 6);
        currentBuffer = (currentBuffer + 1) % buffers.length;
        idx = 0;
    }

    /**
     * Flushes, then binds the region's texture to the given unit.
     */
    public void bind(TextureRegion region, int unit) {
        flush();
        Texture texture = region.getTexture();
        texture.bind(unit);
        if (unit == 0) {
            lastTexture = texture;
        }
    }

    public void draw(TextureRegion region, float x, float y, float z, float width, float height) {
        draw(region, x, y, z, width, height, 0f, Color.WHITE);
    }

    public void draw(TextureRegion region, float x, float y, float z, float width, float height, float depth, Color color) {
        add(region, x, y, z, 0f, 0f, width, height, depth, 0f, 1f, 1f, 0f, VoxelShadowId.NONE.getId(), color);
    }

    /**
     * @param originX absolute x of the rotation origin
     * @param originY absolute y of the rotation origin
     * @param rotation counter-clockwise, in degrees
     */
    public void draw(TextureRegion region, float x, float y, float z, float originX, float originY,
                     float width, float height, float depth, float rotation, Color color) {
        add(region, x, y, z, originX - x, originY - y, width, height, depth, 0f, 1f, 1f, rotation,
                VoxelShadowId.NONE.getId(), color);
    }

    /**
     * @param originX x of the scale and rotation origin, relative to x
     * @param originY y of the scale and rotation origin, relative to y
     * @param scalar 1 where the shader adds the sprite's depth map, else 0
     */
    public void drawSprite(TextureRegion region, float x, float y, float z, float originX, float originY,
                           float width, float height, float depth, float scalar,
                           float scaleX, float scaleY, float rotation, int shadowId) {
        drawSprite(region, x, y, z, originX, originY, width, height, depth, scalar, scaleX, scaleY, rotation, shadowId, Color.WHITE);
    }

    public void drawSprite(TextureRegion region, float x, float y, float z, float originX, float originY,
                           float width, float height, float depth, float scalar,
                           float scaleX, float scaleY, float rotation, int shadowId, Color color) {
        add(region, x, y, z, originX, originY, width, height, depth, scalar, scaleX, scaleY, rotation, shadowId, color);
    }

    private void add(TextureRegion region, float x, float y, float z, float originX, float originY,
                     float width, float height, float depth, float scalar,
                     float scaleX, float scaleY, float rotation, int shadowId, Color color) {
        Texture texture = region.getTexture();
        if (texture != lastTexture) {
            flush();
            texture.bind(0);
            lastTexture = texture;
        } else if (idx == vertices.length) {
            flush();
        }

        final float worldOriginX = x + originX;
        final float worldOriginY = y + originY;
        float fx = -originX * scaleX;
        float fy = -originY * scaleY;
        float fx2 = (width - originX) * scaleX;
        float fy2 = (height - originY) * scaleY;

        // corners: bottom left, top left, top right, bottom right
        float x1, y1, x2, y2, x3, y3, x4, y4;
        if (rotation != 0f) {
            final float cos = MathUtils.cosDeg(rotation);
            final float sin = MathUtils.sinDeg(rotation);
            x1 = cos * fx - sin * fy;
            y1 = sin * fx + cos * fy;
            x2 = cos * fx - sin * fy2;
            y2 = sin * fx + cos * fy2;
            x3 = cos * fx2 - sin * fy2;
            y3 = sin * fx2 + cos * fy2;
            x4 = x1 + (x3 - x2);
            y4 = y3 - (y2 - y1);
        } else {
            x1 = fx;
            y1 = fy;
            x2 = fx;
            y2 = fy2;
            x3 = fx2;
            y3 = fy2;
            x4 = fx2;
            y4 = fy;
        }

        final float packedColor = color.toFloatBits();
        final float zTop = z + depth;
        // texture rows run top down, so the bottom edge samples v2
        final float u = region.getU(), u2 = region.getU2();
        final float vBottom = region.getV2(), vTop = region.getV();

        vertex(worldOriginX + x1, worldOriginY + y1, z, packedColor, u, vBottom, scalar, shadowId);
        vertex(worldOriginX + x2, worldOriginY + y2, zTop, packedColor, u, vTop, scalar, shadowId);
        vertex(worldOriginX + x3, worldOriginY + y3, zTop, packedColor, u2, vTop, scalar, shadowId);
        vertex(worldOriginX + x4, worldOriginY + y4, z, packedColor, u2, vBottom, scalar, shadowId);
    }

    private void vertex(float x, float y, float z, float color, float u, float v, float scalar, int shadowId) {
        vertices[idx++] = x;
        vertices[idx++] = y;
        vertices[idx++] = z;
        vertices[idx++] = color;
        vertices[idx++] = u;
        vertices[idx++] = v;
        vertices[idx++] = scalar;
        vertices[idx++] = shadowId;
    }

    @Override
    public void dispose() {
        for (Mesh mesh : buffers) {
            mesh.dispose();
        }
    }
}
