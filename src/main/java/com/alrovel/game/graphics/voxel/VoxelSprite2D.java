/*
 * Wraps a voxel sprite animation built from atlas or pixmap regions and forwards frame, bounds,
 * texture and shadow-mesh queries to it. When the sprite data asks for shadow data, loading runs
 * in two steps: loadResource queues a ResourceJob that reads a cached .bin file on the executor,
 * then finalizeLoadResource waits for it and creates the shadow mesh. Sprites whose cache file
 * reports the same non-zero content hash share shadow mesh data through a static map, where one
 * sprite per hash is the owner that uploads the mesh and disposes it last. The state moves from
 * LoadAsync to LoadAsyncPending, then FinalizeLoad, then Ready, or to ExceptionThrown if the job
 * fails.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.concurrent.AsyncTask;
import com.badlogic.gdx.concurrent.AsyncTaskExecutor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.LongMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.assets.PakFileReader;
import com.alrovel.game.assets.meta.MetaDataEnum;
import com.alrovel.game.graphics.meshes.TriangleMeshObject;
import com.alrovel.game.resources.Resource;
import com.alrovel.game.resources.ResourceState;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

@AutoDisposable
public class VoxelSprite2D implements Resource, Disposable {

	private final CRC32 resourceName;

	private final VoxelSprite2DData jsonData;

	private final FileHandle cacheFile;
	private final VoxelSprite2DAnimation animation;

	public VoxelSprite2D(PixmapAtlas spriteAtlas, Array<Pixmap> spriteNormalMaps,
						 Array<Pixmap> spriteDepthMaps, VoxelSprite2DData jsonData) {

		this.jsonData = jsonData;
		// The CRC32 of the name is computed once here and returned by getResourceName.
		this.resourceName = CRC32.calculateString(jsonData.name);
		PixmapAtlas.AtlasRegion region = spriteAtlas.findRegion(jsonData.name);
		animation = new VoxelSprite2DAnimation(region, spriteNormalMaps,
				jsonData.hasDepthMap ? spriteDepthMaps : null,
				jsonData.animation);

		// Only this case needs the async load; for example, an animated sprite resolves to the
		// atlas folder, then anims, assetPath and finally name.bin, while a still sprite uses
		// sprites instead of anims.
		if(jsonData.animation.buildShadowData) {
			cacheFile = spriteAtlas.getFolder()
					.child(jsonData.hasAnimation() ? "anims" : "sprites")
					.child(jsonData.assetPath)
					.child(jsonData.name + ".bin");
		}
		else {
			cacheFile = null;
			// Without shadow data the sprite is Ready at once, and cacheFile stays null, which
			// ResourceJob asserts against.
			resourceState.set(ResourceState.Ready);
		}
	}

	/**
	 * This constructor never has a cache file, so the sprite is always Ready and keeps no shared
	 * content hash.
	 */
	public VoxelSprite2D(PixmapRegion colorIndexMap, PixmapRegion normalMap, PixmapRegion depthMap,
						 int atlasPageIndex, Texture colorIndexMapTexture, VoxelSprite2DData jsonData) {
		this.jsonData = jsonData;
		this.resourceName = CRC32.calculateString(jsonData.name);
		animation = new VoxelSprite2DAnimation(colorIndexMap, normalMap, depthMap,
				atlasPageIndex, colorIndexMapTexture, jsonData.animation);

		cacheFile = null;
		resourceState.set(ResourceState.Ready);
	}

	@Override
	public void dispose() {
		releaseSharedContent();
	}

	public String getName() {
		return jsonData.name;
	}

	public CRC32 getResourceName(){
		return resourceName;
	}

	public int getAtlasPageIndex() {
		return animation.getAtlasPageIndex();
	}

	public boolean hasAnimation() {
		return jsonData.hasAnimation();
	}

	public VoxelSprite2DAnimation getAnimation() {
		return animation;
	}

	public VoxelSprite2DData getJsonData() {
		return jsonData;
	}

	/**
	 * One instance is shared by every sprite through getAabb, so changing the returned box changes
	 * this fallback everywhere.
	 */
	private static final IntBoundingBox defaultAabb = new IntBoundingBox(IntVector3.ZERO, IntVector3.ONE);

	/**
	 * Fills the caller's box for frame i, but returns the shared unit box when the area is zero,
	 * so callers must use the return value rather than their own argument.
	 */
	public IntBoundingBox getAabb(IntBoundingBox aabb, int i) {
		animation.getAabb(aabb, i);
		// fall back to a unit box when the frame has no extent
		if(aabb.area() == 0) {
			return defaultAabb;
		}
		return aabb;
	}

	public PixmapRegion getPixmapRegion(int i, PixmapRegion region) {
		return animation.getPixmapRegion(i, region);
	}

	public void getTextureRegion(int i, TextureRegion region) {
		animation.getTextureRegion(i, region);
	}

	/**
	 * Owners upload their own mesh data; a sprite with no content hash keeps the default owner
	 * flag and uploads too. Non-owners reuse the owner's mesh reference, and getContentOwner
	 * throws IllegalStateException if no owner is registered.
	 */
	private void createShadowMesh() {
		if(isContentOwner) {
			animation.uploadMeshData();
		}
		else {
			VoxelSprite2D owner = getContentOwner(contentHash);
			animation.sharedShadowMesh = owner.animation.sharedShadowMesh;
		}
	}

	public boolean useDepthMap(int frame) {
		return animation.useDepthMap(frame);
	}

	public boolean isPrebuiltMesh() {
		// Only the first frame's Extrude metadata decides this, so the frame list must not be
		// empty; a missing entry means the mesh is not prebuilt.
		MetaDataEnum extrudeModeEnum = (MetaDataEnum)jsonData.animation.frames.get(0).metaData.get("Extrude");
		if(extrudeModeEnum == null) return false;
		VoxelSprite2DShadowData.ExtrudeMode extrudeMode =
				(VoxelSprite2DShadowData.ExtrudeMode)extrudeModeEnum.anEnum;
		return extrudeMode == VoxelSprite2DShadowData.ExtrudeMode.PrebuiltMesh;
	}

	public boolean canRenderShadowMesh() {
		return animation.canRenderShadowMesh();
	}

	public float getShadowMeshRotation(int spriteFrame) {
		return animation.getShadowMeshRotation(spriteFrame);
	}

	public void setShadowMeshRotation(int spriteFrame, float rot) {
		animation.setShadowMeshRotation(spriteFrame, rot);
	}

	public Vector2 getShadowMeshAnchorOffset(int spriteFrame) {
		return animation.getShadowMeshAnchorOffset(spriteFrame);
	}

	public Vector2 getShadowMeshPositionOffset(int spriteFrame) {
		return animation.getShadowMeshPositionOffset(spriteFrame);
	}

	public void bindShadowMesh() {
		animation.bindShadowMesh();
	}

	public void renderShadowMesh(int spriteFrame) {
		// Index errors for a bad frame are logged and swallowed, so one broken sprite does not
		// stop the render pass.
		try {
			animation.renderShadowMesh(spriteFrame);
		}
		catch (IndexOutOfBoundsException e) {
			GameStatics.log.error("failed to render shadow mesh for sprite '{}', frame {}",
					jsonData.name, spriteFrame);
			e.printStackTrace();
		}
	}

	public void renderWireframeShadowMesh(int spriteFrame) {
		animation.renderWireframeShadowMesh(spriteFrame);
	}

	public boolean renderFootprint(int spriteFrame, ShapeRenderer shapeRenderer, Vector3 extCoord, int voxelSize) {
		return animation.renderFootprint(spriteFrame, shapeRenderer, extCoord, voxelSize);
	}

	public TriangleMeshObject getSeparateMesh() {
		return animation.getSeparateMesh();
	}

	public float getSeparateMeshRotation() {
		return animation.getSeparateMeshRotation();
	}

	// resource interface

	private final AtomicReference<ResourceState> resourceState = new AtomicReference<>(ResourceState.LoadAsync);
	/**
	 * Set by loadResource and cleared by finalizeLoadResource; checkResourceState dereferences it,
	 * so it must only run between those two calls.
	 */
	private AsyncTask<Resource.Job> resourceTask;
	private volatile Throwable resourceExceptionCause;

	@Override
	public ResourceState getResourceState() {
		return resourceState.get();
	}

	@Override
	public AsyncTask<Resource.Job> loadResource(AsyncTaskExecutor executor) {
		final ResourceJob job = new ResourceJob();
		resourceTask = new AsyncTask<>(job);
		executor.execute(resourceTask);
		// A compare-and-set keeps a FinalizeLoad or ExceptionThrown state already written by a
		// fast job from being overwritten.
		resourceState.compareAndSet(ResourceState.LoadAsync, ResourceState.LoadAsyncPending);
		return resourceTask;
	}

	@Override
	public void checkResourceState() {
		boolean isStatePending = resourceState.get() == ResourceState.LoadAsyncPending;
		boolean isTaskCompleted = resourceTask.isCompleted();
		// If the job finished before loadResource moved the state to pending, the job's own
		// compare-and-set failed and the state is stuck at LoadAsyncPending; this step moves it to
		// FinalizeLoad.
		if(isStatePending && isTaskCompleted) {
			if(resourceState.compareAndSet(ResourceState.LoadAsyncPending, ResourceState.FinalizeLoad)) {
				GameStatics.log.warn("pending sprite resource, un-blocking");
			}
		}
	}

	@Override
	public void finalizeLoadResource() {
		try {
			// The callback creates the shadow mesh before the state becomes Ready. If the wait is
			// interrupted, the state stays FinalizeLoad, and the task reference is cleared either
			// way.
			resourceTask.await(job -> {
				createShadowMesh();
				resourceState.compareAndSet(ResourceState.FinalizeLoad, ResourceState.Ready);
			});
		} catch (InterruptedException ignore) {
			// interrupted while waiting; the resource stays unfinished
		}
		finally {
			resourceTask = null;
		}
	}

	@Override
	public Throwable getExceptionCause() {
		return resourceExceptionCause;
	}

	private class ResourceJob extends Resource.Job {
		@Override
		public void run() throws Exception {
			assert cacheFile != null;
			try {
				PakFileReader.read(cacheFile.path(), jsonData.cacheFileHash,
						(hash, file) -> {
							// When another sprite already owns this hash, its shadow data is
							// copied in and the file body is not read.
							if(setupSharedContent(hash)) return null;
							try(VoxelSprite2DAnimationReader reader =
									new VoxelSprite2DAnimationReader(file)) {
								reader.read(animation);
								return null;
							} catch (Exception e) {
								throw new IOException(e);
							}
						});
				// This fails harmlessly if the state is not yet pending, and checkResourceState
				// recovers it.
				resourceState.compareAndSet(ResourceState.LoadAsyncPending, ResourceState.FinalizeLoad);
			} catch (Exception e) {
				// The exception is recorded for getExceptionCause and rethrown, so the task also
				// completes with the failure.
				resourceState.set(ResourceState.ExceptionThrown);
				resourceExceptionCause = e;
				throw e;
			}
		}
	}

	// shared content methods

	private boolean isContentOwner = true;
	/**
	 * Zero means the sprite takes no part in sharing; setupSharedContent sets this field.
	 */
	private long contentHash = 0;	//uninitialized;
	/**
	 * Maps a content hash to every sprite that uses it; all access is synchronized on this map.
	 */
	private static final LongMap<Array<VoxelSprite2D>> contentHashes = new LongMap<>();	//content hash to resource set

	private boolean setupSharedContent(long hash) {
		contentHash = hash;
		// The caller then reads the file itself, and the sprite stays an owner with no entry in
		// the map.
		if(hash == 0) return false; //hash of 0 is equivalent to not having hash defined
		VoxelSprite2D owner;
		synchronized (contentHashes) {
			if(!contentHashes.containsKey(hash)) {
				// The first sprite registered for a hash becomes its owner and must load the data
				// itself.
				Array<VoxelSprite2D> set = new Array<>(false, 0);
				set.add(this);

				isContentOwner = true;
				contentHashes.put(hash, set);
				return false;
			}
			else {
				isContentOwner = false;
				Array<VoxelSprite2D> set = contentHashes.get(hash);
				set.add(this);

				owner = getContentOwner(set);
			}
		}
		// transfer shadow mesh data
		int dstFrames = animation.getNumberOfAnimationFrames();
		int srcFrames = owner.animation.getNumberOfAnimationFrames();
		for(int i = 0; i < dstFrames; i++) {
			VoxelSprite2DAnimationFrame to = animation.getFrame(i);
			VoxelSprite2DAnimationFrame from = owner.animation.getFrame(Math.min(i, srcFrames - 1));

			to.setSharedShadowMeshData(from);
		}
		return true;
	}

	private void releaseSharedContent() {
		// A sprite without a hash never shared anything, so it disposes its own animation
		// directly.
		if(contentHash == 0) {
			AutoDisposer.dispose(animation);
			return;
		}
		synchronized (contentHashes) {
			Array<VoxelSprite2D> set = contentHashes.get(contentHash);
			set.removeValue(this, true);

			// Non-owners only leave the set. An owner with other sprites left hands over ownership
			// without disposing, and only the last one out disposes the animation.
			if(!isContentOwner) return; //only owner can release shared contents
			if(set.size == 0) {
				contentHashes.remove(contentHash);
				AutoDisposer.dispose(animation);
			}
			else {
				// The first remaining sprite becomes owner, so it is the one that disposes once
				// the set empties.
				set.first().isContentOwner = true;
			}
		}
	}

	private static VoxelSprite2D getContentOwner(long hash) {
		synchronized (contentHashes) {
			return getContentOwner(contentHashes.get(hash));
		}
	}

	/**
	 * Returns the first sprite marked as owner, and throws if the hash has no set or the set has
	 * no owner.
	 */
	private static VoxelSprite2D getContentOwner(Array<VoxelSprite2D> set) {
		if(set == null) {
			throw new IllegalStateException();
		}
		for(VoxelSprite2D sprite : set) {
			if(sprite.isContentOwner) {
				return sprite;
			}
		}
		throw new IllegalStateException();
	}
}
