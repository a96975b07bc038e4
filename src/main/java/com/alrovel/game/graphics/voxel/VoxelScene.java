/*
 * Holds a voxel volume split into a grid of fixed-size sections, and passes each operation on to
 * those sections: editing single voxels, baking walls, tiles, sprites, decals and 2D sprites,
 * building BVHs and meshes, ray and point queries, rendering and PLY/.vox export. A scene is built
 * empty from bounds, loaded from a voxel file, or filled by raycasting a transformed source scene
 * one column at a time. All three paths run the shared create step, which snaps the bounds to
 * section multiples and allocates the grid. After that, the bounds only grow: sprite edits and
 * resize calls widen the grid and never shrink it. Mesh work runs as per-section async jobs:
 * execute or refresh start them, updateAsyncJobs polls them and retries regions whose sections
 * failed to start, and synchronize hands each section a shared latch.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.concurrent.AsyncTaskExecutor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.VectorMath;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.GameRuntimeException;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.graphics.ClipPlanes;
import com.alrovel.game.graphics.ColorRampAtlas;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.game.graphics.meshes.MeshFileDataSupplier;
import com.alrovel.game.graphics.meshes.MeshFileWriter;
import com.alrovel.game.graphics.voxel.VoxelSectionView.Type;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.alrovel.game.util.TimedRunnable;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Scene state is the section grid plus its section-aligned bounds; the two job flags and the
 * blocked-region box carry async job bookkeeping from refresh and execute to later updateAsyncJobs
 * calls.
 */
public class VoxelScene implements Disposable
{
    /**
     * Owns all voxel data; AutoDisposer releases it in dispose, and it is created in create and
     * grown only through sections.resize.
     */
    @AutoDispose private VoxelSectionGrid    sections;

    /**
     * Section-aligned lower corner of the grid, inclusive; create and ensureSize keep it on a
     * multiple of the section size.
     */
    private IntVector3            mins;
    /**
     * Section-aligned upper corner, exclusive: set accepts coordinates only up to maxs minus one
     * on each axis.
     */
    private IntVector3            maxs;

    /** Used when this scene has a parent, where the parent raycasts this scene to create it */
    VoxelScene source;
    /**
     * Requested extent before snapping: maxs minus mins for the bounds constructor, the header
     * size for files, and the floored and ceiled transformed box for raycast scenes. getAABB
     * reports this rather than the snapped grid.
     */
    private IntVector3            creationSize;
    /**
     * createParams is the copy made in create. For raycast scenes, transform maps source
     * coordinates into this scene, with transformOffset applied as a final translation.
     * transformInverse is computed once in that constructor and sends column rays back into source
     * space.
     */
    private VoxelSceneCreateParams createParams;    Matrix4 transform        = new Matrix4();    /** Used to cache the inversion of #transform. */    Matrix4 transformInverse = new Matrix4();    /** The offset to keep the origin in positive space */    Vector3 transformOffset  = new Vector3();
    /**
     * 256 RGBA entries indexed by the unsigned voxel byte; only the file constructor fills it.
     */
    private int[]            colorPalette;
    /**
     * Box of the voxels actually read from the file; needsCrop compares it against creationSize.
     */
    private IntBoundingBox   createVoxelDataAabb;

    /**
     * Set after execute or refresh start jobs; updateAsyncJobs clears it once the pending count it
     * totals reaches zero.
     */
    private boolean hasJobsPending = false;
    /**
     * Set when some section in a refresh region could not start its job. jobsBlockedAabb then
     * gathers every such region, so updateAsyncJobs can refresh it again once nothing is pending.
     */
    private boolean hasJobsBlocked = false;
    private final IntBoundingBox jobsBlockedAabb       = new IntBoundingBox();
    private final boolean        clearCacheOnDispose;

    /**
     * Two scratch vectors reused by renderShadowMeshInstancesClip to avoid allocating; each call
     * overwrites their contents.
     */
    private Vector3[] tmpVec3 = new Vector3[]{new Vector3(), new Vector3()};

    public VoxelScene(IntVector3 mins, IntVector3 maxs, VoxelSceneCreateParams createParams, boolean clearCacheOnDispose)
    {
        // creationSize is taken before create snaps the bounds, so it keeps the caller's exact
        // extent.
        creationSize = new IntVector3(maxs).sub(mins);
        create(null, mins, maxs, createParams);
        // Assigned after create because the field is final and create does not set it.
        this.clearCacheOnDispose = clearCacheOnDispose;
    }

    public VoxelScene(FileHandle path, VoxelCacheMemory cacheMemory)
    {
        VoxelFileReader reader = new VoxelFileReader();
        try {
            // Palette entries the file does not define stay 0.
            colorPalette = new int[256];

            // track the bounds of the voxel data actually present in the file
            IntVector3 mins = new IntVector3(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
            // Both corners start at opposite extremes, so the first voxel read sets both; maxs is
            // inclusive while tracking.
            IntVector3 maxs = new IntVector3(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            // The reader drives three callbacks. The size callback builds an empty scene at the
            // origin, and the voxel callback relies on that scene existing before any set call.
            // Each voxel widens the tracked bounds before it is written.
            reader.read(path,
                        (width, depth, height) -> {
                            creationSize = new IntVector3(width, depth, height);
                            create(null, IntVector3.ZERO, new IntVector3(creationSize), new VoxelSceneCreateParams(cacheMemory));
                        },
                        (x, y, z, colorIndex) -> {
                            mins.mins(x, y, z);
                            maxs.maxs(x, y, z);
                            set(x, y, z, colorIndex, VoxelOp.Set, 0, Type.Default, false);
                        },
                        (colorIndex, rgba) -> {
                            colorPalette[colorIndex] = rgba;
                        });
            
            createVoxelDataAabb = new IntBoundingBox();
            createVoxelDataAabb.orig.set(mins);
            // maxs is inclusive, so one is added to the width: voxels spanning x 2 to 5 give an
            // origin of 2 and a width of 4.
            createVoxelDataAabb.dims.set(maxs).sub(mins).add(IntVector3.ONE);

            // Only logs; the scene keeps the file's full size even when the content does not start
            // at the origin or does not fill it.
            if (needsCrop()) GameStatics.log.error("need to shrink bounding volume for {}", path.path());
        }
        catch (IOException e) {
            // The checked IOException becomes an unchecked GameRuntimeException that names the
            // file.
            throw new GameRuntimeException("Error loading %s", path.path());
        }

        // BVHs are built only after every voxel from the file is in place.
        buildBVH();
        compactVoxelData();

        clearCacheOnDispose = false;
    }

    /** Creates a new scene by raycasting the transformed source scene into this scene. */
    public VoxelScene(VoxelScene source, VoxelCacheMemory cacheMemory, Matrix4 modelTransform, Vector2 raycastOffset)
    {
        // Starts from a copy of the model transform; the offset translation is put in front of it
        // below.
        transform.set(modelTransform);

        // The eight corners of the source box, from mins to mins plus creationSize, so that the
        // transformed bounds cover any rotation or scale.
        Vector3[] corners = new Vector3[]{
                new Vector3(source.mins.x, source.mins.y, source.mins.z),
                new Vector3(source.mins.x + source.creationSize.x, source.mins.y, source.mins.z),
                new Vector3(source.mins.x + source.creationSize.x, source.mins.y + source.creationSize.y, source.mins.z),
                new Vector3(source.mins.x, source.mins.y + source.creationSize.y, source.mins.z),

                new Vector3(source.mins.x, source.mins.y, source.mins.z + source.creationSize.z),
                new Vector3(source.mins.x + source.creationSize.x, source.mins.y, source.mins.z + source.creationSize.z),
                new Vector3(source.mins.x + source.creationSize.x, source.mins.y + source.creationSize.y, source.mins.z + source.creationSize.z),
                new Vector3(source.mins.x, source.mins.y + source.creationSize.y, source.mins.z + source.creationSize.z)
        };

        for (int i = 0; i < 8; i++) {
            corners[i].mul(transform);
        }

        // Axis-aligned bounds of the transformed corners.
        Vector3 mins = new Vector3(corners[0].x, corners[0].y, corners[0].z);
        Vector3 maxs = new Vector3(corners[0].x, corners[0].y, corners[0].z);
        for (int i = 1; i < 8; i++) {
            VectorMath.mins(mins, corners[i].x, corners[i].y, corners[i].z);
            VectorMath.maxs(maxs, corners[i].x, corners[i].y, corners[i].z);
        }

        // correct for negative space
        transformOffset.set(source.mins.x, source.mins.y, source.mins.z);   // keeps the origin at the source mins
        // The offset is the source mins minus the transformed mins. For example, transformed mins
        // of (-12, 3, 0) with source mins at zero give an offset of (12, -3, 0), which moves the
        // box minimum back onto zero.
        transformOffset.sub(mins);
        for (int i = 0; i < 8; i++) corners[i].add(transformOffset);
        mins.add(transformOffset);
        maxs.add(transformOffset);

        Matrix4 tra = new Matrix4().setToTranslation(transformOffset);
        // mulLeft places the translation after the model transform, so source points are
        // transformed first and then shifted by the offset.
        transform.mulLeft(tra);
        transformInverse.set(transform);
        // Cached inverse, used by unprojectAndRaycast to map column rays into source space.
        transformInverse.inv();

        // The minimum is floored and the maximum ceiled, so the integer box fully contains the
        // fractional one.
        IntVector3 minsI = new IntVector3(MathUtils.floor(mins.x), MathUtils.floor(mins.y), MathUtils.floor(mins.z));
        IntVector3 maxsI = new IntVector3(MathUtils.ceil (maxs.x), MathUtils.ceil (maxs.y), MathUtils.ceil (maxs.z));
        // Extends the upper z bound by 15 cells beyond the transformed box.
        maxsI.add(0, 0, 15);

        creationSize = new IntVector3(maxsI).sub(minsI);

        clearCacheOnDispose = false;

        // Without cache memory, only the transforms and creationSize are computed; no grid is
        // allocated, so mins, maxs and sections stay unset.
        if (cacheMemory == null) return;

        create(source, minsI, maxsI, new VoxelSceneCreateParams(cacheMemory));

        // One ray per (x, y) column of the integer box, with maxs exclusive. The lambda writes the
        // value it is handed at that column, using the floored intersection z as the height.
        IntVector2 loopI = new IntVector2();
        for (loopI.y = minsI.y; loopI.y < maxsI.y; loopI.y++) {
            for (loopI.x = minsI.x; loopI.x < maxsI.x; loopI.x++) {
                unprojectAndRaycast(source, loopI.x, loopI.y, raycastOffset.x, raycastOffset.y, (x1,y1,z1,value,intersection) -> {
                    int z = MathUtils.floor(intersection.z);
                    set(loopI.x, loopI.y, z, value, VoxelOp.Set, 0, Type.Default, false);
                });
            }
        }

        // As in the file constructor, BVHs are built once all voxels have been written.
        buildBVH();
        compactVoxelData();
    }

    /**
     * Disposes the section grid through AutoDisposer, then wraps the cache cleanup in a
     * TimedRunnable. The cleanup is a full cache reset when clearCacheOnDispose is set, and
     * otherwise a gc of the cache memory.
     */
    @Override
    public void dispose()
    {
        AutoDisposer.dispose(this);

        if (clearCacheOnDispose) new TimedRunnable("[gc (clear)]", () -> createParams.resetCacheMemory());
        else                     new TimedRunnable("[gc]", () -> createParams.getCacheMemory().gc());
    }

    /** Note: Shared by all constructors. */
    private void create(VoxelScene source, IntVector3 mins, IntVector3 maxs, VoxelSceneCreateParams createParams)
    {
        // Shared setup: stores the parent scene, copies the params, snaps mins down and maxs up to
        // section multiples, and allocates the grid for that range. Adding the section size minus
        // one before snapping makes the upper corner round up. For example, with a section width
        // of 16, a maxs of 20 becomes 35 and snaps to 32, while 32 stays 32.
        this.source = source;
        this.createParams = new VoxelSceneCreateParams(createParams);

        Math.max(maxs.x - mins.x, VoxelSection.SIZE.x);
        Math.max(maxs.y - mins.y, VoxelSection.SIZE.y);
        Math.max(maxs.z - mins.z, VoxelSection.SIZE.z);

        this.mins = new IntVector3(mins).snap(VoxelSection.SIZE);
        this.maxs = new IntVector3(maxs).add(VoxelSection.SIZE).sub(IntVector3.ONE).snap(VoxelSection.SIZE);
        
        // The grid takes its tile sets, sprites, decals and buffer size from the caller's params,
        // and its cache memory from the stored copy.
        sections = new VoxelSectionGrid(this.mins, this.maxs, this.createParams.getCacheMemory(), createParams.tileSets,
                createParams.sprites, createParams.decals, createParams.sprites2D, createParams.commandBufferSize);
    }

    /**
     * Both resize overloads only grow the scene; a box inside the current bounds leaves it
     * unchanged.
     */
    public void resize(IntVector3 mins, IntVector3 maxs)
    {
        ensureSize(mins, maxs);
    }

    /**
     * The box is aabb shifted by position, with the exclusive maxs at orig plus dims.
     */
    public void resize(IntVector3 position, IntBoundingBox aabb)
    {
        IntVector3 mins = new IntVector3(position).add(aabb.orig);
        IntVector3 maxs = new IntVector3(mins).add(aabb.dims);
        ensureSize(mins, maxs);
    }

    /**
     * Snaps the requested box outward to section multiples, joins it with the current bounds, and
     * asks the grid to resize.
     */
    private void ensureSize(IntVector3 mins, IntVector3 maxs)
    {
        IntVector3 resizeMins = new IntVector3(mins).snap(VoxelSection.SIZE);
        IntVector3 resizeMaxs = new IntVector3(maxs).add(VoxelSection.SIZE).sub(IntVector3.ONE).snap(VoxelSection.SIZE);

        // ensure resize does not shrink the scene
        resizeMins.mins(this.mins);
        // Taking the minimum with the current mins and the maximum with the current maxs keeps the
        // whole existing grid inside the result.
        resizeMaxs.maxs(this.maxs);

        // sections.resize reports whether the grid changed. Only then are mins and maxs reread:
        // mins from the first section's origin, and maxs from the last section's origin plus one
        // section size, which gives the exclusive bound.
        if (sections.resize(resizeMins, resizeMaxs, createParams.getCacheMemory(), createParams.tileSets,
                createParams.sprites, createParams.decals, createParams.sprites2D, createParams.commandBufferSize)) {
            IntVector3 size = sections.size();
            GameStatics.log.info("voxel scene resized: {}x{}x{}", size.x, size.y, size.z);
            this.mins.set(sections.get(0, 0, 0       ).aabb.orig);
            this.maxs.set(sections.get(size.x-1, size.y-1, size.z-1).aabb.orig).add(VoxelSection.SIZE);
        }
    }

    /**
     * Computes the tight box around all Default voxels: the first voxel seeds a 1x1x1 box, and
     * each later voxel extends it by both its near corner and its far corner. creationSize then
     * becomes orig plus dims, the content's far corner measured from zero.
     */
    private void cropCreationSize()
    {
        // determine current bounding box within voxel data
        final IntBoundingBox tmpAabb = new IntBoundingBox();
        sections.visitAllSectionViews(Type.Default, (view, sx, sy, sz) -> view.visit((x, y, z, value) -> {
            if (tmpAabb.volume() == 0) {
                tmpAabb.orig.set(x, y, z);
                tmpAabb.dims.set(IntVector3.ONE);
            } else {
                tmpAabb.extend(x, y, z);
                tmpAabb.extend(x + 1, y + 1, z + 1);
            }
        }));

        creationSize.set(tmpAabb.orig).add(tmpAabb.dims);
    }

    private void compactVoxelData()
    {
    }

    /**
     * Writes outside mins to maxs minus one on any axis are dropped without notice. value and
     * param are cut to their low byte, so 300 is stored as 44.
     */
    public void set(int x, int y, int z, int value, VoxelOp op, int param, Type type, boolean verify)
    {
        if (!(MathUtilsExt.contains(x, mins.x, maxs.x-1) && MathUtilsExt.contains(y, mins.y, maxs.y-1) && MathUtilsExt.contains(z, mins.z, maxs.z-1))) return;
        sections.set(x, y, z, (byte)(value & 0xff), op, (byte)(param & 0xff), type, verify);
    }

    /**
     * Runs prepareVoxelWalls on every section; no bounds filter applies.
     */
    public void prepareVoxelWalls()
    {
        sections.visitAllSections(null, (ctx, section, sx, sy, sz) -> {
            section.prepareVoxelWalls();
        });
    }

    public void bakeVoxelWalls(int height, Array<IntVector2> tilesXY)
    {
        sections.visitAllSections(null, (ctx, section, sx, sy, sz) -> {
            section.bakeVoxelWalls(height, tilesXY);
        });
    }

    /**
     * tileData is prepared for the layer first. It then serves both as the visit context and as a
     * filter: sections whose aabb it rejects are skipped.
     */
    public void bakeVoxelTiles(int layerSortIndex, VoxelTileSet tileSet, IntVector2 tileSetXY, Array<VoxelTilePosition> tilesXY, VoxelTileDataSupplier tileData)
    {
        tileData.prepare(layerSortIndex);
        sections.visitAllSections(tileData, (ctx, section, sx, sy, sz) -> {
            if (!ctx.test(section.aabb)) return;
            section.bakeVoxelTiles(layerSortIndex, tileSet, tileSetXY, tilesXY, ctx);
        });
    }

    /**
     * Grows the scene to cover every instance before baking. It then bakes into each section the
     * optional tileData filter accepts; a null tileData means every section.
     */
    public void bakeVoxelSprites(int layerSortIndex, VoxelSprite sprite, Collection<? extends VoxelSpriteViewInstanceData> instances, VoxelTileDataSupplier tileData)
    {
        ensureSize(sprite, instances);
        sections.visitAllSections(tileData, (ctx, section, sx, sy, sz) -> {
            if (ctx != null && !ctx.test(section.aabb)) return;
            section.bakeVoxelSprites(layerSortIndex, sprite, instances);
        });
    }

    /**
     * Only the destination has to fit, so the grid grows to cover the target position before every
     * section applies the move.
     */
    public void moveVoxelSprite(int layerSortIndex, VoxelSprite sprite, VoxelSpriteViewInstanceData from, VoxelSpriteViewInstanceData to)
    {
        ensureSize(sprite, to);
        sections.visitAllSections(null, (ctx, section, sx, sy, sz) -> {
            section.moveSprite(layerSortIndex, sprite, from, to);
        });
    }

    public void deleteVoxelSprite(int layerSortIndex, VoxelSprite sprite, VoxelSpriteViewInstanceData instance)
    {
        sections.visitAllSections(null, (ctx, section, sx, sy, sz) -> {
            section.deleteSprite(layerSortIndex, sprite, instance);
        });
    }

    /**
     * Moves the instance until its anchor point rests against existing voxels. For a y axis, the
     * anchor keeps x and y with z zeroed, and its y is pushed to one past the last zero entry in
     * the footprint column at anchor.x. For example, a column of {0, 2, 0, 7} gives an anchor y of
     * 3.
     */
    public void snapVoxelSpriteAnchor(int layerSortIndex, VoxelSprite sprite, VoxelSpriteViewInstanceData instance,
                                      IntVector3 fromPosition, IntVector3 anchorOffset, IntVector3 axis)
    {
        IntVector3 anchor;
        if (axis.y != 0) {
            VoxelSpriteView spriteView = sprite.getView(instance.index);
            anchor = new IntVector3(anchorOffset.x, anchorOffset.y, 0);
            if (MathUtilsExt.contains(anchor.x, 0, spriteView.jsonData.aabb.dims.x-1) && MathUtilsExt.contains(anchor.y, 0, spriteView.jsonData.aabb.dims.y - 1)) {
                for (int y = 0; y < spriteView.jsonData.aabb.dims.y; y++) {
                    int z = spriteView.footprint[anchor.x][y];
                    if (z == 0) anchor.y = y+1;
                }
            }
        }
        else {
            anchor = new IntVector3(anchorOffset);
        }

        boolean intersects = intersectsVoxelSpriteAnchor(layerSortIndex, sprite, instance, fromPosition, anchor);
        // Steps the instance toward negative y until the anchor stops colliding. This leaves
        // intersects false, so the z step that follows drops the sprite.
        if (axis.y != 0 && intersects) {
            do {
                instance.position.add(0, -1, 0);
                intersects = intersectsVoxelSpriteAnchor(layerSortIndex, sprite, instance, fromPosition, anchor);
            }
            while (intersects);
        }

        // An anchor that is clear falls one cell at a time until it hits something or drops below
        // zero, then moves back up one; a colliding anchor rises until it is clear. Starting at z
        // 5 with a floor at z 2, it tests 4, 3 and 2 and ends at 3. With nothing below, it ends at
        // 0.
        if (axis.z != 0) {
            if (!intersects) {
                // place sprite on the floor
                do {
                    instance.position.add(0, 0, -1);
                    intersects = intersectsVoxelSpriteAnchor(layerSortIndex, sprite, instance, fromPosition, anchor);
                } while (!intersects && instance.position.z >= 0);

                instance.position.add(0, 0, 1);
            }
            else {
                // place sprite in the air
                do {
                    instance.position.add(0, 0, 1);
                    intersects = intersectsVoxelSpriteAnchor(layerSortIndex, sprite, instance, fromPosition, anchor);
                } while (intersects);
            }
        }
    }

    /**
     * Uses the same stepping as snapVoxelSpriteAnchor but tests the whole sprite volume. The
     * sprite's Default voxels are rasterized once into a borrowed voxel array, reused for every
     * test, and released at the end.
     */
    public void snapVoxelSpritePosition(int layerSortIndex, VoxelSprite sprite, VoxelSpriteViewInstanceData instance,
                                        IntVector3 fromPosition, IntVector3 axis)
    {
        VoxelSpriteView spriteView = sprite.getView(instance.index);
        ByteBuffer cache = VoxelCache.aquireVoxelArray();
        VoxelCache.buildVoxelArray(cache, spriteView.scene, Type.Default);

        // Along y, a colliding sprite moves toward negative y until it is clear; a sprite that is
        // already clear stays put.
        if (axis.y != 0) {
            boolean intersects = intersectsVoxelSprite(layerSortIndex, sprite, instance, fromPosition, cache);

            if (intersects) {
                do {
                    instance.position.sub(IntVector3.Y);
                    intersects = intersectsVoxelSprite(layerSortIndex, sprite, instance, fromPosition, cache);
                }
                while (intersects);
            }
        }

        // The z step retests from the current position. A colliding sprite rises until it is
        // clear; otherwise it falls until it collides or z drops below zero, then steps back one.
        if (axis.z != 0) {
            boolean intersects = intersectsVoxelSprite(layerSortIndex, sprite, instance, fromPosition, cache);

            if (intersects) {
                do {
                    instance.position.add(IntVector3.Z);
                    intersects = intersectsVoxelSprite(layerSortIndex, sprite, instance, fromPosition, cache);
                }
                while (intersects);
            }
            else {
                do {
                    instance.position.sub(IntVector3.Z);
                    intersects = intersectsVoxelSprite(layerSortIndex, sprite, instance, fromPosition, cache);
                } while (!intersects && instance.position.z >= 0);

                instance.position.add(IntVector3.Z);   // undo the last iteration that actually failed
            }
        }

        // Pairs with aquireVoxelArray at the top of the method.
        VoxelCache.releaseVoxelArray();
    }

    /**
     * ORs the results across all Default section views. Once one view reports a hit, the
     * short-circuit skips the test in the remaining views.
     */
    private boolean intersectsVoxelSprite(int layerSortIndex, VoxelSprite sprite, VoxelSpriteViewInstanceData instance, IntVector3 fromPosition, ByteBuffer cache)
    {
        return Box.withBoolean(intersects -> {
            intersects.set(false);
            sections.visitAllSectionViews(Type.Default, (view, sx, sy, sz) -> {
                intersects.set(intersects.get() || view.intersectsVoxelSprite(layerSortIndex, sprite, instance, fromPosition, cache));
            });
        });
    }

    /**
     * The same OR over all Default views as intersectsVoxelSprite, but it tests only the anchor
     * point.
     */
    private boolean intersectsVoxelSpriteAnchor(int layerSortIndex, VoxelSprite sprite, VoxelSpriteViewInstanceData instance, IntVector3 fromPosition, IntVector3 anchor)
    {
        return Box.withBoolean(intersects -> {
            intersects.set(false);
            sections.visitAllSectionViews(Type.Default, (view, sx, sy, sz) -> {
                intersects.set(intersects.get() || view.intersectsVoxelSpriteAnchor(layerSortIndex, sprite, instance, fromPosition, anchor));
            });
        });
    }

    /**
     * Applies the same floor and air snapping as the sprite methods to a single point, updating
     * the caller's vector in place.
     */
    public void snapPosition(IntVector3 position)
    {
        boolean intersects = intersectsPosition(position);

        if (!intersects) {
            // place object on the floor
            do {
                position.z--;
                intersects = intersectsPosition(position);
            } while (!intersects && position.z >= 0);

            position.z++;
        }
        else {
            // place object in the air
            do {
                position.z++;
                intersects = intersectsPosition(position);
            } while (intersects);
        }
    }

    /**
     * Converts the isometric position to geometry world space and reports whether the voxel there
     * holds any nonzero value.
     */
    private boolean intersectsPosition(IntVector3 position)
    {
        IntVector3 sample = Isometric.convertToGeometryWorldPosition(new IntVector3(), position);

        return Box.withBoolean(intersects -> {
            intersects.set(false);
            sections.sample(sample.x, sample.y, sample.z, Type.Default, (x, y, z, value) -> {
                intersects.set(intersects.get() || value != 0);
            });
        });
    }

    /**
     * Grows the scene to hold the instance's view box, placed at its geometry world position.
     */
    private void ensureSize(VoxelSprite sprite, VoxelSpriteViewInstanceData instance)
    {
        VoxelSpriteView view = sprite.getView(instance.index);
        IntVector3 tmpIVec3 = view.convertToGeometryWorldPosition(new IntVector3(), instance.position);
        IntVector3 mins = new IntVector3(tmpIVec3);
        IntVector3 maxs = new IntVector3(mins).add(view.jsonData.aabb.dims);
        ensureSize(mins, maxs);
    }

    /**
     * Builds one box around all the instances: the first seeds it with its origin and size, and
     * later ones extend it by their near and far corners.
     */
    private void ensureSize(VoxelSprite sprite, Collection<? extends VoxelSpriteViewInstanceData> instances)
    {
        IntBoundingBox extendAabb = new IntBoundingBox();
        IntVector3 tmpIVec3 = new IntVector3();
        Iterables.forEach(instances, instance -> {
            VoxelSpriteView view = sprite.getView(instance.index);
            view.convertToGeometryWorldPosition(tmpIVec3, instance.position);

            // Zero-length dims mark a box that has not been seeded yet.
            if (extendAabb.dims.lengthSquared() == 0) {
                extendAabb.orig.set(tmpIVec3);
                extendAabb.dims.set(view.jsonData.aabb.dims);
            }
            else {
                extendAabb.extend(tmpIVec3.x, tmpIVec3.y, tmpIVec3.z);
                extendAabb.extend(tmpIVec3.x + view.jsonData.aabb.dims.x, tmpIVec3.y + view.jsonData.aabb.dims.y, tmpIVec3.z + view.jsonData.aabb.dims.z);
            }
        });

        IntVector3 mins = new IntVector3(extendAabb.orig);
        IntVector3 maxs = new IntVector3(mins).add(extendAabb.dims);

        ensureSize(mins, maxs);
    }

    /**
     * Bakes decals with the same filter as bakeVoxelSprites: a null tileData bakes into every
     * section.
     */
    public void bakeVoxelDecals(int layerSortIndex, VoxelDecalBatchSupplier supplier, VoxelTileDataSupplier tileData)
    {
        sections.visitAllSections(tileData, (ctx, section, sx, sy, sz) -> {
            if (ctx != null && !ctx.test(section.aabb)) return;
            section.bakeDecals(layerSortIndex, supplier);
        });
    }

    /**
     * Every section receives the move, including sections far from both positions, and the grid is
     * not grown.
     */
    public void moveVoxelDecal(int layerSortIndex, VoxelDecal decal, VoxelDecalInstance from, VoxelDecalInstance to)
    {
        sections.visitAllSections(null, (ctx, section, sx, sy, sz) -> section.moveDecal(layerSortIndex, decal, from, to));
    }

    public void deleteVoxelDecal(int layerSortIndex, VoxelDecal decal, VoxelDecalInstance instance)
    {
        sections.visitAllSections(null, (ctx, section, sx, sy, sz) -> {
            section.deleteDecal(layerSortIndex, decal, instance);
        });
    }

    /**
     * The instance collection is passed to each section as the visit context; there is no bounds
     * filter.
     */
    public void bakeStaticSprites2D(int layerSortIndex, Collection<? extends VoxelSprite2DInstance> instances)
    {
        sections.visitAllSections(instances, (ctx, section, sx, sy, sz) -> {
            section.bakeStaticSprites2D(layerSortIndex, ctx);
        });
    }

    /**
     * Builds only the BVH in each section; buildBVHAndMeshInstances does both.
     */
    @Deprecated
    public void buildBVH()
    {
        sections.visitAllSections(null, (ctx, section, sx, sy, sz) -> section.buildBVH());
    }

    public void buildBVHAndMeshInstances()
    {
        sections.visitAllSections(null, (ctx, section, sx, sy, sz) -> section.buildBVHAndMeshInstances());
    }

    /**
     * Returns a latch sized to the total section count. Each section receives it in synchronize,
     * so a caller that awaits it waits on all of them.
     */
    public CountDownLatch synchronize()
    {
        CountDownLatch latch = new CountDownLatch(getSectionCount());
        sections.visitAllSections(latch, (ctx, section, sx, sy, sz) -> section.synchronize(ctx));
        return latch;
    }

    /** Execute the async job within each section. */
    public void execute(AsyncTaskExecutor executor, IntBoundingBox aabb)
    {
        // Visits the sections that overlap aabb and starts each one's job with waiting enabled.
        // The grid returns a percentage, which is logged when it is below 100. hasJobsPending is
        // set either way, so the next updateAsyncJobs call polls.
        int percentage = sections.visitAllSections(aabb, executor, (ctx, section, sx, sy, sz) -> section.execute(ctx, true));

        if (percentage < 100) GameStatics.log.info("compiling {}% of voxel scene", percentage);
        hasJobsPending = true;
    }

    /**
     * With nothing pending, this only retries a blocked region. Otherwise it awaits every section
     * without blocking, ORs the results into jobHasResults, and adds each pending section to
     * jobsPending. The final total, including any value the caller passed in, decides whether
     * polling continues.
     */
    public void updateAsyncJobs(AsyncTaskExecutor executor, Box.Boolean jobHasResults, Box.Integer jobsPending)
    {
        if (!hasJobsPending) {
            if (hasJobsBlocked) refresh(executor, jobsBlockedAabb, false);
            return;
        }
        sections.visitAllSections(null, (ctx, section, sx, sy, sz) -> {
            // awaitJobTask is called before the OR, so every section is still polled after one has
            // reported results.
            jobHasResults.set(section.awaitJobTask(false) || jobHasResults.get());
            jobsPending.add(section.isPendingJobTask() ? 1 : 0);
        });
        hasJobsPending = jobsPending.get() > 0;
    }

    /**
     * Refreshes every section of the scene, from mins to maxs.
     */
    public void refresh(AsyncTaskExecutor executor, boolean wait)
    {
        // Whole-grid refresh: dims are maxs minus mins, so the box covers every section.
        refresh(executor, new IntBoundingBox(mins, new IntVector3(maxs).sub(mins)), wait);
    }

    /**
     * Rebuilds BVH and meshes for the sections in aabb, starts their jobs, and counts the sections
     * whose execute returns false. A blocked refresh records its region: set on the first block
     * and extended after that. When a retry passes jobsBlockedAabb itself and succeeds, the
     * identity check clears the blocked flag.
     */
    public void refresh(AsyncTaskExecutor executor, IntBoundingBox aabb, boolean wait)
    {
        // The borrowed box must be given back with releaseInteger at the end of the method.
        Box.Integer blocked = Box.borrowInteger();
        blocked.set(0);
        sections.visitAllSections(aabb, executor, (ctx, section, sx, sy, sz) -> {
            section.buildBVHAndMeshInstances();
            if (!section.execute(ctx, wait)) blocked.add(1);
        });
        hasJobsPending = true;
        if (blocked.get() > 0) {
            if (!hasJobsBlocked) {
                hasJobsBlocked = true;
                jobsBlockedAabb.set(aabb);
            }
            else {
                jobsBlockedAabb.extend(aabb);
            }
        }
        else if (aabb == jobsBlockedAabb) {
            hasJobsBlocked = false;
        }
        Box.releaseInteger();
    }

    /**
     * Enables clip planes, culls each section of the vis set against the camera frustum in
     * shadow-world space, and renders the rest; a null camera skips culling.
     */
    public void renderShadowMeshInstancesClip(ShaderProgram program, int modelTransformUniform, Camera camera, VoxelSectionVisSet<?> visSet)
    {
        Vector3 center = tmpVec3[0];
        // Half of one section's size in shadow-world space, reused as the half-extent of every
        // section's box.
        Vector3 halfSize = Isometric.convertToShadowWorldPosition(tmpVec3[1], VoxelSection.SIZE).scl(.5f);

        ClipPlanes.enable(program);

        for (VoxelSection section : visSet.sections) {
            // The section's centre is its shadow-world origin plus half its size.
            Isometric.convertToShadowWorldPosition(center, section.aabb.orig).add(halfSize);
            if (camera != null && !camera.frustum.boundsInFrustum(center.x, center.y, center.z, halfSize.x, halfSize.y, halfSize.z)) continue;  // this section volume is completely outside the camera frustum

            section.renderShadowMeshInstance(program, modelTransformUniform);
        }

        ClipPlanes.disable();
    }

    /**
     * No culling: every section in the vis set renders its topology meshes.
     */
    public void renderTopologyMeshInstances(ShaderProgram program, VoxelSectionVisSet<?> visSet)
    {
        for (VoxelSection section : visSet.sections) section.renderTopologyMeshInstances(program);
    }

    /**
     * Walks the grid by index, stepping section centres from mins plus half a section, and renders
     * the sections whose box lies in the frustum.
     */
    @Deprecated
    public void renderWireframeMeshInstances(Camera camera, ShaderProgram program)
    {
        int halfX = VoxelSection.SIZE.x / 2;
        int halfY = VoxelSection.SIZE.y / 2;
        int halfZ = VoxelSection.SIZE.z / 2;

        for (int z = 0, cz = mins.z + halfZ; z < sections.size().z; z++, cz += halfZ*2) {
            for (int y = 0, cy = mins.y + halfY; y < sections.size().y; y++, cy += halfY*2) {
                for (int x = 0, cx = mins.x + halfX; x < sections.size().x; x++, cx += halfX*2) {
                    if (camera.frustum.boundsInFrustum(cx, cy, cz, halfX, halfY, halfZ)) {
                        sections.get(x, y, z).renderWireframeMeshInstances(camera, program);
                    }
                }
            }
        }
    }

    /**
     * The view call comes before the OR, so every view is tested and can update intersection, and
     * the intersector sees hits from all sections. Returns true if any view hit.
     */
    public boolean intersectRay(Type type, Ray ray, IntBoundingBox aabb, Vector3 intersection, VoxelIntersector intersector)
    {
        return Box.withBoolean(hit -> {
            hit.set(false);
            sections.visitAllSectionViews(type, (view, sx, sy, sz) -> {
                hit.set(view.intersectRay(ray, aabb, intersection, intersector) || hit.get());
            });
        });
    }

    /** Visits all sections which intersect with the specified bounding box. */
    <C> void visit(IntBoundingBox aabb, C context, VoxelSectionGrid.SectionVisitor<C> visitor)
    {
        // Package-private pass-through to the grid's bounded visit.
        sections.visitAllSections(aabb, context, visitor);
    }

    /**
     * Visits every voxel of the given view type across all sections.
     */
    public void visit(Type type, VoxelVisitor visitor)
    {
        sections.visitAllSectionViews(type, (view, sx, sy, sz) -> view.visit(visitor));
    }

    public void sample(int x, int y, int z, Type type, VoxelVisitor visitor) { sections.sample(x, y, z, type, visitor); }

    public void sample(IntBoundingBox aabb, Type type, VoxelVisitor visitor) { sections.sample(aabb, type, visitor); }

    /**
     * Resets result to zero, then passes it to every view of the type along with the sample point
     * and box.
     */
    public void sampleNeighbours(int x, int y, int z, Type type, IntBoundingBox aabb, Box.Integer result)
    {
        result.set(0);
        sections.visitAllSectionViews(type, (view, sx, sy, sz) -> {
            view.sampleNeighbours(x, y, z, aabb, result);
        });
    }

    /**
     * Returns the highest z, at or above z in column (x, y), that holds a nonzero voxel, or z
     * itself when the column is empty. The caller's aabb is overwritten with that column, 1x1 in x
     * and y and running from z to maxs.z; with z 10 and maxs.z 32 it spans 23 cells.
     */
    public int sampleOccluderHeight(IntBoundingBox aabb, int x, int y, int z)
    {
        return Box.withInteger(maxZ -> {
            maxZ.set(z);
            aabb.orig.set(x, y, z);
            aabb.dims.set(1, 1, maxs.z - z + 1);
            sections.sample(aabb, Type.Default, (vx, vy, vz, value) -> {
                if (value != 0) {
                    maxZ.set(Math.max(maxZ.get(), vz));
                }
            });
        });
    }

    public IntVector3 getMins() { return mins; }
    public IntVector3 getMaxs() { return maxs; }
    public IntVector3 getCreationSize() { return creationSize; }
    /**
     * Product of the grid dimensions, counted in sections, not voxels.
     */
    public int getSectionCount() { return sections.size().x * sections.size().y * sections.size().z; }

    /**
     * The origin is the section-aligned mins but the dims are the unsnapped creationSize, so this
     * box can be smaller than the grid.
     */
    public IntBoundingBox getAABB(IntBoundingBox aabb)
    {
        aabb.orig.set(mins);
        aabb.dims.set(creationSize);
        return aabb;
    }

    /**
     * Joins the tight boxes of all views of the type. out stays empty until some view returns a
     * non-empty box; after that, views with empty boxes are skipped. tmp is scratch space.
     */
    public IntBoundingBox getMinimalBoundingBox(IntBoundingBox out, IntBoundingBox tmp, Type type)
    {
        out.dims.set(IntVector3.ZERO);
        sections.visitAllSectionViews(type, (view, sx, sy, sz) -> {
            if (out.dims.lengthSquared() == 0) {
                view.getMinimalBoundingBox(out);
            }
            else {
                view.getMinimalBoundingBox(tmp);
                if (tmp.dims.lengthSquared() > 0) out.extend(tmp);
            }
        });
        return out;
    }

    /**
     * Casts a ray downward through the cell centre (x + 0.5 + offsetX, y + 0.5 + offsetY). It
     * starts the length of creationSize plus one above mins.z and aims at a point one below
     * mins.z. The target is first stored in direction, both points are mapped into source space by
     * transformInverse, and direction then becomes their normalized difference.
     */
    private boolean unprojectAndRaycast(VoxelScene sourceScene, int x, int y, float offsetX, float offsetY, VoxelIntersector intersector)
    {
        Ray tmpRay = new Ray();
        Vector3 tmpVec3 = new Vector3();
        IntBoundingBox tmpAabb = new IntBoundingBox();

        float rayLength = creationSize.length();

        tmpRay.origin.set(x + 0.5f + offsetX, y + 0.5f + offsetY, mins.z + rayLength + 1);
        tmpRay.direction.set(tmpRay.origin.x, tmpRay.origin.y, mins.z-1);  // target point below the scene
        tmpRay.origin   .mul(transformInverse);
        tmpRay.direction.mul(transformInverse);
        tmpRay.direction.sub(tmpRay.origin).nor();

        // tmpAabb and tmpVec3 are fresh scratch objects for the source query; hits are delivered
        // to intersector.
        return sourceScene.intersectRay(Type.Default, tmpRay, tmpAabb, tmpVec3, intersector);
    }

    /**
     * Masking to 0..255 lets negative bytes index the palette: a byte of -1 reads entry 255.
     */
    public int color(byte value) { int index = value & 0xff; return colorPalette[index]; }

    /**
     * Writes two PLY files next to path: the topology mesh, and the shadow mesh with a -shadows
     * suffix.
     */
    public void write(FileHandle path, ColorRampAtlas colorRampAtlas) throws IOException
    {
        String p = path.pathWithoutExtension();
        exportTopologyMesh(p, colorRampAtlas);
        exportShadowMesh(p);
    }

    /**
     * Writes one .vox file per section, named path#index#sx_sy_sz.vox after the section's grid
     * indices.
     */
    public void writeVox(FileHandle path, int index, Type view) throws IOException
    {
        String p = path.pathWithoutExtension();
        sections.visitAllSections(null, (ctx, section, sx, sy, sz) -> section.write(new FileHandle(p + "#" + index + "#" + sx + "_" + sy + "_" + sz + ".vox"), view));
    }

    /**
     * Collects the renderable topology meshes from all sections and writes nothing if there are
     * none. Vertices are written with an identity transform. A color's second byte picks a ramp
     * palette and its low byte the entry, so 0x0305 reads palette 3, entry 5; unknown palettes get
     * a fixed fallback color.
     */
    private void exportTopologyMesh(String filePath, ColorRampAtlas colorRampAtlas) throws IOException
    {
        Array<VoxelMeshObject> meshes = new Array<>();
        sections.visitAllSections(meshes, (ctx, section, sx, sy, sz) -> {
            VoxelMeshObject mesh = section.topologyMesh;
            if (mesh != null && mesh.canRender()) ctx.add(mesh);
        });
        if (meshes.size == 0) return;

        FileHandle ply = new FileHandle(filePath + ".ply");
        OutputStream output = ply.write(false, 4096);
        OutputStreamWriter writer = new OutputStreamWriter(output);
        try {
        MeshFileWriter.writePLY(writer, new MeshFileDataSupplier() {
            // The first mesh's vertex layout is reported for every mesh.
            @Override public VertexAttributeArray getAttributes()        { return meshes.get(0).getAttributes(); }
            @Override public int                  getNumMeshes()         { return meshes.size; }
            @Override public int                  getNumVertices(int mesh) { return meshes.get(mesh).getNumVertices(); }
            @Override public int                  getNumIndices(int mesh) { return  meshes.get(mesh).getNumIndices(); }
            @Override public FloatBuffer          getVertices(int mesh, Matrix4 modelTransform) { modelTransform.idt(); return meshes.get(mesh).getVertexBufferData(); }
            @Override public ShortBuffer          getIndices(int mesh)   { return meshes.get(mesh).getIndexBufferData(); }
            @Override public int                  getMappedColor(int color) {
                int paletteId = (color >> 8) & 0xff;
                ColorRampPalette palette = colorRampAtlas.getById(paletteId);
                return palette != null ? palette.defaultColor(color & 0xff) : 0xFFFF00FF;
            }
        });
        }
        finally {
            // The writer is closed before the stream so its buffered characters reach the stream
            // first.
            writer.close();
            output.close();
        }
    }

    /**
     * Like the topology export, but for shadow meshes: each mesh gets a translation to its
     * section's shadow-world origin, and colors pass through unchanged.
     */
    void exportShadowMesh(String filePath) throws IOException
    {
        Array<VoxelMeshObject> meshes = new Array<>();
        Array<Matrix4> transforms     = new Array<>();
        sections.visitAllSections(meshes, (ctx, section, sx, sy, sz) -> {
            VoxelMeshObject mesh = section.shadowMesh;
            if (mesh == null || !mesh.canRender()) return;

            ctx.add(mesh);

            // per-mesh model transform used when writing the PLY file
            Vector3 shadowWorldPos = Isometric.convertToShadowWorldPosition(new Vector3(), section.aabb.orig);
            Matrix4 transform = new Matrix4();
            transform.setToTranslation(shadowWorldPos);
            // transforms is filled in the same order as meshes, so index i in both refers to the
            // same section.
            transforms.add(transform);
        });
        if (meshes.size == 0) return;

        FileHandle ply = new FileHandle(filePath + "-shadows.ply");
        OutputStream output = ply.write(false, 4096);
        OutputStreamWriter writer = new OutputStreamWriter(output);
        try {
        MeshFileWriter.writePLY(writer, new MeshFileDataSupplier() {
            @Override public VertexAttributeArray getAttributes()        { return meshes.get(0).getAttributes(); }
            @Override public int                  getNumMeshes()         { return meshes.size; }
            @Override public int                  getNumVertices(int mesh) { return meshes.get(mesh).getNumVertices(); }
            @Override public int                  getNumIndices(int mesh) { return  meshes.get(mesh).getNumIndices(); }
            @Override public FloatBuffer          getVertices(int mesh, Matrix4 modelTransform) { modelTransform.set(transforms.get(mesh)); return meshes.get(mesh).getVertexBufferData(); }
            @Override public ShortBuffer          getIndices(int mesh)   { return  meshes.get(mesh).getIndexBufferData(); }
            @Override public int                  getMappedColor(int color) { return color; }
        });
        }
        finally {
            writer.close();
            output.close();
        }
    }

    /**
     * True when the file's content does not start at the origin or does not span exactly
     * creationSize. It is only meaningful after the file constructor has set createVoxelDataAabb.
     */
    public boolean needsCrop() { return !createVoxelDataAabb.orig.equals(IntVector3.ZERO) || !createVoxelDataAabb.dims.equals(creationSize); }
}
