/*
 * Models a point light that keeps two copies of its parameters: a persisted copy in jsonData and a
 * runtime copy in runtimeData. While the light is active and casts shadows, it leases a shadow
 * cubemap from the shared pool in Graphics.pointLightShadowMaps. Each frame, vis copies
 * runtimeData into renderData and culls voxel sections and sprites within the light's radius.
 * render then draws the static and dynamic cube sides, and postprocess filters them, moving the
 * vis sets from Render through PostProcess back to None or Update. setupSampleUniforms, sample and
 * sampleStencil then feed the lighting pass from the same renderData snapshot.
 */
package com.alrovel.pulp.graphics.lights;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Predicate;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.graphics.ColorRampBlend;
import com.alrovel.game.graphics.voxel.VisSet;
import com.alrovel.game.graphics.voxel.VoxelScene;
import com.alrovel.game.graphics.voxel.VoxelSection;
import com.alrovel.game.graphics.voxel.VoxelSectionVisSet;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DVisSet;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.pulp.graphics.shapes.Shape;
import com.alrovel.pulp.graphics.utils.ScreenQuad;

@AutoDisposable
public class PointLightSource extends LightSource<PointLightData> implements Disposable {

	/**
	 * Set by obtain and returned to the pool by free; null whenever the light is inactive or not
	 * casting shadows.
	 */
	private PointLightShadowMapPool.ShadowMap shadowMap;

	/**
	 * Snapshot taken from runtimeData at the start of vis; every render, sample and uniform method
	 * reads this copy, so runtime edits take effect only after the next vis call.
	 */
	private PointLightData renderData = new PointLightData();
	/**
	 * Screen-space bounds of the visible sections, rebuilt on every setupSampleUniforms call.
	 */
	private final Rectangle occluder = new Rectangle();
	private final Circle tmpCircle = new Circle();

	/**
	 * Resolved once from jsonData.shapeTypeName, so later changes to that name have no effect on
	 * this instance.
	 */
	private Shape shape;

	/**
	 * Cube of half-extent radius around the light in graphics-world space; for example, radius
	 * (4,4,2) gives orig position-(4,4,2) and dims (8,8,4).
	 */
	private final IntBoundingBox tmpAabb = new IntBoundingBox();
	/**
	 * Same extents as tmpAabb, but centred on the position converted to shadow-world space; used
	 * for sprite overlap tests.
	 */
	private final IntBoundingBox tmpShadowAabb = new IntBoundingBox();
	private final Matrix4 tmpMatrix = new Matrix4();
	private final Vector3 tmpVec3 = new Vector3();

	public PointLightSource(PointLightData jsonData, TimeOfDay timeOfDay, boolean active) {
		super(jsonData, timeOfDay, active);
		shape = Graphics.assets.shapes.get(jsonData.shapeTypeName);
	}

	@Override
	public void dispose() {
		free();
	}

	public IntVector3 getRadius() {
		return getRadius(true);
	}

	/**
	 * The boolean overloads select between the persisted copy (true) and the runtime copy (false);
	 * the one-argument getters read the persisted copy.
	 */
	public IntVector3 getRadius(boolean persistent) {
		return persistent ? jsonData.radius : runtimeData.radius;
	}

	public void setRadius(int x, int y, int z) {
		setRadius(x, y, z, true);
	}

	/**
	 * Radius drives both the vis box and the cubemap size chosen in update, so the vis sets are
	 * invalidated after either copy changes.
	 */
	public void setRadius(int x, int y, int z, boolean persist) {
		runtimeData.radius.set(x, y, z);
		if (persist) {
			jsonData.radius.set(x, y, z);
		}
		invalidateVisSets(true, true);
	}

	/**
	 * Height has no runtime getter; this always reads the persisted value.
	 */
	public int getHeight() {
		return jsonData.height;
	}

	public void setHeight(int height) {
		// Writes both the runtime and the persisted value.
		runtimeData.height = height;
		jsonData.height = height;
		invalidateVisSets(true, true);
	}

	public float getFalloffRangeFactor() {
		return getFalloffRangeFactor(true);
	}

	public float getFalloffRangeFactor(boolean persistent) {
		return persistent ? jsonData.falloffRangeFactor : runtimeData.falloffRangeFactor;
	}

	public void setFalloffRangeFactor(float factor) {
		setFalloffRangeFactor(factor, true);
	}

	/**
	 * Falloff only reaches the shader through renderData, so no vis invalidation is needed here.
	 */
	public void setFalloffRangeFactor(float factor, boolean persist) {
		runtimeData.falloffRangeFactor = factor;
		if (persist) {
			jsonData.falloffRangeFactor = factor;
		}
	}

	public float getFalloffExp() {
		return getFalloffExp(true);
	}

	public float getFalloffExp(boolean persistent) {
		return persistent ? jsonData.falloffExp : runtimeData.falloffExp;
	}


	public void setFalloffExp(float exp) {
		setFalloffExp(exp, true);
	}


	public void setFalloffExp(float exp, boolean persist) {
		runtimeData.falloffExp = exp;
		if (persist) {
			jsonData.falloffExp = exp;
		}
	}

	public Color getColor() {
		return getColor(true);
	}

	public Color getColor(boolean persistent) {
		return persistent ? jsonData.color : runtimeData.color;
	}

	public void setColor(float r, float g, float b, float a) {
		setColor(r, g, b, a, true);
	}

	public void setColor(float r, float g, float b, float a, boolean persist) {
		runtimeData.color.set(r, g, b, a);
		if (persist) {
			jsonData.color.set(r, g, b, a);
		}
	}

	@Override
	public boolean castsShadow() {
		// Shadows also require the global cubemap switch, even when the base class has them
		// enabled.
		return Graphics.SHADOWMAP_CUBEMAPS_ENABLE && super.castsShadow();
	}

	@Override
	public void setCastsShadow(boolean castsShadow) {
		super.setCastsShadow(castsShadow);
	}

	/**
	 * A new map is leased when none is held, when the pool flags the current map for eviction, or
	 * when its size no longer matches the size derived from the runtime radius; otherwise the
	 * current map is kept.
	 */
	public void update() {
		if (active && castsShadow()) {
			int sizeToUse = Graphics.pointLightShadowMaps.getMapSizeFromRadius(runtimeData.radius);
			if (shadowMap == null || shadowMap.needEvict() || shadowMap.cubemap.getMaxMapSize() != sizeToUse) {
				obtain();
			}
		} else {
			free();
		}
	}

	/**
	 * Must run before render and the sample methods each frame, because it refreshes renderData
	 * and both bounding boxes they depend on.
	 */
	public <T extends VoxelSprite2DInstance<?>> void vis(VoxelScene scene, Iterable<T> sprites, Predicate<T> filter) {
		runtimeData.copyRenderData(renderData);

		tmpAabb.orig.set(renderData.position);
		tmpAabb.orig.sub(renderData.radius);
		tmpAabb.dims.set(renderData.radius);
		tmpAabb.dims.mul(2);

		Isometric.convertToShadowWorldPosition(tmpShadowAabb.orig, renderData.position);
		tmpShadowAabb.orig.sub(renderData.radius);
		tmpShadowAabb.dims.set(renderData.radius);
		tmpShadowAabb.dims.mul(2);

		sectionVisSet.vis(scene, tmpAabb, null);
		vis(staticSpriteVisSet, sprites, false, filter);
		vis(dynamicSpriteVisSet, sprites, true, filter);
	}

	/**
	 * Accepts any section able to produce a shadow mesh; the camera is not consulted here.
	 */
	@Override
	boolean testVisSection(Camera camera, VoxelSection section) {
		if (!section.canRenderShadowMesh()) {
			return false;
		}
		return true;
	}

	/**
	 * The overlap test moves tmpShadowAabb by minus the sprite position, tests it, and then moves
	 * it back so the next sprite sees the original box; for example, orig (10,10,0) with position
	 * (3,2,0) is tested at (7,8,0) and restored to (10,10,0).
	 */
	private <T extends VoxelSprite2DInstance<?>> void vis(VoxelSprite2DVisSet visSet, Iterable<T> sprites, boolean dynamic, Predicate<T> filter) {
		visSet.visShadows(sprites, dynamic, filter, (aabb, position) -> {
			tmpShadowAabb.orig.sub(position);
			boolean hit = aabb.overlaps(tmpShadowAabb);
			tmpShadowAabb.orig.add(position);
			return hit;
		});
	}

	/**
	 * True only while a leased map holds a cubemap.
	 */
	@Deprecated
	private boolean canRenderCubemap() {
		return shadowMap != null && shadowMap.cubemap != null;
	}

	public void render(ShaderProgram program, int lightPropertiesUniform,
			BiConsumer<Camera, VoxelSectionVisSet> onRenderSideStatic,
			BiConsumer<Camera, VoxelSprite2DVisSet> onRenderSideSpritesStatic,
			BiConsumer<Camera, VoxelSprite2DVisSet> onRenderSideSpritesDynamic) {
		if (!canRenderCubemap()) {
			return;
		}
		Isometric.convertToShadowWorldPosition(tmpVec3, renderData.position);
		// Range is the length of the radius vector; for example, radius (3,4,0) gives 5.
		float range = renderData.radius.length();
		program.setUniformf(lightPropertiesUniform, tmpVec3.x, tmpVec3.y, tmpVec3.z, range);

		// Sections and static sprites share one static render, so either set being in Render
		// redraws both, and both then move to PostProcess.
		boolean renderStatic = sectionVisSet.getVisState() == VisSet.VisState.Render || staticSpriteVisSet.getVisState() == VisSet.VisState.Render;
		if (renderStatic) {
			shadowMap.cubemap.renderStatic(tmpVec3.x, tmpVec3.y, tmpVec3.z, range, camera -> {
				onRenderSideStatic.accept(camera, sectionVisSet);
				onRenderSideSpritesStatic.accept(camera, staticSpriteVisSet);
			});
			sectionVisSet.setVisState(VisSet.VisState.PostProcess);
			staticSpriteVisSet.setVisState(VisSet.VisState.PostProcess);
		}

		// Dynamic sprites are checked and rendered independently of the static state.
		boolean renderDynamic = dynamicSpriteVisSet.getVisState() == VisSet.VisState.Render;
		if (renderDynamic) {
			shadowMap.cubemap.renderDynamicSprites(tmpVec3.x, tmpVec3.y, tmpVec3.z, range,
					camera -> onRenderSideSpritesDynamic.accept(camera, dynamicSpriteVisSet));
			dynamicSpriteVisSet.setVisState(VisSet.VisState.PostProcess);
		}
	}

	public void postprocess(ShaderProgram program, int mvpUniform, int texCoordXformUniform, ScreenQuad quad, int pass) {
		if (!canRenderCubemap()) {
			return;
		}

		// Runs the cubemap postprocess if any of the three sets is waiting in PostProcess.
		boolean postprocess = sectionVisSet.getVisState() == VisSet.VisState.PostProcess ||
				staticSpriteVisSet.getVisState() == VisSet.VisState.PostProcess ||
				dynamicSpriteVisSet.getVisState() == VisSet.VisState.PostProcess;

		if (postprocess) {
			shadowMap.cubemap.postprocess(program, mvpUniform, texCoordXformUniform, quad, pass);

			// After pass 1, static sets drop to None, so render skips them until something sets
			// them back to Render; dynamic sprites go to Update to be refreshed.
			if (pass == 1) {
				sectionVisSet.setVisState(VisSet.VisState.None);
				staticSpriteVisSet.setVisState(VisSet.VisState.None);
				dynamicSpriteVisSet.setVisState(VisSet.VisState.Update);
			}
		}
	}

	public void sampleStencil(ShaderProgram program, int modelTransformUniform) {
		Isometric.convertToShadowWorldPosition(tmpVec3, renderData.position);
		// Model matrix scales the shape by the radius and places it at the shadow-world light
		// position; sample builds the identical matrix.
		tmpMatrix.setToScaling(renderData.radius.x, renderData.radius.y, renderData.radius.z);
		tmpMatrix.setTranslation(tmpVec3);

		shape.render(program, modelTransformUniform, tmpMatrix, renderData.radius.z, renderData.height);
	}

	public void sample(ShaderProgram program, int modelTransformUniform) {
		Isometric.convertToShadowWorldPosition(tmpVec3, renderData.position);
		tmpMatrix.setToScaling(renderData.radius.x, renderData.radius.y, renderData.radius.z);
		tmpMatrix.setTranslation(tmpVec3);

		shape.render(program, modelTransformUniform, tmpMatrix, renderData.radius.z, renderData.height);
	}

	public void setupSampleUniforms(ShaderProgram program, boolean castsShadow,
									int modelTransformInverseUniform,
									int lightPositionUniform, int lightPropertiesUniform,
									int lightRangeUniform, int lightColorUniform,
									ColorRampBlend paletteBlend, Color tmpColor,
									Camera camera, int vertexXformUniform) {
		if (castsShadow) {
			// With shadows requested but no cubemap, this returns before setting any uniform.
			if (!canRenderCubemap()) {
				return;
			}
			shadowMap.cubemap.bind(3, 4);
		}

		Isometric.convertToShadowWorldPosition(tmpVec3, renderData.position);
		// The fourth component carries the light height alongside the position.
		program.setUniformf(lightPositionUniform, tmpVec3.x, tmpVec3.y, tmpVec3.z, renderData.height);

		tmpMatrix.setToScaling(renderData.radius.x, renderData.radius.y, renderData.radius.z);
		tmpMatrix.setTranslation(tmpVec3);
		// The shader receives the inverse model transform, mapping shadow-world positions into the
		// shape's unit space.
		tmpMatrix.inv();
		program.setUniformMatrix(modelTransformInverseUniform, tmpMatrix);

		// normalsScale is clamped to at least 0.05 before upload.
		program.setUniformf(lightPropertiesUniform, renderData.intensity, Math.max(renderData.normalsScale, 0.05f),
				renderData.falloffRangeFactor, renderData.falloffExp);

		// A negative location means the shader has no range uniform, so the upload is skipped.
		if (lightRangeUniform >= 0) {
			program.setUniformf(lightRangeUniform, renderData.radius.length());
		}

		paletteBlend.blendLightColor(tmpColor, renderData.color);
		// Colour is premultiplied by alpha and sent with alpha 1; for example, blended (1,0.5,0)
		// with alpha 0.5 becomes (0.5,0.25,0,1).
		program.setUniformf(lightColorUniform, tmpColor.r*renderData.color.a, tmpColor.g*renderData.color.a,
				tmpColor.b*renderData.color.a, 1f);

		// grow the occluder rectangle to enclose the projected bounds of all visible sections
		occluder.width = 0;
		occluder.height = 0;
		sectionVisSet.accept(camera, (ctx, section) -> {
			final IntBoundingBox aabb = section.shadowAabb;
			project(tmpCircle, ctx, aabb, tmpVec3);
			final float x = tmpCircle.x;
			final float y = tmpCircle.y;
			final float r = tmpCircle.radius;
			// A near-zero area marks the rectangle as empty, so the first section seeds it with
			// its circle's bounding square; for example, centre (10,20) and r=5 gives
			// (5,15,10,10), and later circles only grow it.
			if (occluder.area() < 0.0001f) {
				occluder.set(x - r, y - r, r*2, r*2);
			} else {
				occluder.merge(x - r, y - r);
				occluder.merge(x + r, y + r);
			}
		});
		// With no visible sections, width and height stay 0, while x and y keep whatever values
		// they held before.
		program.setUniformf(vertexXformUniform, occluder.x, occluder.y, occluder.width, occluder.height);
	}

	private void obtain() {
		int sizeToUse = Graphics.pointLightShadowMaps.getMapSizeFromRadius(runtimeData.radius);
		// The current map is released before leasing, so at most one map is held at a time, and
		// invalidating the vis sets forces the new cubemap to be filled.
		free();
		shadowMap = Graphics.pointLightShadowMaps.obtain(sizeToUse);
		invalidateVisSets(true, true);
	}

	/**
	 * Safe to call repeatedly, because the null check and reset make a second call do nothing.
	 */
	private void free() {
		if (shadowMap != null) {
			Graphics.pointLightShadowMaps.free(shadowMap);
			shadowMap = null;
		}
	}

	public void draw(Batch batch, int index, int x, int y, int width, int height) {
		if (!canRenderCubemap()) {
			return;
		}
		// Draws the given cubemap index into the batch rectangle; nothing is drawn without a
		// cubemap.
		shadowMap.cubemap.draw(batch, index, x, y, width, height);
	}

	public boolean intersectRay(Ray ray, Vector3 scale) {
		// Picks against the persisted position, with y offset by z, rather than the renderData
		// snapshot.
		tmpVec3.set(jsonData.position.x, jsonData.position.y + jsonData.position.z, jsonData.position.z);
		return shape.intersectRay(ray, scale, tmpVec3);
	}

	@Override
	public AttributeContainer getContainer() {
		return jsonData.attributes;
	}

	@Override
	public boolean isInside(int x, int y) {
		// Point lights never report tile containment.
		return false;
	}

	@Override
	public IntVector2 getTileCoordinates() {
		// Returns a new vector on each call, derived from the persisted x and y.
		IntVector2 tileXY = new IntVector2();
		Queries.tiles.getTileFromGraphicsWorld(tileXY, jsonData.position.x, jsonData.position.y);
		return tileXY;
	}
}
