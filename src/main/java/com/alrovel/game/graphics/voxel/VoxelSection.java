/*
 * A 64×64×64 block of the voxel world, tracked in two coordinate spaces: world pixels and shadow
 * world. It keeps three views (default, shadow sprites, shadow tiles) that hold its content, plus
 * two mesh objects that are rendered. Content changes either go straight into a view or are queued
 * on a single async job buffer. execute() flips that buffer and submits the job. awaitJobTask()
 * later copies the job's output into the topology and shadow meshes. Wall heights collected with
 * bakeVoxelWall() are fed into the shadow-tiles view when buildBVH() runs.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.concurrent.AsyncTask;
import com.badlogic.gdx.concurrent.AsyncTaskExecutor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.graphics.ClipPlanes;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.alrovel.game.resources.ResourceTable;
import com.alrovel.game.util.TimedRunnable;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

@AutoDisposable
public class VoxelSection {
    /**
     * Section extent in pixels. The wall height map and the tile ranges divide it by 16, so a
     * section spans 4×4 tiles.
     */
    final static IntVector3 SIZE = new IntVector3(64, 64, 64);

    /**
     * world-space bounds of this section, in pixel
     */
    public final IntBoundingBox aabb;

    /**
     * Same bounds as aabb, converted to shadow world space. Used for shadow-space overlap tests,
     * clip planes and wireframe placement.
     */
    public final IntBoundingBox shadowAabb;

    /**
     * associated views that define section content hierarchy
     */
    @AutoDispose final VoxelSectionView[] views;

    /**
     * set of buffered command batches used as a jobTask queue
     */
    private final AsyncTask<VoxelSectionJob> jobTask;

    /**
     * Created lazily on the first awaitJobTask() and filled from the finished job; render calls
     * skip it while it is null or not renderable.
     */
    @AutoDispose VoxelMeshObject topologyMesh;
    @AutoDispose VoxelMeshObject shadowMesh;

    /**
     * Scratch objects shared by the render and intersection methods; each call overwrites them, so
     * their values never outlive a call.
     */
    private Matrix4 tmpMatrix = new Matrix4();
    private Vector3 tmpVec3 = new Vector3();
    private IntVector3 tmpIVec3 = new IntVector3();


    /* height map used by shadow tile renderer */
    private int[][] heightMap;

    /**
     * Builds all views over the same aabb; only the two shadow views get true as the final flag.
     * It then creates the job that owns the command buffers and resets the wall height map.
     */
    VoxelSection(int originX, int originY, int originZ,
                 VoxelCacheMemory cacheMemory,
                 VoxelSectionGrid grid,
                 ResourceTable<VoxelTileSet> tileResources,
                 ResourceTable<VoxelSprite> spriteResources,
                 ResourceTable<VoxelDecal> decalResources,
                 ResourceTable<VoxelSprite2D> sprite2DResources,
                 int commandBufferSize) {
        aabb = new IntBoundingBox(new IntVector3(originX, originY, originZ), SIZE);

        shadowAabb = new IntBoundingBox();
        // Origin and dimensions are converted separately, so shadowAabb is the converted corner
        // plus the converted extent.
        Isometric.convertToShadowWorldPosition(shadowAabb.orig, aabb.orig);
        Isometric.convertToShadowWorldPosition(shadowAabb.dims, aabb.dims);

        // The view array has one slot per view type before Count, indexed by ordinal; each of the
        // three types filled here owns one slot.
        int numViews = VoxelSectionView.Type.Count.ordinal();
        views = new VoxelSectionView[numViews];
        views[VoxelSectionView.Type.Default.ordinal()] =
                new VoxelSectionView(VoxelSectionView.Type.Default, aabb, grid, cacheMemory, false);
        views[VoxelSectionView.Type.ShadowSprites.ordinal()] =
                new VoxelSectionView(VoxelSectionView.Type.ShadowSprites, aabb, grid, cacheMemory, true);
        views[VoxelSectionView.Type.ShadowTiles.ordinal()] =
                new VoxelSectionView(VoxelSectionView.Type.ShadowTiles, aabb, grid, cacheMemory, true);

        jobTask = new AsyncTask<VoxelSectionJob>(new VoxelSectionJob(this, tileResources, spriteResources,
                decalResources, sprite2DResources, commandBufferSize));

        // One cell per tile plus a one-tile border on every side: 64/16+2 = 6 cells per axis, so
        // walls in neighbouring tiles are kept too.
        heightMap = new int[SIZE.x/16+2][SIZE.y/16+2];
        clearWallHeightMap();
    }

    /**
     * Writes one voxel into the view chosen by type and returns that view's result byte.
     */
    byte set(int x, int y, int z, byte value, VoxelOp op, byte param, VoxelSectionView.Type type, boolean verify) {
        return views[type.ordinal()].set(x, y, z, value, op, param, verify);
    }

    boolean isPendingJobTask() { return jobTask.isPending(); }

    /**
     * Wait for the current jobTask to finish, copy its contents, and prepare
     * for the next jobTask execution.
     */
    boolean awaitJobTask(boolean blocking) {
        // A non-blocking call returns false until the job has completed, leaving the meshes
        // untouched; a blocking call waits.
        if (!blocking && !jobTask.isCompleted())
            return false;
        try {
            // Both meshes must exist before await, because fetchMeshData copies the job's output
            // into them.
            if (topologyMesh == null)
                topologyMesh = new VoxelMeshObject(VoxelSpriteTopologyMesh.attributes);
            if (shadowMesh == null)
                shadowMesh = new VoxelMeshObject(VoxelShadowMesh.attributes);
            jobTask.await(job -> job.fetchMeshData(topologyMesh, shadowMesh));
        } catch (InterruptedException e) {
            throw new GdxRuntimeException(e);
        }
        return true;
    }

    /**
     * Resets every height cell to Integer.MIN_VALUE, so walls must be baked again after this.
     */
    void prepareVoxelWalls() { clearWallHeightMap(); }

    /**
     * Queues the wall batch on the job buffer; the predicate always returns true.
     */
    void bakeVoxelWalls(final int height, final Array<IntVector2> tilesXY) {
        jobTask.consumeJobPredicate(job -> {
            job.buffer().addWallBatch(height, tilesXY);
            return true;
        });
    }

    /**
     * Integer.MIN_VALUE marks a cell that has no wall.
     */
    void clearWallHeightMap() {
        for (int y = 0; y < heightMap[0].length; y++)
            for (int x = 0; x < heightMap.length; x++)
                heightMap[x][y] = Integer.MIN_VALUE;
    }

    void bakeVoxelWall(final int height, IntVector2 tileXY) {
        // Converts a tile coordinate to one relative to the section. Example: origin x = 64 gives
        // 64/16 = 4, so tile 3 becomes −1, the left border cell.
        final int x = tileXY.x - aabb.orig.x/16;
        final int y = tileXY.y - aabb.orig.y/16;
        final int sx = SIZE.x/16, sy = SIZE.y/16;
        // Accepts relative coordinates −1 to 4, matching the 6-cell map after the +1 shift; a wall
        // outside that ring is dropped silently.
        if (!MathUtilsExt.contains(x, -1, sx)
                || !MathUtilsExt.contains(y, -1, sy))
            return;
        // A later wall on the same tile overwrites the earlier height.
        heightMap[1+x][1+y] = height;
    }

    /**
     * Height is in tiles and may be negative; the span runs from 0 to height×16 pixels in the
     * sign's direction. Example: height −1 gives −16..0, which misses a section whose z runs
     * 64..128.
     */
    boolean intersectsWall(IntVector2 tileXY, int height) {
        final int h0, h1;
        if (height >= 0) {
            h0 = 0;
            h1 = height*16;
        } else {
            h0 = height*16;
            h1 = 0;
        }
        // The span overlaps the section's z range if either end lies inside it or it covers the
        // section's lower bound.
        if (!MathUtilsExt.contains(h0, aabb.orig.z, aabb.orig.z+aabb.dims.z)
                && !MathUtilsExt.contains(h1, aabb.orig.z, aabb.orig.z+aabb.dims.z)
                && !MathUtilsExt.contains(aabb.orig.z, h0, h1))
            return false;
        // Tile window widened by one tile on each side, the same ring bakeVoxelWall keeps.
        // Example: origin x 64 gives tiles 3 through 8.
        final int x0 = aabb.orig.x/16 - 1;
        final int y0 = aabb.orig.y/16 - 1;
        final int x1 = x0 + aabb.dims.x/16 + 1;
        final int y1 = y0 + aabb.dims.y/16 + 1;
        return MathUtilsExt.contains(tileXY.x, x0, x1) && MathUtilsExt.contains(tileXY.y, y0, y1);
    }

    void bakeVoxelTiles(final int layerSortIndex, final VoxelTileSet tileSet,
                        final IntVector2 tileSetXY, final Array<VoxelTilePosition> tilesXY,
                        VoxelTileDataSupplier tileData) {
        jobTask.consumeJobPredicate(job -> {
            job.buffer().addTileBatch(layerSortIndex, tileSet, tileSetXY, tilesXY, tileData);
            return true;
        });
    }

    /**
     * Only the default view receives the tile; isSouthernWall is passed on.
     */
    void bakeVoxelTile(int layerSortIndex, VoxelTileSet tileSet, IntVector2 tileSetXY,
                       VoxelTilePosition tileXY, int tileHeight, int tileNormalY,
                       boolean isSouthernWall, boolean isInnerWall) {
        // todo bake inner wall
        views[VoxelSectionView.Type.Default.ordinal()].bakeVoxelTile(layerSortIndex, tileSet, tileSetXY,
                tileXY, tileHeight, tileNormalY, isSouthernWall);
    }

    boolean intersectsVoxelTile(IntBoundingBox outAabb, VoxelTileSet tileSet,
                                VoxelTilePosition tileXY, int tileHeight, int tileNormalY) {
        return views[VoxelSectionView.Type.Default.ordinal()].intersectsVoxelTile(outAabb, tileSet,
                tileXY, tileHeight, tileNormalY);
    }

    void bakeVoxelSprites(final int layerSortIndex, final VoxelSprite sprite,
                                 final Collection<? extends VoxelSpriteViewInstanceData> instances) {
        jobTask.consumeJob(job -> job.buffer().addSpriteBatch(layerSortIndex, sprite, instances));
    }

    /**
     * The shadow call comes first in the || so it runs even when the default view already reported
     * the sprite visible.
     */
    boolean bakeVoxelSprite(int layerSortIndex, VoxelSprite sprite, VoxelSpriteViewInstanceData instance) {
        boolean visible = views[VoxelSectionView.Type.Default.ordinal()]
                .bakeVoxelSprite(layerSortIndex, sprite, instance);
        visible = views[VoxelSectionView.Type.ShadowSprites.ordinal()].bakeVoxelSprite(layerSortIndex,
                sprite, instance) || visible;
        return visible;
    }

    void moveSprite(int layerSortIndex, VoxelSprite sprite, VoxelSpriteViewInstanceData from,
                    VoxelSpriteViewInstanceData to) {
        jobTask.consumeJob(job -> job.buffer().moveSprite(layerSortIndex, sprite, from, to));
    }

    void deleteSprite(int layerSortIndex, VoxelSprite sprite, VoxelSpriteViewInstanceData instance) {
        jobTask.consumeJob(job -> job.buffer().deleteSprite(layerSortIndex, sprite, instance));
    }

    /**
     * Cuts from both views; as in bakeVoxelSprite, the shadow call always runs, and the result is
     * true if either view had the sprite.
     */
    boolean cutVoxelSprite(int layerSortIndex, VoxelSprite sprite, VoxelSpriteViewInstanceData instance) {
        boolean visible = views[VoxelSectionView.Type.Default.ordinal()].cutVoxelSprite(layerSortIndex,
                sprite, instance);
        visible = views[VoxelSectionView.Type.ShadowSprites.ordinal()].cutVoxelSprite(layerSortIndex, sprite,
                instance) || visible;
        return visible;
    }

    boolean intersectsVoxelSprite(IntBoundingBox outAabb, VoxelSprite sprite, VoxelSpriteViewInstanceData instance) {
        boolean visible = views[VoxelSectionView.Type.Default.ordinal()]
                .intersectsVoxelSprite(outAabb, sprite, instance);
        // The shadow-sprites view uses its own shadow-space test; the result is true if either
        // view overlaps.
        visible = views[VoxelSectionView.Type.ShadowSprites.ordinal()].intersectsShadowViewVoxelSprite(outAabb,
                sprite, instance) || visible;
        return visible;
    }

    void bakeDecals(final int layerSortIndex, final VoxelDecalBatchSupplier supplier) {
        jobTask.consumeJob(job -> job.buffer().addDecalBatch(layerSortIndex, supplier));
    }

    void bakeDecal(int layerSortIndex, VoxelDecal decal, VoxelDecalInstance instance) {
        views[VoxelSectionView.Type.Default.ordinal()].bakeDecal(layerSortIndex, decal, instance);
    }

    /**
     * Returns whatever the job buffer reports for the queued move; deleteDecal below works the
     * same way.
     */
    boolean moveDecal(int layerSortIndex, VoxelDecal decal, VoxelDecalInstance from, VoxelDecalInstance to) {
        return jobTask.consumeJobPredicate(job -> job.buffer().moveDecal(layerSortIndex, decal, from, to));
    }

    boolean deleteDecal(int layerSortIndex, VoxelDecal decal, VoxelDecalInstance instance) {
        return jobTask.consumeJobPredicate(job -> job.buffer().deleteDecal(layerSortIndex, decal, instance));
    }

    void cutDecal(int layerSortIndex, VoxelDecal decal, VoxelDecalInstance instance) {
        views[VoxelSectionView.Type.Default.ordinal()].cutDecal(layerSortIndex, decal, instance);
    }

    boolean intersectsDecal(IntBoundingBox outAabb, VoxelDecal decal, VoxelDecalInstance instance) {
        return views[VoxelSectionView.Type.Default.ordinal()].intersectsDecal(outAabb, decal, instance);
    }

    void bakeStaticSprites2D(final int layerSortIndex, final Collection<? extends VoxelSprite2DInstance> instances) {
        jobTask.consumeJob(job -> job.buffer().addStaticSprite2DBatch(layerSortIndex, instances));
    }

    boolean intersectsStaticSprite2D(IntBoundingBox outAabb, VoxelSprite2DInstance instance) {
        // the sprite AABB is moved to the instance position in shadow world space and tested
        // against the section's shadow bounds
        VoxelSprite2D sprite = instance.getSprite();
        sprite.getAabb(outAabb, 0);
        instance.getPosition(tmpIVec3);
        // Converted in place, so tmpIVec3 now holds the shadow-world position that is added to the
        // AABB origin.
        Isometric.convertToShadowWorldPosition(tmpIVec3, tmpIVec3);
        outAabb.orig.add(tmpIVec3);
        return shadowAabb.overlaps(outAabb);
    }

    /**
     * Adds build jobs to the jobTask that complete the section: the BVH, the topology mesh
     * and the shadow mesh.
     */
    void buildBVHAndMeshInstances() {
        // All three build steps are added in one call, in the order BVH, topology mesh, shadow
        // mesh.
        jobTask.consumeJob(job -> {
            job.buffer().addBuildBVH();
            job.buffer().addBuildTopologyMesh();
            job.buffer().addBuildShadowMesh();
        });
    }

    void synchronize(CountDownLatch latch) {
    }

    /**
     * Returns false only when the previous job is still busy and wait is false, so the caller can
     * retry later.
     */
    boolean execute(AsyncTaskExecutor executor, boolean wait) {
        if (!jobTask.isReady()) {
            if (!wait) return false;
            new TimedRunnable("Waiting for voxel section job (blocking)", () -> awaitJobTask(true));
        }
        // flip's result decides whether the job is handed to the executor; when it is false
        // nothing runs, yet the method still returns true.
        boolean needsBuild = jobTask.consumeJobPredicate(job -> job.buffer().flip());
        if (needsBuild)
            executor.execute(jobTask);
        return true;
    }

    /**
     * The height map must be filled through bakeVoxelWall before this, because the shadow-tiles
     * view reads it before any view builds its BVH.
     */
    void buildBVH() {
        views[VoxelSectionView.Type.ShadowTiles.ordinal()].bakeShadowViewHeightMap(heightMap);
        for (VoxelSectionView view : views)
            view.buildBVH();
    }

    public boolean canRenderTopologyMesh() { return topologyMesh != null && topologyMesh.canRender(); }

    public void renderTopologyMeshInstances(ShaderProgram shader) {
        if (topologyMesh == null || !topologyMesh.canRender())
            return;
        topologyMesh.bind();
        topologyMesh.render();
    }

    public boolean canRenderShadowMesh() { return shadowMesh != null && shadowMesh.canRender(); }

    /**
     * The model transform is a pure translation to the section's origin in shadow world space, and
     * clipping is limited to the section's shadow bounds.
     */
    public void renderShadowMeshInstance(ShaderProgram shader, int modelTransformUniform) {
        if (shadowMesh == null || !shadowMesh.canRender())
            return;
        Isometric.convertToShadowWorldPosition(tmpVec3, aabb.orig);

        // set model transform uniform
        tmpMatrix.setToTranslation(tmpVec3);
        shader.setUniformMatrix(modelTransformUniform, tmpMatrix);
        ClipPlanes.update(tmpVec3, shadowAabb.dims);

        shadowMesh.bind();
        shadowMesh.render();
    }

    public void renderWireframeMeshInstances(Camera camera, ShaderProgram shader) {
        if (shadowMesh == null || !shadowMesh.canRender())
            return;
        // Pre-multiplies the camera's combined matrix by the section translation and sends the
        // result as u_mvp, so no separate model uniform is needed.
        tmpMatrix.set(camera.combined);
        Isometric.convertToShadowWorldPosition(tmpVec3, aabb.orig);
        tmpMatrix.translate(tmpVec3);

        shader.setUniformMatrix("u_mvp", tmpMatrix);
        ClipPlanes.update(tmpVec3, shadowAabb.dims);
        shadowMesh.bind();
        shadowMesh.renderLines();
    }

    /**
     * Each view type is written separately, to the given file handle.
     */
    void write(FileHandle path, VoxelSectionView.Type type) {
        views[type.ordinal()].write(path);
    }
}
