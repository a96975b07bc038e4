/*
 * Holds a directional light's ambient, angle and azimuth, each kept in a runtime copy and a
 * persisted jsonData copy. When its section vis set is in the Update state, vis rebuilds a list of
 * occluder circles by projecting each section that the shadow section vis set accepts. It also
 * builds a padded bounding box over those sections. The section and sprite tests then accept an
 * item only if its projected circle overlaps or lies inside one of those occluders. Changing angle
 * or azimuth invalidates the vis sets, and the light has no tile position: isInside is always
 * false and the tile coordinates are (-1,-1).
 */
package com.alrovel.pulp.graphics.lights;

import com.badlogic.gdx.function.Predicate;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.alrovel.game.graphics.voxel.VisSet;
import com.alrovel.game.graphics.voxel.VoxelScene;
import com.alrovel.game.graphics.voxel.VoxelSection;
import com.alrovel.game.graphics.voxel.VoxelSectionVisSet;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DVisSet;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.DirectionalLightData;

public class DirectionalLightSource extends LightSource<DirectionalLightData> {

    /**
     * Circles come from occludersPool and are returned to it before each rebuild, so rebuilding
     * reuses objects instead of allocating new ones.
     */
    private final Array<Circle> occluders                           = new Array<>(64);
    private final IntBoundingBox occludersAabb                      = new IntBoundingBox();
    private final IntBoundingBox tmpAabb                            = new IntBoundingBox();
    private final Vector3 tmpV0                                     = new Vector3();
    private final Circle tmpCircle                                  = new Circle();
    private final Pool<Circle> occludersPool                        = new Pool<Circle>() {
        @Override
        protected Circle newObject() {
            return new Circle();
        }
    };

    public DirectionalLightSource(DirectionalLightData jsonData, boolean active) {
        super(jsonData, TimeOfDay.Always, active);
    }

    @Override
    public AttributeContainer getContainer() {
        return null;
    }

    public float getAmbient()                { return getAmbient(true); }
    /**
     * With persist true, reads come from jsonData. Setters always write the runtime copy and write
     * jsonData only when persist is true, so after setAmbient(0.3f, false) getAmbient() still
     * returns the old stored value.
     */
    public float getAmbient(boolean persist) { return persist ? jsonData.ambient : runtimeData.ambient; }
    public void setAmbient(float set)        { setAmbient(set, true); }
    public void setAmbient(float set, boolean persist) {
        runtimeData.ambient = set;
        if(persist) jsonData.ambient = set;
    }

    public float getAngle()                { return getAngle(true); }
    public float getAngle(boolean persist) { return persist ? jsonData.angle : runtimeData.angle; }
    public void setAngle(float set)        { setAngle(set, true); }
    /**
     * Unlike ambient, angle and azimuth change where shadows fall, so both section and sprite vis
     * sets are invalidated.
     */
    public void setAngle(float set, boolean persist) {
        runtimeData.angle = set;
        if(persist) jsonData.angle = set;
        invalidateVisSets(true, true);
    }

    public float getAzimuth()                { return getAzimuth(true); }
    public float getAzimuth(boolean persist) { return persist ? jsonData.azimuth : runtimeData.azimuth; }
    public void setAzimuth(float set)        { setAzimuth(set, true); }
    public void setAzimuth(float set, boolean persist) {
        runtimeData.azimuth = set;
        if(persist) jsonData.azimuth = set;
        invalidateVisSets(true, true);
    }

    @Override
    public boolean isInside(int x, int y) { return false; }

    @Override
    public IntVector2 getTileCoordinates() { return new IntVector2(-1, -1); }

    /**
     * The occluders are rebuilt only in the Update state; otherwise the previous circles and box
     * are reused as they are.
     */
    public <T extends VoxelSprite2DInstance<?>> void vis(Camera camera, VoxelSectionVisSet<?> shadowSectionVisSet, VoxelScene scene, Iterable<T> sprites, Predicate<T> spritePredicate) {
        boolean needsUpdate = sectionVisSet.getVisState() == VisSet.VisState.Update;
        if(needsUpdate) {
            occludersPool.freeAll(occluders);
            occluders.clear();
            // Zero dims give an area of 0, so the first accepted section sets the box instead of
            // extending a box from the origin.
            occludersAabb.dims.set(IntVector3.ZERO);

            shadowSectionVisSet.accept(camera, (ctx, section) -> {
                Circle circle = occludersPool.obtain();
                IntBoundingBox aabb = section.shadowAabb;
                project(circle, ctx, aabb, tmpV0);
                occluders.add(circle);

                // The box grows from each section's aabb, while the circles use shadowAabb.
                if(occludersAabb.area() == 0) occludersAabb.set(section.aabb);
                else occludersAabb.extend(section.aabb);
            });

            // grow the occluder bounds by 256 on each side in x and y
            occludersAabb.orig.sub(256, 256, 0);
            // For example, orig (0,0,0) with dims (100,100,10) becomes orig (-256,-256,0) with
            // dims (612,612,10). This happens only on a rebuild, so the box is padded once per
            // rebuild.
            occludersAabb.dims.add(512, 512, 0);
        }

        // Both sprite sets go through the same occluder test with the same camera.
        sectionVisSet.vis(scene, occludersAabb, camera);
        vis(staticSpriteVisSet, camera, sprites, spritePredicate);
        vis(dynamicSpriteVisSet, camera, sprites, spritePredicate);
    }

    @Override
    boolean testVisSection(Camera camera, VoxelSection section) {
        // Sections that cannot render a shadow mesh are rejected before any projection is done.
        if(!section.canRenderShadowMesh()) return false;
        IntBoundingBox aabb = section.shadowAabb;
        project(tmpCircle, camera, aabb, tmpV0);
        return overlaps(tmpCircle);
    }

    /**
     * The sprite's box is moved by its position before projection, and the shared tmpAabb and
     * tmpCircle are reused for each sprite.
     */
    private <T extends VoxelSprite2DInstance<?>> void vis(VoxelSprite2DVisSet visSet, Camera camera, Iterable<T> sprites, Predicate<T> spritePredicate) {
        visSet.visShadows(sprites, false, spritePredicate, (aabb, pos) -> {
            tmpAabb.set(aabb);
            tmpAabb.orig.add(pos);
            project(tmpCircle, camera, tmpAabb, tmpV0);
            return overlaps(tmpCircle);
        });
    }

    /**
     * Scans the occluders in order and returns on the first overlap or containment. With no
     * occluders it returns false, so nothing passes until vis has built the list.
     */
    private boolean overlaps(Circle circle) {
        for(Circle c : occluders) if(c.overlaps(circle) || c.contains(circle)) return true;
        return false;
    }
}
