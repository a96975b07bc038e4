/*
 * Holds one sprite animation: a horizontal strip of equal-sized frames cut from a color-index
 * pixmap region, with matching normal and optional depth regions, plus shadow meshes for each
 * frame. Construction slices the strip into VoxelSprite2DAnimationFrame objects and reads the
 * anchor point from the first frame's metadata. Shadow meshes come in one of two ways: they are
 * generated from the depth slices, or they are supplied per frame and then uploaded. Upload packs
 * them into one VoxelMeshObject, and the render methods address it by frame index, or always by
 * index 0 when shadow data is shared.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.function.IntFunction;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.alrovel.game.assets.meta.MetaDataLine;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.game.graphics.meshes.TriangleMeshObject;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

@AutoDisposable
public class VoxelSprite2DAnimation {
    private VoxelSprite2DAnimationData jsonData;

    /**
     * Reused in place and returned by reference from getAnchorOffset, so callers see later
     * recalculations.
     */
    private final IntVector2 anchorOffset = new IntVector2();
    private PixmapRegion colorIndexMap;
    private PixmapRegion normalMap;
    private PixmapRegion depthMap;
    private int atlasPageIndex = 0;

    // separate texture stuff
    private Texture separateTexture;
    private TriangleMeshObject separateMesh;
    private float separateMeshRotation;

    // shared index data for all frames
    @AutoDispose
    VoxelMeshObject sharedShadowMesh;

    /**
     * One entry per element of jsonData.frames, in the same order; the frame index is used for
     * both lists.
     */
    private Array<VoxelSprite2DAnimationFrame> frames;

    public VoxelSprite2DAnimation(PixmapAtlas.AtlasRegion spriteRegion, Array<Pixmap> spriteNormalMaps,
                                  Array<Pixmap> spriteDepthMaps, VoxelSprite2DAnimationData jsonData) {
        this.jsonData = jsonData;
        this.atlasPageIndex = spriteRegion.page.pageIndex;
        this.colorIndexMap = spriteRegion;

        // The normal and depth pixmaps are picked by the region's atlas page, then cropped to the
        // same rectangle as the color region. Depth maps are optional.
        this.normalMap = new PixmapRegion(spriteNormalMaps.get(atlasPageIndex), spriteRegion);
        this.depthMap = (spriteDepthMaps != null) ? new PixmapRegion(spriteDepthMaps.get(atlasPageIndex), spriteRegion) : null;

        setupAnimation();
    }

    public VoxelSprite2DAnimation(PixmapRegion spriteRegion, PixmapRegion normalMapRegion, PixmapRegion depthMapRegion,
                                  int atlasPageIndex, Texture separateTexture, VoxelSprite2DAnimationData jsonData) {
        this.jsonData = jsonData;
        this.atlasPageIndex = atlasPageIndex;
        this.colorIndexMap = spriteRegion;
        this.normalMap = normalMapRegion;
        this.depthMap = depthMapRegion;

        setupAnimation();

        // Set after setupAnimation, which does not read it.
        this.separateTexture = separateTexture;
    }

    /**
     * Frames sit side by side in the color map, each jsonData.width wide. With width 32, frame 0
     * starts at x 0, frame 1 at x 32 and frame 2 at x 64.
     */
    private void setupAnimation() {
        // populate animation frames
        frames = new Array<>(jsonData.frames.size);
        IntRectangle bounds = new IntRectangle(0, 0, jsonData.width, jsonData.height);

        Iterables.forEach(jsonData.frames, (frameData) -> {
            VoxelSprite2DAnimationFrame frame =
                    new VoxelSprite2DAnimationFrame(new PixmapRegion(colorIndexMap, bounds.orig.x, bounds.orig.y, bounds.dims.x, bounds.dims.y), frameData);
            frames.add(frame);
            // The rectangle is mutated after each frame, and PixmapRegion receives its values, not
            // the rectangle itself.
            bounds.orig.x += jsonData.width;
        });

        calculateAnchorOffset();
    }

    /**
     * Builds each frame's shadow mesh from the depth slice at the same offset as its color slice,
     * naming it outputName#frameTime. It returns the integer mean of the per-frame vertex map
     * reductions; for example, reductions 10, 20 and 25 give 55 / 3 = 18.
     */
    public int setupShadowMeshes(VoxelCacheMemory cacheMemory, String outputName) {
        int reduction = 0;
        IntRectangle bounds = new IntRectangle(0, 0, jsonData.width, jsonData.height);

        for(int i = 0; i < frames.size; ++i) {
            VoxelSprite2DAnimationFrame frame = frames.get(i);
            VoxelSprite2DAnimationFrameData frameData = jsonData.frames.get(i);

            reduction += frame.generateShadowMesh(
                    (depthMap != null) ? new PixmapRegion(depthMap, bounds.orig.x, bounds.orig.y, bounds.dims.x, bounds.dims.y) : null,
                    frameData, cacheMemory, outputName + "#" + frameData.frameTime
            );

            bounds.orig.x += jsonData.width;
        }
        return reduction / frames.size;
    }

    /**
     * Hands prebuilt meshes to the frames. When shareShadowData is set, only index 0 is requested
     * and every frame gets that same mesh object. Otherwise index i goes to frame i.
     */
    public void setupShadowMeshes(boolean uploadMeshData, IntFunction<VoxelSprite2DShadowMesh> shadowMeshes) {
        if (!jsonData.shareShadowData) {
            for (int i = 0; i < frames.size; ++i) {
                VoxelSprite2DAnimationFrame frame = frames.get(i);
                frame.setShadowMeshData(shadowMeshes.apply(i));
            }
        } else {
            VoxelSprite2DShadowMesh mesh = shadowMeshes.apply(0);
            for (int i = 0; i < frames.size; ++i) {
                VoxelSprite2DAnimationFrame frame = frames.get(i);
                frame.setShadowMeshData(mesh);
            }
        }

        if (uploadMeshData) {
            uploadMeshData();
        }
    }

    /**
     * Packs one mesh per frame, or a single mesh when shared, into one VoxelMeshObject. The vertex
     * attributes are taken from the first mesh. Frame meshes must already be set, since the first
     * is dereferenced.
     */
    void uploadMeshData() {
        VoxelMeshBase[] meshData;

        if (!jsonData.shareShadowData) {
            meshData = new VoxelMeshBase[frames.size];
            for (int i = 0; i < frames.size; ++i) {
                meshData[i] = frames.get(i).getShadowMeshData();
            }
        } else {
            meshData = new VoxelMeshBase[1];
            meshData[0] = frames.get(0).getShadowMeshData();
        }

        sharedShadowMesh = new VoxelMeshObject(meshData[0].attributes());
        sharedShadowMesh.upload(meshData, true);
    }


    /**
     * Frame indices past the end are clamped to the last frame; with 4 frames, a request for frame
     * 9 reads frame 3. A frame without a box yields an empty box.
     */
    IntBoundingBox getAabb(IntBoundingBox out, int frame) {
        frame = Math.min(frame, frames.size - 1);
        IntBoundingBox aabb = frames.get(frame).getAabb();
        if (aabb != null) {
            out.set(aabb);
        } else {
            out.set(IntBoundingBox.ZERO);
        }
        return out;
    }

    IntVector2 getAnchorOffset() { return anchorOffset; }

    int getAtlasPageIndex() { return atlasPageIndex; }

    PixmapRegion getPixmapRegion(int frame, PixmapRegion region) { return frames.get(frame).getPixmapRegion(region); }

    void getTextureRegion(int frame, TextureRegion region) { frames.get(frame).getTextureRegion(region); }

    boolean useDepthMap(int frame) {
        return jsonData.frames.get(frame).spriteDepthWrite;
    }

    /**
     * The shadow render methods below depend on sharedShadowMesh, which only exists after
     * uploadMeshData has run.
     */
    boolean canRenderShadowMesh() {
        return (sharedShadowMesh != null);
    }

    float getShadowMeshRotation(int frame) { return jsonData.frames.get(frame).shadowMeshRotate; }

    /**
     * Writes into the frame's data object itself, so the change is visible to anything else
     * holding jsonData.
     */
    void setShadowMeshRotation(int frame, float rotation) {
        jsonData.frames.get(frame).shadowMeshRotate = rotation;
    }

    Vector2 getShadowMeshAnchorOffset(int frame) {
        Vector2 offset = jsonData.frames.get(frame).shadowMeshAnchorOffset;
        // The fallback is the shared libGDX Vector2.Zero constant, so callers must not modify the
        // returned vector.
        return (offset != null) ? offset : Vector2.Zero;
    }

    void setShadowMeshAnchorOffset(int frame, Vector2 offset) {
        // Stores a copy, so the caller may keep reusing its own vector.
        jsonData.frames.get(frame).shadowMeshAnchorOffset = new Vector2(offset);
    }

    Vector2 getShadowMeshPositionOffset(int frame) {
        Vector2 offset = jsonData.frames.get(frame).shadowMeshPositionOffset;
        return (offset != null) ? offset : Vector2.Zero;
    }

    void setShadowMeshPositionOffset(int frame, Vector2 offset) {
        jsonData.frames.get(frame).shadowMeshPositionOffset = new Vector2(offset);
    }

    /**
     * The anchor comes only from the first frame and is shifted left by half the frame width,
     * using integer division. With width 33 and an anchor x of 20, the offset x is 20 - 16 = 4.
     * With no anchor entry, the offset stays zero.
     */
    private void calculateAnchorOffset() {
        anchorOffset.set(IntVector2.ZERO);

        MetaDataPoint anchor = (MetaDataPoint)jsonData.frames.first().metaData.get(VoxelSprite2DAnimationFrameData.SpriteAnchorPoint, null);
        if (anchor != null) {
            anchorOffset.set(anchor.point);
            anchorOffset.x -= (jsonData.width / 2);
        }
    }

    // rendering functions
    void bindShadowMesh() {
        sharedShadowMesh.bind();
    }

    void renderShadowMesh(int frame) {
        // With shared data only mesh 0 was uploaded, so every frame renders it.
        frame = jsonData.shareShadowData ? 0 : frame;
        sharedShadowMesh.render(frame);
    }

    void renderWireframeShadowMesh(int frame) {
        frame = jsonData.shareShadowData ? 0 : frame;
        sharedShadowMesh.renderLines(frame);
    }

    /**
     * Returns false when the frame has no BaseLine metadata. The renderer is switched to filled
     * mode and then left begun in line mode, so the caller's later end() closes that batch.
     */
    boolean renderFootprint(int frame, ShapeRenderer shapes, Vector3 origin, int scale) {
        MetaDataLine line = (MetaDataLine)jsonData.frames.get(frame).metaData.get(VoxelSprite2DAnimationFrameData.BaseLine, null);
        if (line == null) {
            return false;
        }

        IntVector2 first = line.points.get(0);
        IntVector2 last = line.points.get(line.points.size - 1);

        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(1.0f, 1.0f, 0.0f, 0.5f);
        // One cell is drawn per column between the first and last baseline points, at the
        // baseline's height for that column. With origin x 100 and scale 4, column 3 lands at x
        // 112.
        for (int x = first.x; x <= last.x;  ++x) {
            int y = VoxelSprite2DShadowMesh.getBaseLineY(line, x);

            float rx = origin.x + (scale * x);
            float ry = origin.y + (scale * y);
            shapes.rect(rx, ry, scale, scale);
        }

        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(1.0f, 1.0f, 0.0f, 1.0f);

        // Outlines each stored baseline point on top of the filled cells.
        for(IntVector2 pnt : line.points) {
            float rx = origin.x + (scale * pnt.x);
            float ry = origin.y + (scale * pnt.y);
            shapes.rect(rx, ry, scale, scale);
        }
        return true;
    }

    // accessors
    VoxelSprite2DAnimationFrame getFrame(int index) {
        return frames.get(index);
    }
    int getNumberOfAnimationFrames() {
        return frames.size;
    }

    public Texture getSeparateTexture() {
        return separateTexture;
    }

    TriangleMeshObject getSeparateMesh() {
        return separateMesh;
    }

    float getSeparateMeshRotation() {
        return separateMeshRotation;
    }

    public void setSeparateMesh(TriangleMeshObject mesh, float rotation) {
        this.separateMesh = mesh;
        this.separateMeshRotation = rotation;
    }
}
