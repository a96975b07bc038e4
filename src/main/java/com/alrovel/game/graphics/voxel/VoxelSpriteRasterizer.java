/*
 * Renders a voxel scene into RGBA pixmaps, one pixel per column of a transformed scene's bounding
 * box, by casting a ray straight down that scene's z axis through each pixel and shading the
 * nearest voxel hit. Two derived scenes built at construction supply bounds and inverse
 * transforms; hits and voxel values come from the source scene. The colour pass dims x and y
 * faces, and the normal pass encodes a face normal, chosen by one of three modes, as a colour.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.VectorMath;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.alrovel.game.GameRuntimeException;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

@AutoDisposable
public class VoxelSpriteRasterizer {

    /**
     * Called only for pixels whose nearest hit holds a nonzero voxel, with the sampled voxel's
     * coordinates and the ray's intersection point.
     */
    @FunctionalInterface private interface Sampler {
        void sample(Pixmap pixmap, int screenX, int screenY, int x, int y, int z, Vector3 intersect, byte value);
    }

    public enum NormalMapMode {
        Default("default"),
        AlteratePriority("alternate priority"),
        Average("average");

        private String displayName;

        NormalMapMode(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return displayName;
        }

        /**
         * An unmatched name, including null, falls back to Default instead of failing.
         */
        public static NormalMapMode byDisplayName(String displayName) {
            for (NormalMapMode value : values()) {
                if (value.displayName.equals(displayName))
                    return value;
            }
            return Default;
        }
    }

    /**
     * Passed in by the caller; only the two derived scenes are marked for disposal with this
     * object.
     */
    private VoxelScene sourceScene;
    @AutoDispose private VoxelScene materialScene;
    @AutoDispose private VoxelScene normalScene;

    /**
     * Copied, so later changes to the caller's matrix do not alter normal output.
     */
    private Matrix4 normalTransform;

    /**
     * Scratch objects shared by every raycast of this instance, so raycasts must not overlap.
     */
    private Ray tmpRay = new Ray();
    private IntBoundingBox tmpAabb = new IntBoundingBox();
    private Vector3 tmpVec3 = new Vector3();

    public VoxelSpriteRasterizer(VoxelScene scene, VoxelCacheMemory cacheMemory, Matrix4 modelTransform, Matrix4 normalTransform) {
        sourceScene = scene;
        this.normalTransform = new Matrix4(normalTransform);
        // Both scenes get zero offset; offsets passed to the rasterize methods only shift ray
        // sample points within each pixel.
        transformMaterialScene(cacheMemory, modelTransform, Vector2.Zero);
        transformNormalScene(cacheMemory, modelTransform, Vector2.Zero);
    }

    public Pixmap rasterizeColorMap(Vector2 raycastOffset) {
        Color color = new Color();
        // Dims the palette colour by the face hit: 0.6 on an x face, 0.8 on a y face, unchanged on
        // a z face, so a hit at dx=0 shows at 60%; alpha is reset afterwards because mul scales
        // alpha too.
        return rasterize(materialScene, raycastOffset, (pixmap, screenX, screenY, x, y, z, intersect, value) -> {
            if (value != 0) {
                color.set(Color.MAGENTA);
                int rgba = sourceScene.color(value);
                color.set(rgba);
                byte side = sideOfVoxelMask(x, y, z, intersect);
                float xFlag = 1.0f;
                if ((side & 0b0000001) == 0 || (side & 0b0000010) == 0)
                    xFlag = 0.6f;
                else if ((side & 0b0000100) == 0 || (side & 0b0001000) == 0)
                    xFlag = 0.8f;
                color.mul(xFlag);
                color.a = 1.0f;
            } else {
                color.set(Color.CLEAR);
            }
            pixmap.drawPixel(screenX, screenY, Color.rgba8888(color));
        });
    }

    public Pixmap rasterizeNormalMap(NormalMapMode mode, Vector2 raycastOffset) {
        Vector3 normal = new Vector3();
        Color color = new Color();
        // The pixmap leaves the Box.withInteger lambda through this reference; neighbours is
        // scratch filled by sampleNeighbours in the non-Default modes.
        Box.Reference<Pixmap> normalMap = new Box.Reference<>(null);
        IntBoundingBox aabb = new IntBoundingBox();
        Box.withInteger(neighbours -> {
            neighbours.set(0x00);
            normalMap.set(rasterize(normalScene, raycastOffset, (pixmap, screenX, screenY, x, y, z, intersect, value) -> {
                if (value != 0) {
                    // Yellow stays when no side bit is cleared, marking voxels where no face could
                    // be determined.
                    color.set(Color.YELLOW);
                    normal.setZero();
                    byte side;
                    // Default finds the face from the hit point; the other modes classify by which
                    // neighbours are empty, regardless of where the ray entered.
                    if (mode == NormalMapMode.Default)
                        side = sideOfVoxelMask(x, y, z, intersect);
                    else
                        side = sideOfVoxelMask(x, y, z, aabb, neighbours);
                    switch (mode) {
                        // The first cleared bit wins, in order +z, -y, +x, +y, -x, -z.
                        case Default:
                            if ((side & 0b100000) == 0) normal.add(0.0f, 0.0f, 1.0f);
                            else if ((side & 0b000100) == 0) normal.add(0.0f, -1.0f, 0.0f);
                            else if ((side & 0b000010) == 0) normal.add(1.0f, 0.0f, 0.0f);
                            else if ((side & 0b001000) == 0) normal.add(0.0f, 1.0f, 0.0f);
                            else if ((side & 0b000001) == 0) normal.add(-1.0f, 0.0f, 0.0f);
                            else if ((side & 0b010000) == 0) normal.add(0.0f, 0.0f, -1.0f);
                            break;
                        // Still picks a single face, but x and y faces take priority over both z
                        // faces.
                        case AlteratePriority:
                            if ((side & 0b000100) == 0) normal.add(0.0f, -1.0f, 0.0f);
                            else if ((side & 0b000010) == 0) normal.add(1.0f, 0.0f, 0.0f);
                            else if ((side & 0b001000) == 0) normal.add(0.0f, 1.0f, 0.0f);
                            else if ((side & 0b000001) == 0) normal.add(-1.0f, 0.0f, 0.0f);
                            else if ((side & 0b100000) == 0) normal.add(0.0f, 0.0f, 1.0f);
                            else if ((side & 0b010000) == 0) normal.add(0.0f, 0.0f, -1.0f);
                            break;
                        // Adds one unit per axis, the minus side winning within an axis; exposed
                        // -x and -y give (-1,-1,0), about (-0.707,-0.707,0) after normalising.
                        case Average:
                            if ((side & 0b010000) == 0) normal.add(0.0f, 0.0f, -1.0f);
                            else if ((side & 0b100000) == 0) normal.add(0.0f, 0.0f, 1.0f);
                            if ((side & 0b000100) == 0) normal.add(0.0f, -1.0f, 0.0f);
                            else if ((side & 0b001000) == 0) normal.add(0.0f, 1.0f, 0.0f);
                            if ((side & 0b000001) == 0) normal.add(-1.0f, 0.0f, 0.0f);
                            else if ((side & 0b000010) == 0) normal.add(1.0f, 0.0f, 0.0f);
                            break;
                        default:
                            throw new GameRuntimeException("Unhandled normal map creation mode!");
                    }
                    if (!normal.isZero()) {
                        // Normalising first gives the Average sum unit length; the result is then
                        // swizzled to (x, z, -y) and mapped from [-1,1] to [0,1], so with an
                        // identity normalTransform a +z normal is stored as (0.5,1,0.5).
                        normal.nor();
                        normal.mul(normalTransform);
                        normal.set(normal.x, normal.z, -normal.y);
                        normal.add(1.0f).scl(0.5f);
                        color.set(normal.x, normal.y, normal.z, 1.0f);
                    }
                } else {
                    color.set(Color.CLEAR);
                }
                pixmap.drawPixel(screenX, screenY, Color.rgba8888(color));
            }));
        });
        return normalMap.get();
    }

    private void transformMaterialScene(VoxelCacheMemory cacheMemory, Matrix4 modelTransform, Vector2 raycastOffset) {
        materialScene = new VoxelScene(sourceScene, cacheMemory, modelTransform, raycastOffset);
    }

    private void transformNormalScene(VoxelCacheMemory cacheMemory, Matrix4 modelTransform, Vector2 raycastOffset) {
        normalScene = new VoxelScene(sourceScene, cacheMemory, modelTransform, raycastOffset);
    }

    private Pixmap rasterize(VoxelScene scene, Vector2 sampleOffset, Sampler sampler) {
        // Width is the box's x extent and height its y extent; the loop variable z walks that y
        // extent, and screenY flips it, so with height 16 row z=0 is drawn at y=15.
        IntBoundingBox aabb = scene.getAABB(new IntBoundingBox());
        int width = aabb.dims.x;
        int height = aabb.dims.y;

        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        IntVector3 raycastSample = new IntVector3();
        Vector3 raycastIntersection = new Vector3();
        for (int z = 0; z < height; z++) {
            for (int x = 0; x < width; x++) {
                int screenX = x;
                int screenY = height - 1 - z;
                boolean hit = unprojectAndRaycast(
                        aabb.orig.x + x, aabb.orig.y + z,
                        0.5f + sampleOffset.x, 0.5f + sampleOffset.y,
                        scene, raycastSample, raycastIntersection);
                if (hit) {
                    // The hit is re-sampled from the source scene and empty samples skipped, so
                    // such pixels are never drawn.
                    sourceScene.sample(raycastSample.x, raycastSample.y, raycastSample.z, VoxelSectionView.Type.Default,
                        (sampleX, sampleY, sampleZ, sampleValue) -> {
                            if (sampleValue != 0)
                                sampler.sample(pixmap, screenX, screenY, sampleX, sampleY, sampleZ, raycastIntersection, sampleValue);
                        });
                }
            }
        }
        return pixmap;
    }

    private boolean unprojectAndRaycast(int x, int y, float offsetX, float offsetY, VoxelScene scene, IntVector3 hit, Vector3 intersection) {
        // Keeps the hit whose voxel centre is nearest the ray origin; since distance starts at 0,
        // the testHit check is what lets the first hit in.
        return Box.withBoolean(testHit -> {
            testHit.set(false);
            Box.withFloat(distance -> {
                distance.set(0.0f);
                unprojectAndRaycast(x, y, offsetX, offsetY, scene, (hitX, hitY, hitZ, hitValue, intersect) -> {
                    float d = VectorMath.distance(tmpRay.origin, hitX + 0.5f, hitY + 0.5f, hitZ + 0.5f);
                    if (!testHit.get() || distance.get() > d) {
                        hit.set(hitX, hitY, hitZ);
                        intersection.set(intersect);
                        distance.set(d);
                        testHit.set(true);
                    }
                });
            });
        });
    }

    private boolean unprojectAndRaycast(int x, int y, float offsetX, float offsetY, VoxelScene scene, VoxelIntersector intersector) {
        // The origin sits one unit above the scene top and the second point one unit below its
        // bottom, e.g. mins.z 0 and size.z 10 give z 11 and -1; both points are
        // inverse-transformed before subtracting so translation cancels out of the direction.
        tmpRay.origin.set(x + offsetX, y + offsetY, scene.getMins().z + scene.getCreationSize().z + 1.0f);
        tmpRay.direction.set(x + offsetX, y + offsetY, scene.getMins().z - 1.0f);
        tmpRay.origin.mul(scene.transformInverse);
        tmpRay.direction.mul(scene.transformInverse);
        tmpRay.direction.sub(tmpRay.origin).nor();
        return sourceScene.intersectRay(VoxelSectionView.Type.Default, tmpRay, tmpAabb, tmpVec3, intersector::intersect);
    }

    // Bits -x, +x, -y, +y, -z, +z; a cleared bit marks the side the intersection lies on.
    private byte sideOfVoxelMask(int x, int y, int z, Vector3 intersection) {
        byte value = 0b111111;
        float dx = intersection.x - x;
        float dy = intersection.y - y;
        float dz = intersection.z - z;
        // Thresholds absorb float error at faces, and else-if clears at most one bit per axis; a
        // hit (2.0, 3.5, 7.99995) in voxel (2,3,7) clears -x and +z, giving 0b011110.
        if (dx < 0.0001f) value ^= 0b000001;
        else if (dx > 0.9999f) value ^= 0b000010;
        if (dy < 0.0001f) value ^= 0b000100;
        else if (dy > 0.9999f) value ^= 0b001000;
        if (dz < 0.0001f) value ^= 0b010000;
        else if (dz > 0.9999f) value ^= 0b100000;
        return value;
    }

    private byte sideOfVoxelMask(int x, int y, int z, IntBoundingBox aabb, Box.Integer neighbours) {
        sourceScene.sampleNeighbours(x, y, z, VoxelSectionView.Type.Default, aabb, neighbours);
        byte value = 0b111111;
        // A zero neighbour bit marks that side exposed; only one side per axis is cleared, minus
        // side checked first.
        if ((neighbours.get() & 0x001000) == 0) value ^= 0b000001;
        else if ((neighbours.get() & 0x004000) == 0) value ^= 0b000010;
        if ((neighbours.get() & 0x000400) == 0) value ^= 0b000100;
        else if ((neighbours.get() & 0x010000) == 0) value ^= 0b001000;
        if ((neighbours.get() & 0x000010) == 0) value ^= 0b010000;
        else if ((neighbours.get() & 0x400000) == 0) value ^= 0b100000;
        return value;
    }
}
