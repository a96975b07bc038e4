/*
 * Wraps a light's data in two copies: the persistent jsonData passed in and runtimeData made from
 * it at construction. Getters and setters with a persistent or persist flag pick or update one
 * copy. Setters always write the runtime copy and write the persistent one only when asked, while
 * normals scale, shadow casting and shadow mode always go to both. Most changes clear the light's
 * three visibility sets, whose section test each subclass supplies through testVisSection. A
 * static helper fits a screen-space circle around a box's projected corners for use by subclasses.
 */
package com.alrovel.pulp.graphics.lights;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.game.graphics.voxel.VoxelSection;
import com.alrovel.game.graphics.voxel.VoxelSectionVisSet;
import com.alrovel.game.graphics.voxel.VoxelSprite2DVisSet;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.LightDataProvider;

public abstract class LightSource<T extends LightDataProvider<T>> implements AttributeObject {

    protected T jsonData;
    protected T runtimeData;
    protected boolean active;
    protected TimeOfDay timeOfDay;

    /**
     * The method reference binds this light's testVisSection, so section membership is decided by
     * the concrete subclass; field initialisers like this run before the constructor body.
     */
    VoxelSectionVisSet<Camera> sectionVisSet = new VoxelSectionVisSet<>(32, this::testVisSection);
    VoxelSprite2DVisSet staticSpriteVisSet = new VoxelSprite2DVisSet(false, 64);
    VoxelSprite2DVisSet dynamicSpriteVisSet = new VoxelSprite2DVisSet(true, 16);

    public LightSource(T jsonData, TimeOfDay timeOfDay, boolean active) {
        this.jsonData = jsonData;
        this.runtimeData = jsonData.getCopy();
        this.timeOfDay = timeOfDay;
        this.active = active;
    }

    @SuppressWarnings("unchecked")
    public static <T extends LightDataProvider<T>> T copyOf(LightSource<T> other) {
        // Uses the other light's persistent data, not its runtime data, so runtime-only changes
        // are not carried over.
        return other.jsonData.getCopy();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        // Toggling activity clears all three vis sets, static and dynamic alike.
        invalidateVisSets(true, true);
    }

    public boolean isVisibleAtTimeOfDay(TimeOfDay timeOfDay) {
        return this.timeOfDay.matches(timeOfDay);
    }

    public void setTimeOfDay(TimeOfDay timeOfDay) {
        this.timeOfDay = timeOfDay;
        invalidateVisSets(true, true);
    }

    public IntVector3 getPosition() {
        return getPosition(true);
    }

    public IntVector3 getPosition(boolean persistent) {
        return persistent ? jsonData.getPosition() : runtimeData.getPosition();
    }

    public void setPosition(int x, int y, int z) {
        setPosition(x, y, z, true);
    }

    /**
     * The runtime position always moves, but the persistent one follows only when persist is true,
     * so after a non-persisted move getPosition(false) and getPosition() can differ.
     */
    public void setPosition(int x, int y, int z, boolean persist) {
        runtimeData.getPosition().set(x, y, z);
        if (persist) {
            jsonData.getPosition().set(x, y, z);
        }
        invalidateVisSets(true, true);
    }

    public float getIntensity() {
        return getIntensity(true);
    }

    public float getIntensity(boolean persistent) {
        return persistent ? jsonData.getIntensity() : runtimeData.getIntensity();
    }

    public void setIntensity(float intensity) {
        setIntensity(intensity, true);
    }

    /**
     * Unlike the position and shadow setters, an intensity change leaves the vis sets as they are.
     */
    public void setIntensity(float intensity, boolean persist) {
        if (persist) {
            jsonData.setIntensity(intensity);
        }
        runtimeData.setIntensity(intensity);
    }

    public float getNormalsScale() {
        return jsonData.getNormalsScale();
    }

    public void setNormalsScale(float scale) {
        jsonData.setNormalsScale(scale);
        runtimeData.setNormalsScale(scale);
        invalidateVisSets(true, true);
    }

    public boolean castsShadow() {
        return jsonData.castsShadow();
    }

    public void setCastsShadow(boolean castsShadow) {
        jsonData.setCastsShadow(castsShadow);
        runtimeData.setCastsShadow(castsShadow);
        invalidateVisSets(true, true);
    }

    public boolean isCastShadowMode(LightDataProvider.CastShadowMode mode) { return jsonData.isCastShadowMode(mode); }

    public LightDataProvider.CastShadowMode getCastShadowMode() { return jsonData.getCastShadowMode(); }

    public void setCastShadowMode(LightDataProvider.CastShadowMode mode) {
        jsonData.setCastShadowMode(mode);
        runtimeData.setCastShadowMode(mode);
        invalidateVisSets(true, true);
    }

    public String getScriptName(boolean persistent) {
        return persistent ? jsonData.getScriptName() : runtimeData.getScriptName();
    }
    public void setScriptName(String name, boolean persist) {
        if (persist) {
            jsonData.setScriptName(name);
        }
        runtimeData.setScriptName(name);
    }

    /**
     * forStatic clears the section set and the static sprite set, while forDynamic clears only the
     * dynamic sprite set.
     */
    public void invalidateVisSets(boolean forStatic, boolean forDynamic) {
        if (forStatic) {
            sectionVisSet.invalidate();
            staticSpriteVisSet.invalidate();
        }
        if (forDynamic) {
            dynamicSpriteVisSet.invalidate();
        }
    }
    /**
     * Subclass test that decides whether a voxel section belongs in sectionVisSet for the given
     * camera.
     */
    abstract boolean testVisSection(Camera camera, VoxelSection section);

    public VoxelSectionVisSet getSectionVisSet() { return sectionVisSet; }
    public VoxelSprite2DVisSet getStaticSpriteVisSet() { return staticSpriteVisSet; }
    public VoxelSprite2DVisSet getDynamicSpriteVisSet() { return dynamicSpriteVisSet; }
    public T getJsonData() { return jsonData; }

    //Shared projection logic
    protected static void project (Circle out, Camera camera, IntBoundingBox aabb, Vector3 tmpV0) {
        // The corner (0,0,0) seeds a zero-radius circle at its projected x and y; the projected
        // depth in z is dropped.
        project(tmpV0, camera, aabb, 0,0,0);
        out.set(tmpV0.x, tmpV0.y, 0f);
        // i from 1 to 7 picks the other corners, with the x offset from bit 2, y from bit 1 and z
        // from bit 0, so i=6 gives (1,1,0).
        for (int i=1; i<8; i++) {
            project(tmpV0, camera, aabb, i/4, (i/2)%2, (i)%2);
            extend(out, tmpV0);
        }
    }

    private static void project(Vector3 out, Camera camera, IntBoundingBox aabb, int x, int y, int z) {
        // Each corner is orig plus dims scaled by 0 or 1 per axis, and the 0,0,1,1 viewport gives
        // x and y in unit window coordinates rather than pixels.
        camera.project(out.set(aabb.orig.x + aabb.dims.x*x, aabb.orig.y + aabb.dims.y*y, aabb.orig.z + aabb.dims.z*z),
                0,0,1,1);
    }

    private static void extend(Circle avg, Vector3 p) {
        // Circle.contains counts points on the edge as inside, so reaching the division below
        // means d is greater than zero.
        if (avg.contains(p.x, p.y)) return;
        // Grows the circle so it holds the old circle and puts the point on the edge: centre (0,0)
        // with radius 0 and point (2,0) gives centre (1,0) and radius 1. Earlier points stay
        // inside.
        float d = Vector2.dst(avg.x, avg.y, p.x, p.y);
        float r = .5f*(avg.radius + d);
        // t is the fraction of d by which the centre slides toward the point, equal to the growth
        // in radius divided by d.
        float t = (r - avg.radius)/d;
        float x = avg.x + (p.x - avg.x)*t;
        float y = avg.y + (p.y - avg.y)*t;
        avg.set(x, y, r);
    }
}
