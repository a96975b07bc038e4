/*
 * Builds an indexed triangle mesh of a sprite's shadow volume and can also fill one from a loaded
 * mesh file. The voxel constructor reads the frame's "Extrude" metadata and picks one of two
 * builders. Each builder turns the sprite's colour map (plus an optional depth map and base line)
 * into a voxel scene and records the bounds in aabb. createShadowMesh then greedy-meshes the
 * scene, and addFace/addVertex append triangles with shared vertices merged through a thread-local
 * hash map. Last, the constructor converts aabb into shadow world space.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.concurrent.ThreadLocalInstance;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.NumberUtils;
import com.alrovel.game.GameRuntimeException;
import com.alrovel.game.assets.meta.MetaDataEnum;
import com.alrovel.game.assets.meta.MetaDataLine;
import com.alrovel.game.graphics.meshes.GreedyMesh;
import com.alrovel.game.graphics.meshes.MeshFileDataConsumer;
import com.alrovel.game.graphics.meshes.MeshFileDataSupplier;
import com.alrovel.game.graphics.meshes.MeshFileWriter;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VoxelSprite2DShadowMesh extends VoxelMeshBase implements MeshFileDataConsumer {
    /**
     * Cap on the index count passed to the base class; indices are stored as shorts.
     */
    private static final int MAX_INDICES = 65535;

    /**
     * Shadow bounds: in voxel units while the mesh is built (addVertex adds orig to every vertex),
     * then converted to shadow world space at the end of the constructor or set directly by
     * setBounds.
     */
    IntBoundingBox aabb = new IntBoundingBox();
    private IntVector2 baseLineMins = new IntVector2();
    private IntVector2 baseLineMaxs = new IntVector2();
    private IntVector3 tmpIVec = new IntVector3();
    private Vector3 tmpVec = new Vector3();
    private static final String debugName = "xxNonexy";


    public VoxelSprite2DShadowMesh() {
    }


    VoxelSprite2DShadowMesh(
        PixmapRegion colorMapRegion, PixmapRegion depthMapRegion,
        VoxelSprite2DAnimationFrameData frameData, VoxelCacheMemory cacheMemory, String outputName) {
        super(Short.MAX_VALUE, 4, MAX_INDICES);
        resetVerticesMap();

        final int width = colorMapRegion.getRegionWidth();
        // Lowest and highest base-line points over the sprite width; the first x wins on ties.
        getBaseLineMins(baseLineMins, width, frameData);
        getBaseLineMaxs(baseLineMaxs, width, frameData);

        // Default extrudes a sheared, depth-scaled slab along the base line. PositiveYOnly
        // extrudes each column straight back by DepthScale rows. PrebuiltMesh is rejected here
        // with an exception.
        switch (getExtrudeMode(frameData)) {
            case Default:
                VoxelScene shadowScene = createVoxelScene(colorMapRegion, depthMapRegion, frameData, cacheMemory, outputName);
                createShadowMesh(shadowScene, outputName);
                shadowScene.dispose();
                break;
            case PositiveYOnly:
                shadowScene = createVoxelSceneExtrudeBlocky(colorMapRegion, frameData, cacheMemory);
                createShadowMesh(shadowScene, outputName);
                shadowScene.dispose();
                break;
            case PrebuiltMesh:
                throw new GdxRuntimeException("");
        }

        // Both builders dispose their scene once meshed, so the cache memory can be collected
        // before returning.
        cacheMemory.gc();

        // Must run after meshing: addVertex reads aabb.orig in voxel units, and only here is it
        // moved into shadow world space.
        Isometric.convertToShadowWorldPosition(aabb.orig, aabb.orig);
        Isometric.convertToShadowWorldPosition(aabb.dims, aabb.dims);
    }


    /**
     * Requires metaData to hold an "Extrude" entry of type MetaDataEnum whose enum is an
     * ExtrudeMode; otherwise the cast fails.
     */
    private VoxelSprite2DShadowData.ExtrudeMode getExtrudeMode(VoxelSprite2DAnimationFrameData frameData) {
        MetaDataEnum extrudeModeEnum = (MetaDataEnum) frameData.metaData.get("Extrude");
        return (VoxelSprite2DShadowData.ExtrudeMode) extrudeModeEnum.anEnum;
    }

    private static final String[] saveNames = {"xxNonexx"};


    private VoxelScene createVoxelScene(
        PixmapRegion colorMapRegion, PixmapRegion depthMapRegion, VoxelSprite2DAnimationFrameData frameData,
        VoxelCacheMemory cacheMemory, String outputName
    ) {
        // Debug output is written only when outputName contains debugName or any entry of
        // saveNames.
        boolean save = outputName.contains(debugName);
        for (String n : saveNames) {
            save |= outputName.contains(n);
        }


        final int width = colorMapRegion.getRegionWidth();
        final int height = colorMapRegion.getRegionHeight();
        // Height of the straight chord between the first and last base-line points, taken at both
        // sprite edges.
        int baseY0 = getBaseLineY0(0, frameData);// Z offset: at y=0 pixels
        int baseY1 = getBaseLineY0(width - 1, frameData);// Z offset: at y=width-1 pixels


        // extend (symetric) depth by the base line range
        final int baseLineExtendY = getBaseLineYExtend(width, frameData);
        final int depthScale = (Integer) frameData.metaData.get("DepthScale").getValue();
        // Without a depth map the slab is one voxel thick; with one it is DepthScale thick, but at
        // least 1.
        final int depth0 = depthMapRegion == null ? 1 : Math.max(1, depthScale);
        // Room for the chord's slope plus the polyline's largest bulge on both sides. Example:
        // DepthScale 6, chord ends at y 0 and 4, bulge 2 gives depth = 6 + 4 + 4 = 14.
        final int depth = depth0 + Math.abs(baseY1 - baseY0) + 2 * baseLineExtendY;

        IntVector3 mins = new IntVector3(IntVector3.ZERO);
        IntVector3 maxs = new IntVector3(width, depth, height);
        VoxelSceneCreateParams createParams = new VoxelSceneCreateParams(cacheMemory);
        // Scene spans x over the image width, y over the extruded depth and z over the image
        // height.
        VoxelScene shadowScene = new VoxelScene(mins, maxs, createParams, true);

        for (int z = 0; z < height; z++) {
            for (int x = 0; x < width; x++) {// we may have transparent pixels around the BL!
                int baseY = getBaseLineY(x, frameData);// Z offset: at x pixels
                // extendY below is how far the chord lies from the real base line in this column.
                // It widens the slab so the shadow covers the bent part of the line.
                baseY0 = getBaseLineY0(x, frameData);// Z offset: at x pixels

                // extend range
                final int extendY = baseY0 - baseY;

                // depth map
                int depthMapPixel = 255;
                // The depth map is sampled at the row shifted by the base line. When it is absent,
                // 255 is used, which the clamp below takes to the maximum.
                if (depthMapRegion != null) {
                    depthMapPixel = getDepthMapPixel(depthMapRegion, x, z + baseY);
                }

                // rough depth approximation (minimal reasonable depth value in depth map)
                int minDepthMapValue = VoxelSprite2DAnimationFrameData.minDepthMapValue, maxDepthMapValue = VoxelSprite2DAnimationFrameData.maxDepthMapValue;
                depthMapPixel = MathUtils.clamp(depthMapPixel, minDepthMapValue, maxDepthMapValue);
                // Maps the clamped depth linearly onto 0..depth0/2, a half-thickness. With depth0
                // = 1 the result is always 0.
                depthMapPixel = (depth0 / 2) * (depthMapPixel - minDepthMapValue) / (maxDepthMapValue - minDepthMapValue);//FIXME: use HeightMapPixel

                // depth extent at (x, 0) base line
                int yc = depth / 2 + baseY0;
                // Slab centred at yc, spanning the depth half-thickness plus extendY on each side.
                // Example: depth 14, baseY0 2, extendY 1, d 3 gives yc 9 and range 5..13.
                int y0 = yc - extendY - depthMapPixel;
                int y1 = y0 + 2 * depthMapPixel + 2 * extendY;
                // Clip the range to the scene's y extent 0..depth-1.
                if (y0 < 0 || y1 >= depth) {// part of depth range below (or above) base-line
                    y0 = Math.max(0, y0);
                    y1 = Math.min(y1, depth - 1);
                }

                // Forces at least two layers (y1 ≥ y0 + 1) while never passing depth-1.
                y1 = Math.min(Math.max(y0 + 1, y1), Math.max(y0, depth - 1));
                // For each layer, the sampled image row moves by y - yc, so the slab is sheared. A
                // voxel is set only if that row and the row above are both opaque.
                for (int y = y0; y <= y1; y++) {
                    // only where both this pixel and the one above are opaque
                    if (!isTransparentPixel(colorMapRegion, x, z + y - yc + baseY0) && !isTransparentPixel(colorMapRegion, x, z + y - yc + baseY0 + 1)) {
                        shadowScene.set(x, y, z, 1, VoxelOp.Set,
                            0, VoxelSectionView.Type.ShadowSprites, false);
                    }
                }
            }
        }
        // Bounding volume hierarchy (BVH) built after all voxels are set.
        shadowScene.buildBVH();// prepare for raycast

        // Debug dump of the voxel scene; IO errors are printed, not thrown.
        if (save) {
            try {
                shadowScene.writeVox(new FileHandle("tmp-" + outputName + ".vox"), 0, VoxelSectionView.Type.ShadowSprites);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        // shadow mesh bounds
        aabb.dims.set(width, depth, height);
        // Bounds centred on x and y with z starting at 0; integer division rounds odd widths
        // toward zero.
        aabb.orig.set(-width / 2, -depth / 2, 0);

        return shadowScene;
    }

    private VoxelScene createVoxelSceneExtrudeBlocky(
        PixmapRegion colorMapRegion, VoxelSprite2DAnimationFrameData frameData,
        VoxelCacheMemory cacheMemory) {

        final int width = colorMapRegion.getRegionWidth();
        final int height = colorMapRegion.getRegionHeight();
        // Here DepthScale is used directly as the extrusion length in rows.
        final int depth = (Integer) frameData.metaData.get("DepthScale").getValue();

        IntVector3 mins = new IntVector3(IntVector3.ZERO);
        // Scene is height - depth tall, because the bottom depth rows of the image feed the
        // extrusion. If height ≤ depth, the loop below never runs.
        IntVector3 maxs = new IntVector3(width, depth, height - depth);
        VoxelSceneCreateParams createParams = new VoxelSceneCreateParams(cacheMemory);
        VoxelScene shadowScene = new VoxelScene(mins, maxs, createParams, true);

        for (int z = 0; z < height - depth; z++) {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < depth; y++) {
                    // Voxel (x, y, z) copies the opacity of image row z + y, so each layer y reads
                    // the image shifted y rows up.
                    if (!isTransparentPixel(colorMapRegion, x, z + y)) {
                        shadowScene.set(x, y, z, 1, VoxelOp.Set,
                            0, VoxelSectionView.Type.ShadowSprites, false);
                    }
                }
            }
        }

        shadowScene.buildBVH();// prepare for raycast

        // shadow mesh bounds
        aabb.dims.set(width, depth, height - depth);
        // Centred on x only; y starts at 0, so this mode extrudes toward +y only.
        aabb.orig.set(-width / 2, 0, 0);

        return shadowScene;
    }


    private void createShadowMesh(VoxelScene shadowScene, String outputName) {
        boolean save = outputName.contains(debugName);
        for (String n : saveNames) {
            save |= outputName.contains(n);
        }

        // The shared voxel array is acquired before building and released only after meshing,
        // since the voxel lambda reads it during build.
        ByteBuffer voxels = VoxelCache.aquireVoxelArray();
        VoxelCache.buildVoxelArray(voxels, shadowScene, VoxelSectionView.Type.ShadowSprites);
        final IntBoundingBox cacheAabb = VoxelCache.getAabb();
        GreedyMesh mesh = new GreedyMesh();
        // Each greedy quad is offset by the cache bounds origin, because the voxel array is
        // indexed from that origin and not from the scene's mins.
        mesh.build(
            cacheAabb.dims,
            (corner0, corner1, corner2, corner3, value) -> addFace(corner0, corner1, corner2, corner3, cacheAabb.orig),
            (x, y, z) -> VoxelCache.getVoxel(voxels, x, y, z)
        );
        VoxelCache.releaseVoxelArray();


        // Debug export of the finished mesh as PLY, using the same debug name match as
        // createVoxelScene.
        if (save) {
            try {
                // PLY approach
                FileHandle ply = new FileHandle(outputName + "-shadows.ply");
                OutputStream output = ply.write(false, 4096);
                OutputStreamWriter writer = new OutputStreamWriter(output);
                try {
                // Presents the current vertex and index buffers as one mesh. The model transform
                // is reset to identity because vertices are already in shadow world space.
                MeshFileWriter.writePLY(writer, new MeshFileDataSupplier() {


                    @Override
                    public VertexAttributeArray getAttributes() { return attributes; }

                    @Override
                    public int getNumMeshes() { return 1; }

                    @Override
                    public int getNumVertices(int mesh) { return vtx/floatsPerVertex; }

                    @Override
                    public int getNumIndices(int mesh) { return idx; }

                    @Override
                    public FloatBuffer getVertices(int mesh, Matrix4 modelTransform) {
                        modelTransform.idt();
                        return FloatBuffer.wrap(vertices, 0, vtx);
                    }

                    @Override
                    public ShortBuffer getIndices(int mesh) {
                        return ShortBuffer.wrap(indices, 0, idx);
                    }

                    @Override
                    public int getMappedColor(int color) {
                        return color;
                    }
                });
                } finally {
                    writer.close();
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }




    @Override
    protected VertexAttributeArray attributes() { return attributes; }

    /**
     * Position (3 floats) plus one packed 32-bit id, i.e. 4 floats per vertex, matching
     * floatsPerVertex in setNumVertices.
     */
    final static VertexAttributeArray attributes = new VertexAttributeArray(
        VertexAttributeArray.Float(VertexAttributeArray.Alias.Position, 3, false),
        VertexAttributeArray.UnsignedInt(VertexAttributeArray.Alias.Generic, 1)
    );

    /**
     * Turns one greedy quad into two triangles (0,1,2) and (2,3,0) sharing the 0–2 diagonal, so
     * the winding follows the corner order the mesher gives.
     */
    private void addFace(
        IntVector3 corner0, IntVector3 corner1, IntVector3 corner2, IntVector3 corner3,
        IntVector3 offset) {
        // Capacity is checked for all six indices before any vertex is added, so a full buffer
        // fails before adding any vertex for this quad.
        if (idx + 3 * 2 > indices.length) { throw new GameRuntimeException("Too many indices generated by greedy mesh!"); }
        float scaleZ = 1.0f;
        short i0 = addVertex(corner0.x, corner0.y, corner0.z * scaleZ, offset);
        short i1 = addVertex(corner1.x, corner1.y, corner1.z * scaleZ, offset);
        short i2 = addVertex(corner2.x, corner2.y, corner2.z * scaleZ, offset);
        short i3 = addVertex(corner3.x, corner3.y, corner3.z * scaleZ, offset);
        indices[idx++] = i0;
        indices[idx++] = i1;
        indices[idx++] = i2;

        indices[idx++] = i2;
        indices[idx++] = i3;
        indices[idx++] = i0;
    }

    private short addVertex(float x, float y, float z, IntVector3 offset) {
        // Indices are shorts, so the vertex count must stay below Short.MAX_VALUE.
        if (vtx / floatsPerVertex >= Short.MAX_VALUE) { throw new GameRuntimeException("Too many vertices generated by greedy mesh!"); }
        // vtx must sit on a vertex boundary (a multiple of floatsPerVertex) before a new vertex is
        // written.
        if (vtx % floatsPerVertex != 0) { throw new GameRuntimeException("WAT?"); }

        short vtxIndex = (short) (vtx / floatsPerVertex);

        // convert to shadow world space
        tmpVec.set(
            x + aabb.orig.x + offset.x,
            y + aabb.orig.y + offset.y,
            z + offset.z
        );
        // Moves the voxel-space corner, shifted by aabb.orig and the cache offset, into shadow
        // world space.
        Isometric.convertToShadowWorldPosition(tmpVec, tmpVec);

        float pX = tmpVec.x;
        float pY = tmpVec.y;
        float pZ = tmpVec.z;

        // merge vertices at the same position
        long hash = hashVertex(pX, pY, pZ);
        // Merges vertices by quantised position. Short.MIN_VALUE is used as the "absent" marker,
        // which valid indices (0 or more) never equal.
        LongMap<Short> map = verticesMap.get();
        short existingIndex = map.get(hash, Short.MIN_VALUE);
        if (existingIndex == Short.MIN_VALUE) {
            // new vertex
            vertices[vtx++] = pX;
            vertices[vtx++] = pY;
            vertices[vtx++] = pZ;
            // Fourth component carries the NONE shadow id, packed as float bits.
            vertices[vtx++] = NumberUtils.intToFloatColor(VoxelShadowId.NONE.getId());

            map.put(hash, vtxIndex);
        } else {
            vtxIndex = existingIndex;
            // Reuse counter stored under the reserved key Long.MAX_VALUE; hashVertex asserts no
            // real position hashes to it.
            map.put(Long.MAX_VALUE, (short) (map.get(Long.MAX_VALUE) + 1));
        }

        return vtxIndex;
    }


    /**
     * Evaluates the base-line polyline at x by linear interpolation, holding the end y values
     * outside the first and last points. Example: points (0,0),(10,5),(20,5) give 2 at x = 5
     * (integer division) and 5 at x = 15.
     */
    public static int getBaseLineY(MetaDataLine line, int x) {
        Array<IntVector2> baseLine = line.points;
        if (baseLine == null || baseLine.size == 0) { return 0; }// normal sprite have base line at 0
        final int cnt = baseLine.size;
        if (cnt == 1) return baseLine.get(0).y;// single point, can't interpolate
        IntVector2 p0 = baseLine.get(0);
        IntVector2 p1 = baseLine.get(1);
        if (x <= p0.x) return p0.y;
        int i = 0;
        // Moves to the next segment while x is at or past its end point, stopping at the last
        // segment.
        for (; i < cnt - 2 && x >= p1.x; p1 = baseLine.get(i + 2), i++) {
            p0 = p1;
        }
        if (x >= p1.x) return p1.y;
        int dx = p1.x - p0.x;
        if (dx == 0) return p0.y;// vertical segment
        return p0.y + (p1.y - p0.y) * (x - p0.x) / dx;
    }

    private int getBaseLineY(int x, VoxelSprite2DAnimationFrameData frameData) {
        if (frameData.metaData == null) { return 0; }
        MetaDataLine line = (MetaDataLine) frameData.metaData.get("BaseLine", null);
        if (line == null) { return 0; }// normal sprite have base line at 0
        return getBaseLineY(line, x);
    }

    /**
     * Unlike getBaseLineY, this ignores the middle points and interpolates on the straight chord
     * from the first to the last point.
     */
    private int getBaseLineY0(int x, VoxelSprite2DAnimationFrameData frameData) {
        if (frameData.metaData == null) { return 0; }
        MetaDataLine line = (MetaDataLine) frameData.metaData.get("BaseLine", null);
        if (line == null) { return 0; }// normal sprite have base line at 0
        IntVector2 p0 = line.points.get(0);
        IntVector2 p1 = line.points.get(line.points.size - 1);
        if (x <= p0.x) return p0.y;
        if (x >= p1.x) return p1.y;
        int dx = p1.x - p0.x;
        if (dx == 0) return p0.y;// vertical segment
        return p0.y + (p1.y - p0.y) * (x - p0.x) / dx;
    }

    /**
     * Largest gap between the polyline and its chord over all columns; zero for a straight or
     * missing base line.
     */
    private int getBaseLineYExtend(int width, VoxelSprite2DAnimationFrameData frameData) {
        int res = 0;
        for (int x = 0; x < width; x++) {
            int y = getBaseLineY(x, frameData);
            int y0 = getBaseLineY0(x, frameData);
            res = Math.max(res, Math.abs(y - y0));
        }
        return res;
    }

    private IntVector2 getBaseLineMins(IntVector2 res, int width, VoxelSprite2DAnimationFrameData frameData) {
        res.x = 0;
        res.y = getBaseLineY(0, frameData);
        for (int x = 1; x < width; x++) {
            int y = getBaseLineY(x, frameData);
            if (res.y > y) { res.set(x, y); }
        }
        return res;
    }

    private IntVector2 getBaseLineMaxs(IntVector2 res, int width, VoxelSprite2DAnimationFrameData frameData) {
        res.x = 0;
        res.y = getBaseLineY(0, frameData);
        for (int x = 1; x < width; x++) {
            int y = getBaseLineY(x, frameData);
            if (res.y < y) { res.set(x, y); }
        }
        return res;
    }


    /**
     * z counts up from the image bottom, so it is flipped to a pixmap row. Rows outside the region
     * count as transparent, and alpha is the low byte of the RGBA value.
     */
    private boolean isTransparentPixel(PixmapRegion colorIndexMap, int x, int z) {
        final int height = colorIndexMap.getRegionHeight();
        final int py = height - 1 - z;
        if (!MathUtilsExt.contains(py, 0, height - 1)) { return true; }// transparent
        final int rgba = colorIndexMap.getPixel(x, py);
        return (rgba & 0xff) == 0;// alpha=0
    }

    /**
     * Same row flip as isTransparentPixel; rows outside the region read as depth 0. The result is
     * the red byte, 0..255.
     */
    private int getDepthMapPixel(PixmapRegion depthMap, int x, int z) {
        final int height = depthMap.getRegionHeight();
        final int py = height - 1 - z;
        if (!MathUtilsExt.contains(py, 0, height - 1)) { return 0; }// outside
        final int rgba = depthMap.getPixelSlow(x, py);// RGBA
        return (rgba >>> 24) & 0xff;// = R component
    }


    /**
     * Float bounds are truncated toward zero, e.g. -8.7 becomes -8. dims becomes maxs - mins.
     */
    public void setBounds(Vector3 mins, Vector3 maxs) {
        aabb.orig.set((int) mins.x, (int) mins.y, (int) mins.z);
        aabb.dims.set((int) maxs.x, (int) maxs.y, (int) maxs.z).sub(aabb.orig);
    }



    @Override public void setVertexAttributes(VertexAttributeArray attributes) { }

    @Override
    public void setNumVertices(int numVertices) {
        // Fixed at 4 floats per vertex to match attributes; the incoming attribute layout is
        // ignored.
        floatsPerVertex = 4;
        vertices = new float[numVertices * floatsPerVertex];
    }

    @Override
    public void setNumFaces(int numFaces) {
        int maxTriangles = numFaces * 3;
        // Allocates nine index slots per face, which leaves spare room for setFace.
        maxIndices = maxTriangles * 3;
        indices = new short[maxIndices];
    }

    @Override
    public void setVertex(float x, float y, float z, float nx, float ny, float nz, float u, float v) {
        // round to full integer if close
        float e = Math.abs(x);
        // Snaps a coordinate to the nearest integer when the fractional part of its absolute value
        // is below 0.1. Example: 2.05 becomes 2 and -3.04 becomes -3, while 2.95 is kept.
        e -= MathUtils.floor(e);
        if (e < 0.1f) { x = MathUtils.round(x); }
        e = Math.abs(y);
        e -= MathUtils.floor(e);
        if (e < 0.1f) { y = MathUtils.round(y); }
        e = Math.abs(z);
        e -= MathUtils.floor(e);
        if (e < 0.1f) { z = MathUtils.round(z); }


        // Normals and UVs are dropped, and loaded vertices skip the merge map used by addVertex.
        vertices[vtx++] = x;
        vertices[vtx++] = y;
        vertices[vtx++] = z;
        vertices[vtx++] = NumberUtils.intToFloatColor(VoxelShadowId.NONE.getId());
    }


    @Override
    public void setFace(int v0, int v1, int v2) {
        // Indices are stored in order without checks; values above Short.MAX_VALUE wrap when cast
        // to short.
        indices[idx++] = (short) v0;
        indices[idx++] = (short) v1;
        indices[idx++] = (short) v2;//TODO: reject degenerate triangle
    }


    /**
     * One map per thread, cleared at the start of each build, so concurrent builds on different
     * threads do not share entries.
     */
    private static final ThreadLocal<LongMap<Short>> verticesMap = new ThreadLocalInstance<>(LongMap::new);

    private void resetVerticesMap() {
        LongMap<Short> map = verticesMap.get();
        map.clear();
        // The reserved key Long.MAX_VALUE holds the merge counter. It starts at Short.MIN_VALUE so
        // the full short range is available for counting.
        map.put(Long.MAX_VALUE, Short.MIN_VALUE);// merged vertices counter, starts from -32768
    }

    int getVerticesMapReduction() {
        if (idx == 0) { return 0; }
        // Merged vertex reuses as a percentage of emitted indices. Example: 60 reuses over 300
        // indices gives 20.
        final int merged = verticesMap.get().get(Long.MAX_VALUE) - Short.MIN_VALUE;
        return merged * 100 / idx;
    }

    /**
     * Packs a position quantised to hundredths into three 16-bit lanes. The asserts keep each
     * scaled value within ±32767.
     */
    private long hashVertex(float px, float py, float pz) {
        assert MathUtilsExt.contains(px, -327.67f, 327.67f);
        assert MathUtilsExt.contains(py, -327.67f, 327.67f);
        assert MathUtilsExt.contains(pz, -327.67f, 327.67f);

        long sx = (long) (px * 100.0f) % 32768L;
        long sy = (long) (py * 100.0f) % 32768L;
        long sz = (long) (pz * 100.0f) % 32768L;
        // Example: (1.5, 2, 0) gives 150 + (200 << 16). Negative components are not masked, so
        // they borrow from the higher lanes.
        long hash = sx + (sy << 16) + (sz << 32);
        assert hash != Long.MAX_VALUE;
        return hash;
    }


}
