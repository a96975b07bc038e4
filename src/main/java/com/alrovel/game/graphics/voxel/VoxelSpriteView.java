/*
 * Holds one rotated view of a voxel sprite. It keeps the view's persisted data (angle, sprite
 * sheet location, normal map offsets, bounding box), a transformed scene built from the sprite's
 * source scene, and a per-column footprint derived from that scene. transform must run before any
 * footprint method, because the footprint reads both the scene and the bounding box that transform
 * writes. linkToRegion attaches the color index and normal map regions, which the map getters then
 * hand out. Each rasterize method builds a short-lived rasterizer from the same rotation and
 * disposes it once the pixmap is drawn.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.AutoDisposer;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

@AutoDisposable
public class VoxelSpriteView {
    /**
     * Shared with serialization: setIndex, setAngle and the offset setters write straight into it,
     * and transform overwrites its aabb.
     */
    final VoxelSpriteViewData jsonData;

    public final VoxelSprite sprite;

    /**
     * Null until transform runs. canRender reports this, and the two convert methods fall back to
     * a zero y offset while it is null.
     */
    public @AutoDispose VoxelScene scene;
    /**
     * Spans from zero to the creation size of the unprojected shadow scene. VoxelSpriteWriter
     * writes it next to this view's scene.
     */
    IntBoundingBox shadowAabb;

    /**
     * Selects the texture in getColorIndexMapTexture. It stays 0 when linkToRegion receives a null
     * region.
     */
    private int atlasPageIndex;

    /**
     * Assigned only by linkToRegion when it gets a non-null region, and the same holds for
     * normalMap.
     */
    PixmapRegion colorIndexMap;
    PixmapRegion normalMap;

    // lowest z per column relative to the aabb, Short.MAX_VALUE where the column is empty
    short[][] footprint;
    /**
     * Absolute column coordinates, since calculateCenterOfFootprint adds the aabb origin back.
     */
    IntVector2 centerOfFootPrint;

    public VoxelSpriteView(VoxelSprite sprite, VoxelSpriteViewData jsonData) {
        this.sprite = sprite;
        this.jsonData = jsonData;
    }

    /**
     * rows is the number of grid rows the sheet region is divided into. For example, a region 256
     * high with rows 4 gives a grid height of 64, so the normal map starts 64 pixels below xy.y.
     */
    void linkToRegion(PixmapAtlas.AtlasRegion spriteSheetRegion, int rows) {
        if(spriteSheetRegion != null) {
            this.atlasPageIndex = spriteSheetRegion.page.pageIndex;
            this.colorIndexMap = new PixmapRegion(spriteSheetRegion, jsonData.xy.x, jsonData.xy.y,
                    jsonData.size.x, jsonData.size.y);
            // the normal map sits one grid row below the color index map
            int gridHeight = spriteSheetRegion.getRegionHeight() / rows;
            this.normalMap = new PixmapRegion(spriteSheetRegion, jsonData.xy.x, jsonData.xy.y + gridHeight,
                    jsonData.size.x, jsonData.size.y);
        }
    }

    public int getIndex() {
        return jsonData.index;
    }

    public void setIndex(int index) {
        jsonData.index = index;
    }

    public float getAngle() {
        return jsonData.angle;
    }

    public void setAngle(float angle) {
        jsonData.angle = angle;
    }
    
    public Vector2 getNormalMapOffset() {
        return jsonData.normalMapOffsets;
    }
    
    public void setNormalMapOffsetX(float x) {
        jsonData.normalMapOffsets.x = x;
    }
    
    public void setNormalMapOffsetY(float y) {
        jsonData.normalMapOffsets.y = y;
    }

    public IntBoundingBox getAabb() {
        return jsonData.aabb;
    }

    /**
     * Copies position into out before shifting it, so out and position may be the same object. The
     * shift is the floor of the scene's y offset: 2.7 adds 2 and -0.5 adds -1. The result is then
     * projected isometrically.
     */
    public IntVector3 convertToGeometryWorldPosition(IntVector3 out, IntVector3 position) {
        out.set(position);
        out.y += (scene != null ? MathUtils.floor(scene.transformOffset.y) : 0);
        return Isometric.convertToGeometryWorldPosition(out, out);
    }

    /**
     * Applies the same floored y shift as the geometry conversion but skips the isometric
     * projection, matching the shadow scene, which is built with rotation only.
     */
    public IntVector3 convertToShadowWorldPosition(IntVector3 out, IntVector3 position) {
        out.set(position);
        out.y += (scene != null ? MathUtils.floor(scene.transformOffset.y) : 0);
        return out;
    }
    
    /**
     * Disposes any previous scene, then builds a projected, rotated scene and stores its minimal
     * bounding box in the persisted aabb. It then builds a rotation-only shadow scene, used here
     * just for its size. The aabb must be set before calculateFootprint, which sizes the footprint
     * from it.
     */
    public void transform(VoxelScene scene, VoxelCacheMemory cacheMemory) {
        Matrix4 modelTransform = new Matrix4();
        Matrix4 normalTransform = new Matrix4();
        IntBoundingBox tmpAabb = new IntBoundingBox();
        if(this.scene != null) {
            this.scene.dispose();
        }
        setupTransforms(modelTransform, normalTransform, false);
        this.scene = new VoxelScene(scene, cacheMemory, modelTransform, jsonData.normalMapOffsets);
        jsonData.aabb = this.scene.getMinimalBoundingBox(new IntBoundingBox(), tmpAabb, VoxelSectionView.Type.Default);
        // Reusing the matrices is fine because setupTransforms fully overwrites both of them.
        setupTransforms(modelTransform, normalTransform, true);
        // Built without cache memory or normal map offsets; only getCreationSize is read from it.
        VoxelScene shadowScene = new VoxelScene(scene, null, modelTransform, null);
        this.shadowAabb = new IntBoundingBox(IntVector3.ZERO, shadowScene.getCreationSize());
        calculateFootprint();
    }
    
    public PixmapRegion getColorIndexMap(PixmapRegion out) {
        out.setRegion(colorIndexMap);
        return out;
    }

    public PixmapRegion getNormalMap(PixmapRegion out) {
        out.setRegion(normalMap);
        return out;
    }

    /**
     * atlasTextures must be indexed by atlas page so that atlasPageIndex picks the right texture.
     */
    public TextureRegion getColorIndexMapTexture(TextureRegion out, Array<Texture> atlasTextures) {
        out.setTexture(atlasTextures.get(atlasPageIndex));
        out.setRegion(colorIndexMap.getRegionX(), colorIndexMap.getRegionY(), colorIndexMap.getRegionWidth(),
                colorIndexMap.getRegionHeight());
        return out;
    }
    
    /**
     * Rasterizes the scene passed in, not this.scene, using the non-shadow transform. The returned
     * pixmap is not disposed here.
     */
    public Pixmap rasterizeColorMap(VoxelScene scene, VoxelCacheMemory cacheMemory) {
        Matrix4 modelTransform = new Matrix4();
        Matrix4 normalTransform = new Matrix4();
        setupTransforms(modelTransform, normalTransform, false);
        VoxelSpriteRasterizer rasterizer = new VoxelSpriteRasterizer(scene, cacheMemory, modelTransform,
                normalTransform);
        Pixmap colorMap = rasterizer.rasterizeColorMap(jsonData.normalMapOffsets);
        AutoDisposer.dispose(rasterizer);
        return colorMap;
    }

    public Pixmap rasterizeNormalMap(VoxelScene scene, VoxelCacheMemory cacheMemory, VoxelSpriteRasterizer.NormalMapMode normalMapMode) {
        Matrix4 modelTransform = new Matrix4();
        Matrix4 normalTransform = new Matrix4();
        setupTransforms(modelTransform, normalTransform, false);
        VoxelSpriteRasterizer rasterizer = new VoxelSpriteRasterizer(scene, cacheMemory, modelTransform,
                normalTransform);
        Pixmap normalMap = rasterizer.rasterizeNormalMap(normalMapMode, jsonData.normalMapOffsets);
        AutoDisposer.dispose(rasterizer);
        return normalMap;
    }

    /**
     * normalTransform becomes a pure rotation about Z by the view angle, in degrees as
     * Matrix4.setToRotation expects. modelTransform becomes either the isometric model view or
     * identity, multiplied on the right by that rotation.
     */
    private void setupTransforms(Matrix4 modelTransform, Matrix4 normalTransform, boolean isShadowScene) {
        normalTransform.setToRotation(Vector3.Z, jsonData.angle);
        if(!isShadowScene) {
            modelTransform.set(Isometric.modelView);
        } else {
            modelTransform.idt();
        }
        modelTransform.mul(normalTransform);
    }

    /**
     * Records, for each column relative to the aabb origin, the lowest z of any non-zero voxel.
     * For example, with origin (10,4,2), a voxel at (12,5,3) lowers footprint[2][1] to 1. Visited
     * voxels must lie inside the aabb or the indexing fails.
     */
    void calculateFootprint() {
        footprint = new short[jsonData.aabb.dims.x][jsonData.aabb.dims.y];
        for (int y=0; y<jsonData.aabb.dims.y; ++y) {
            for (int x=0; x<jsonData.aabb.dims.x; ++x) {
                footprint[x][y] = Short.MAX_VALUE;
            }
        }
        scene.visit(VoxelSectionView.Type.Default, (x, y, z, value) -> {
            if(value != 0) {
                int ix = x - jsonData.aabb.orig.x;
                int iy = y - jsonData.aabb.orig.y;
                int iz = z - jsonData.aabb.orig.z;
                footprint[ix][iy] = (short) Math.min(footprint[ix][iy], iz);
            }
        });
        calculateCenterOfFootprint();
    }

    public IntVector2 getCenterOfFootprint() {
        return centerOfFootPrint;
    }

    /**
     * Counts only columns whose lowest voxel sits at relative z 0, then takes the integer midpoint
     * of their extent. For example, x from 2 to 5 gives 3, plus orig.x. If no column qualifies,
     * minX stays dims.x and maxX stays 0.
     */
    private void calculateCenterOfFootprint() {
        int minX = jsonData.aabb.dims.x, maxX = 0, minY = jsonData.aabb.dims.y, maxY = 0;
        for(int y=0; y<jsonData.aabb.dims.y; ++y) {
            for(int x=0; x<jsonData.aabb.dims.x; ++x) {
                int h = footprint[x][y];
                if(h == Short.MAX_VALUE || h > 0) {
                    continue;
                }
                minX = Math.min(x, minX);
                maxX = Math.max(x, maxX);
                minY = Math.min(y, minY);
                maxY = Math.max(y, maxY);
            }
        }
        centerOfFootPrint = new IntVector2(jsonData.aabb.orig.x + (minX + maxX) / 2, jsonData.aabb.orig.y + (minY + maxY) / 2);
    }

    /**
     * Expects shapes to be already begun, since it ends that batch first, and it returns with
     * shapes begun in Line mode. It fills floor-touching columns in translucent yellow, then
     * outlines them opaquely.
     */
    public void renderFootprint(ShapeRenderer shapes, Vector3 origin, int scale) {
        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(1f, 1f, 0f, 0.5f);
        for(int y=0; y<jsonData.aabb.dims.y; ++y) {
            for(int x=0; x<jsonData.aabb.dims.x; ++x) {
                int h = footprint[x][y];
                if(h == Short.MAX_VALUE || h > 0) {
                    continue;
                }
                float rx = origin.x + jsonData.aabb.orig.x + (scale * x);
                float ry = origin.y + jsonData.aabb.orig.y + (scale * y);
                shapes.rect(rx, ry, scale, scale);
            }
        }
        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(1f, 1f, 0f, 1);
        for(int y=0; y<jsonData.aabb.dims.y; ++y) {
            for(int x=0; x<jsonData.aabb.dims.x; ++x) {
                int h = footprint[x][y];
                if(h == Short.MAX_VALUE || h > 0) {
                    continue;
                }
                float rx = origin.x + jsonData.aabb.orig.x + (scale * x);
                float ry = origin.y + jsonData.aabb.orig.y + (scale * y);
                // A non-zero neighbour (empty or raised) gets an edge, so the outline traces the
                // boundary of the floor-contact area, including the aabb border.
                if (x == 0 || footprint[x-1][y] != 0) {
                    shapes.line(rx, ry, rx, ry + scale); // 180 left side
                }
                if (x == jsonData.aabb.dims.x-1 || footprint[x+1][y] != 0) {
                    shapes.line(rx + scale, ry, rx + scale, ry + scale); // 0 right side
                }
                if (y == 0 || footprint[x][y-1] != 0) {
                    shapes.line(rx, ry, rx + scale, ry); // 270 bottom side
                }
                if (y == jsonData.aabb.dims.y-1 || footprint[x][y+1] != 0) {
                    shapes.line(rx, ry + scale, rx + scale, ry + scale); // 90 top side
                }
            }
        }
    }

    public boolean canRender() {
        return scene != null;
    }

}
