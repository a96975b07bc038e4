package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.GL20;

/**
 * Interleaved vertex layout. Attributes follow each other in the order given, with no padding;
 * offsets and the vertex size are in bytes.
 * <p>
 * Each {@link Alias} is bound to a fixed shader input location, so a layout can be recorded in a
 * VAO without a program: shaders declare {@code layout(location = n)}. Float attributes feed float
 * inputs. Int, UnsignedInt and UnsignedByte attributes are not converted and feed integer inputs
 * ({@code int}, {@code uint}, {@code uvec4}), which is how a packed id or color index written into
 * a float slot reaches the shader bit for bit.
 */
public class VertexAttributeArray {

    public enum Alias {
        Position(0),
        Normal(1),
        ColorPacked(2),
        TexCoord0(3),
        Generic(4);

        public final int location;

        Alias(int location) {
            this.location = location;
        }
    }

    public static class Attribute {
        public final Alias alias;
        public final int numComponents;
        public final int type;
        public final boolean normalized;
        final boolean integer;
        private int offset;

        Attribute(Alias alias, int numComponents, int type, boolean normalized, boolean integer) {
            this.alias = alias;
            this.numComponents = numComponents;
            this.type = type;
            this.normalized = normalized;
            this.integer = integer;
        }

        Attribute(Attribute other) {
            this(other.alias, other.numComponents, other.type, other.normalized, other.integer);
            offset = other.offset;
        }

        public int getOffset() {
            return offset;
        }

        int getSizeInBytes() {
            return numComponents * (type == GL20.GL_UNSIGNED_BYTE ? 1 : 4);
        }
    }

    final Attribute[] attributes;
    private final int vertexSize;

    public VertexAttributeArray(Attribute... attributes) {
        this.attributes = attributes;
        int offset = 0;
        for (Attribute attribute : attributes) {
            attribute.offset = offset;
            offset += attribute.getSizeInBytes();
        }
        vertexSize = offset;
    }

    public VertexAttributeArray(VertexAttributeArray other) {
        attributes = new Attribute[other.attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = new Attribute(other.attributes[i]);
        }
        vertexSize = other.vertexSize;
    }

    public static Attribute Float(Alias alias, int numComponents, boolean normalized) {
        return new Attribute(alias, numComponents, GL20.GL_FLOAT, normalized, false);
    }

    public static Attribute Int(Alias alias, int numComponents) {
        return new Attribute(alias, numComponents, GL20.GL_INT, false, true);
    }

    public static Attribute UnsignedInt(Alias alias, int numComponents) {
        return new Attribute(alias, numComponents, GL20.GL_UNSIGNED_INT, false, true);
    }

    public static Attribute UnsignedByte(Alias alias, int numComponents) {
        return new Attribute(alias, numComponents, GL20.GL_UNSIGNED_BYTE, false, true);
    }

    /**
     * Returns the first attribute with this alias, or null.
     */
    public Attribute find(Alias alias) {
        for (Attribute attribute : attributes) {
            if (attribute.alias == alias) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Size of one vertex in bytes.
     */
    public int getVertexSize() {
        return vertexSize;
    }
}
