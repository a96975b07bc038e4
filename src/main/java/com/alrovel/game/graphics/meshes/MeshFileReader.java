/*
 * Parses an ASCII PLY mesh line by line with a state machine and streams the result into a
 * MeshFileDataConsumer. readPLY resets all parse state, feeds every line to consumeLine, and then
 * checks that the declared vertex and face counts were used up. Header lines record the counts and
 * which float properties exist; end_header reports layout and counts to the consumer, after which
 * vertex lines and then face lines are parsed and passed on. A line that doesn't fit its state
 * raises an IOException naming the file and line.
 */
package com.alrovel.game.graphics.meshes;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.TextFileUtils;
import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;

import java.io.IOException;

public class MeshFileReader {

    private FileHandle file;
    private MeshFileDataConsumer consumer;

    /**
     * Line states in file order; EOF accepts any trailing lines.
     */
    private enum State {Id, Format, Header, VertexData, FaceData, EOF}

    private State   state = State.Id;
    private int     lineNo;
    /**
     * Set from the header and counted down as data lines are parsed; the state moves on when a
     * count reaches 0.
     */
    private int     numVerticesLeft;
    private int     numFacesLeft;

    private boolean hasNormals;
    private boolean hasUVs;
    /**
     * Applied to positions only; normals and UVs are read unchanged.
     */
    private float   scale = 1.0f;

    private static final String headerComment        = "comment ";
    private static final String headerVertexCount    = "element vertex ";
    private static final String headerFaceCount      = "element face ";
    private static final String headerPropertyFloat  = "property float ";
    private static final String headerPropertyList   = "property list ";


    public MeshFileReader()
    {

    }


    public void readPLY(FileHandle file, float scale, MeshFileDataConsumer consumer) throws IOException
    {
        // Every field is reset, so one reader can parse several files in turn; the fields are
        // shared, so calls on one instance must not overlap.
        this.file = file;
        this.scale = scale;
        this.consumer = consumer;
        this.state = State.Id;
        this.lineNo = 0;
        this.numVerticesLeft = 0;
        this.numFacesLeft = 0;
        this.hasNormals = false;
        this.hasUVs = false;

        TextFileUtils.readLines(file, this::consumeLine);

        // A count still above 0 means the file ended inside the vertex or face block.
        if (numVerticesLeft > 0 || numFacesLeft > 0) {
            throw new IOException("Unexpected end of file: " + file.path());
        }
    }


    private void consumeLine(String line) throws IOException
    {
        ++lineNo;
        boolean valid = false;

        switch (state) {
            case Id:
                valid = "ply".equals(line);
                // The state advances even on a bad line because the exception thrown below ends
                // the parse.
                state = State.Format;
                break;

            case Format:
                valid = "format ascii 1.0".equals(line);
                state = State.Header;
                break;

            case Header:
                valid = parseHeader(line);
                break;

            case VertexData:
                valid = parseVertex(line);
                // With 8 declared vertices, the 8th vertex line brings the count to 0 and the next
                // line is read as a face.
                if (numVerticesLeft <= 0) {
                    state = State.FaceData;
                }
                break;

            case FaceData:
                valid = parseFace(line);
                if (numFacesLeft <= 0) {
                    state = State.EOF;
                }
                break;

            case EOF:
                valid = true;
                break;
        }

        if (!valid) {
            throw new IOException("PLY parse error in "+file.path()+" at line " + lineNo);
        }
    }


    private boolean parseHeader(String line)
    {
        if (line.startsWith(headerComment)) {
            return true;
        }
        else if (line.startsWith(headerVertexCount)) {
            // "element vertex 8" yields 8; any trailing text makes Integer.parseInt throw
            // NumberFormatException.
            numVerticesLeft = parseInt(line, headerVertexCount);
            return true;
        }
        else if (line.startsWith(headerFaceCount)) {
            numFacesLeft = parseInt(line, headerFaceCount);
            return true;
        }
        else if (line.startsWith(headerPropertyFloat)) {
            String property = parsePropertyFloatName(line, headerPropertyFloat);
            switch (property) {
                case "x":
                case "y":
                case "z": break;

                case "nx":
                case "ny":
                case "nz": hasNormals = true; break;

                case "s":
                case "t": hasUVs = true; break;

                // Any other float property name rejects the header.
                default: return false;
            }
            return true;
        }
        else if (line.startsWith(headerPropertyList)) {
            // todo: should check for `vertex_indices`
            return true;
        }
        else if ("end_header".equals(line)) {

            // Both normals and UVs are required for the header to be accepted.
            if (!hasNormals || !hasUVs) {
                return false;
            }

            // special (but standard) case, we translate this to: xyz + uv + nxnynz
            VertexAttributeArray attributes = new VertexAttributeArray(
                    VertexAttributeArray.Float(VertexAttributeArray.Alias.Position, 3, false),
                    VertexAttributeArray.Float(VertexAttributeArray.Alias.TexCoord0, 2, false),
                    VertexAttributeArray.Float(VertexAttributeArray.Alias.Normal, 3, false));

            // The layout order is position, UV, normal, while setVertex receives normals before
            // UVs, so the consumer places each value.
            consumer.setVertexAttributes(attributes);
            consumer.setNumVertices(numVerticesLeft);
            consumer.setNumFaces(numFacesLeft);
            state = State.VertexData;
            return true;
        }

        return false;
    }


    private boolean parseVertex(String line)
    {
        // Columns are read in the fixed order x y z nx ny nz s t, whatever order the header listed
        // them in, and split on single spaces.
        String[] numbers = line.split(" ");
        int idx = 0;

        float x  = Float.parseFloat(numbers[idx++]) * scale;
        float y  = Float.parseFloat(numbers[idx++]) * scale;
        float z  = Float.parseFloat(numbers[idx++]) * scale;

        float nx = hasNormals ? Float.parseFloat(numbers[idx++]) : 0.0f;
        float ny = hasNormals ? Float.parseFloat(numbers[idx++]) : 0.0f;
        float nz = hasNormals ? Float.parseFloat(numbers[idx++]) : 0.0f;

        float s  = hasUVs ? Float.parseFloat(numbers[idx++]) : 0.0f;
        float t  = hasUVs ? Float.parseFloat(numbers[idx++]) : 0.0f;

        consumer.setVertex(x, y, z, nx, ny, nz, s, t);

        // Columns beyond those read make the line invalid.
        if (idx < numbers.length) {
            return false;
        }

        --numVerticesLeft;
        return true;
    }


    private boolean parseFace(String line)
    {
        // only supports convex polygon faces (which is well formed)

        String[] numbers = line.split(" ");
        int idx = 0;

        // The first number is the polygon's vertex count.
        int num    = Integer.parseInt(numbers[idx++]);

        int i0     = Integer.parseInt(numbers[idx++]);
        int i1     = Integer.parseInt(numbers[idx++]);
        int i2     = Integer.parseInt(numbers[idx++]);

        consumer.setFace(i0, i1, i2);

        // Polygons are split into a fan around the first vertex: "4 0 1 2 3" gives (0,1,2) and
        // then (0,2,3).
        for (int i = 3; i < num; ++i) {
            i1 = i2;
            i2 = Integer.parseInt(numbers[idx++]);
            consumer.setFace(i0, i1, i2);
        }

        if (idx < numbers.length) {
            return false;
        }

        // One face line lowers the count by one even when it produced several triangles.
        --numFacesLeft;
        return true;
    }


    private static int parseInt(String line, String prefix)
    {
        String number = line.substring(prefix.length());
        return Integer.parseInt(number);
    }


    private static String parsePropertyFloatName(String line, String prefix)
    {
        // Returns the text after the prefix, e.g. "nx" from "property float nx".
        return line.substring(prefix.length());
    }

}
