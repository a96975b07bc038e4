/*
 * Represents a voxel sprite resource, with per-view data tied to a region in a sprite atlas and a
 * scene, shadow mesh and view geometry loaded in the background from a pak cache file.
 * loadResource sends a ResourceJob to an executor, and finalizeLoadResource waits for it and marks
 * the sprite Ready, so it must be called after loadResource. Sprites whose cache content reports
 * the same nonzero hash share one copy of that content through a static map. The first sprite
 * registered for a hash owns the content; later ones wait on the owner's latch and copy its
 * references. On dispose, ownership passes to another member, or the content is disposed when the
 * set becomes empty.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.concurrent.AsyncTask;
import com.badlogic.gdx.concurrent.AsyncTaskExecutor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.LongMap;
import com.alrovel.game.assets.PakFileReader;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.alrovel.game.resources.Resource;
import com.alrovel.game.resources.ResourceState;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@AutoDisposable
public class VoxelSprite implements Resource, Disposable {
	/**
	 * CRC32 of the sprite's name, computed the same way in both constructors.
	 */
	private final CRC32 resourceName;
	// json data for frame indexing and pixel sizes
	private final VoxelSpriteData jsonData;
	private PixmapAtlas.AtlasRegion spriteSheetRegion;
	// may be shared with other sprites of the same content
	VoxelScene scene;
	VoxelShadowMesh shadowMeshData;
	private final Array<VoxelSpriteView> views;

	private final FileHandle cacheFile;
	private final VoxelCacheMemory cacheMemory;

	/**
	 * Moves to LoadAsyncPending in loadResource, then to FinalizeLoad or ExceptionThrown in the
	 * job, then to Ready in finalizeLoadResource.
	 */
	private final AtomicReference<ResourceState> resourceState = new AtomicReference<>(ResourceState.LoadAsync);
	private AsyncTask<Resource.Job> resourceTask;
	private volatile Throwable resourceExceptionCause;

	private final static int spriteSheetPadding = 2;

	/**
	 * Creates a sprite from already present content; it has no sprite sheet region and no cache file.
	 **/
	public VoxelSprite(VoxelSpriteData jsonData, VoxelScene scene, Array<VoxelSpriteView> views, VoxelShadowMesh shadowMeshData) {
		this.jsonData = jsonData;
		this.views = views;
		this.resourceName = CRC32.calculateString(jsonData.name);
		this.spriteSheetRegion = null;

		this.scene = scene;
		this.shadowMeshData = shadowMeshData;
		this.cacheFile = null;
		this.cacheMemory = null;
	}

	/**
	 * The cache path is built from the atlas page file: for a page at a/b/page.png it is
	 * a/b/objects/<assetPath>/<name>.bin.
	 */
	public VoxelSprite(PixmapAtlas objectAtlas, VoxelSpriteData jsonData, VoxelCacheMemory cacheMemory) {
		this.jsonData = jsonData;
		this.resourceName = CRC32.calculateString(jsonData.name);
		this.spriteSheetRegion = objectAtlas.findRegion(jsonData.name);
		this.views = new Array<>(jsonData.views.size);
		Iterables.forEach(jsonData.views, jsonViewData -> {
			VoxelSpriteView view = new VoxelSpriteView(this, jsonViewData);
			view.linkToRegion(spriteSheetRegion, jsonData.rows);
			views.add(view);
		});
		this.cacheFile = spriteSheetRegion.page.fileHandle.parent().child("objects").child(jsonData.assetPath).child(jsonData.name + ".bin");
		this.cacheMemory = cacheMemory;
	}

	@Override
	public void dispose() {
		// Locks the static map because load jobs on other threads add sprites to the same sets in
		// setupSharedContent.
		synchronized (contentHashes) {
			releaseSharedContent();
		}
	}

	// links the sprite and its views to the sprite's region in the given atlas
	public void linkToAtlas(PixmapAtlas objectAtlas) {
		this.spriteSheetRegion = objectAtlas.findRegion(jsonData.name);
		Iterables.forEach(views, view -> view.linkToRegion(spriteSheetRegion, jsonData.rows));
	}

	public VoxelSpriteData getJsonData() {
		return jsonData;
	}

	public String getName() {
		return jsonData.name;
	}

	public CRC32 getResourceName() {
		return resourceName;
	}

	public int getAtlasPageIndex() {
		return spriteSheetRegion.page.pageIndex;
	}

	/**
	 * Takes the component-wise maximum of all view sizes; for example, views of 10x6 and 8x12 give
	 * 10x12, and the result is 14x16.
	 */
	public IntVector2 getGridSize(IntVector2 out) {
		out.set(IntVector2.ZERO);
		Iterables.forEach(jsonData.views, view -> {
			out.maxs(view.size);
		});
		out.add(4, 4);		// padding around the largest view
		return out;
	}

	/**
	 * Matches on each view's json index rather than its position in the array, and throws when no
	 * view has that index.
	 */
	public VoxelSpriteView getView(int index) {
		for (int i = 0; i < views.size; i++) {
			VoxelSpriteView view = views.get(i);
			if (view.jsonData.index == index) {
				return view;
			}
		}
		throw new GdxRuntimeException("Invalid view index " + index);
	}

	public Iterable<VoxelSpriteView> getViews() {
		return ArrayUtils.asIterable(views);
	}

	public boolean canRenderShadowMesh() {
		return shadowMeshData != null;
	}

	VoxelShadowMesh getShadowMeshData() {
		return shadowMeshData;
	}

	@Override
	public ResourceState getResourceState() {
		return resourceState.get();
	}

	@Override
	public AsyncTask<Job> loadResource(AsyncTaskExecutor executor) {
		ResourceJob job = new ResourceJob();
		resourceTask = new AsyncTask<>(job);
		resourceState.set(ResourceState.LoadAsyncPending);
		executor.execute(resourceTask);
		return resourceTask;
	}

	@Override
	public void finalizeLoadResource() {
		try {
			// The callback sets Ready once the job is done. The task is cleared in finally, so a
			// later loadResource creates a fresh one.
			resourceTask.await(job -> resourceState.set(ResourceState.Ready));
		} catch (InterruptedException e) {
			// suppress call
		} finally {
			resourceTask = null;
		}
	}

	@Override
	public Throwable getExceptionCause() {
		return resourceExceptionCause;
	}

	private class ResourceJob extends Job {
		@Override
		public void run() throws Exception {
			assert cacheFile != null;

			try {
				// When the callback reports the content as already shared, reading the file is
				// skipped. Reader failures are wrapped in IOException so they leave the lambda as
				// the reader's checked error.
				PakFileReader.read(cacheFile.path(), jsonData.cacheFileHash, (hash, file) -> {
					if (setupSharedContent(hash)) {
						return null;
					}
					try (VoxelSpriteReader reader = new VoxelSpriteReader(file)) {
						reader.read(VoxelSprite.this, cacheMemory);
					} catch (Exception ex) {
						throw new IOException(ex);
					}
					return null;
				});

				resourceState.set(ResourceState.FinalizeLoad);
			} catch (Exception e) {
				// Records the failure for getExceptionCause before rethrowing it to the task.
				resourceState.set(ResourceState.ExceptionThrown);
				resourceExceptionCause = e;
				throw e;
			} finally {
				// Counted down in finally so sprites waiting on this one as owner are released
				// even when reading failed.
				contentLoaded.countDown();
			}
		}
	}

	// sprites with the same content hash share scene, shadow mesh and view data;
	// one sprite of each set owns the content and disposes it when the set becomes empty
	private boolean isContentOwner = true;
	/**
	 * Zero means the content is not shared, so dispose leaves the map alone.
	 */
	private long contentHash = 0;
	// counted down once this sprite's load job has finished reading its content
	private final CountDownLatch contentLoaded = new CountDownLatch(1);
	private static final LongMap<Array<VoxelSprite>> contentHashes = new LongMap<>();

	/**
	 * Returns true only when this sprite took its content from an existing owner instead of
	 * reading it. A hash of 0 disables sharing.
	 */
	private boolean setupSharedContent(long hash) {
		contentHash = hash;
		if (hash == 0) {
			return false;
		}

		VoxelSprite owner;
		synchronized (contentHashes) {
			if (!contentHashes.containsKey(hash)) {
				// The set is unordered, so removeValue may reorder it and "first" in
				// releaseSharedContent is any remaining member.
				Array<VoxelSprite> set = new Array<>(false, 0);
				set.add(this);
				isContentOwner = true;
				contentHashes.put(hash, set);
				return false;
			}
			Array<VoxelSprite> set = contentHashes.get(hash);
			set.add(this);
			isContentOwner = false;
			// use the owner's content instead of reading the file
			owner = getContentOwner(set);
		}
		try {
			// Waits outside the lock, so other jobs and dispose calls can use the map while the
			// owner is still loading.
			owner.contentLoaded.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new GdxRuntimeException(e);
		}
		this.scene = owner.scene;
		this.shadowMeshData = owner.shadowMeshData;
		// Copies by position, so this sprite must have the same number and order of views as the
		// owner. The footprint center is copied into a new vector, while the other fields are
		// shared references.
		for (int i = 0; i < views.size; i++) {
			VoxelSpriteView to = views.get(i);
			VoxelSpriteView from = owner.views.get(i);
			to.scene = from.scene;
			to.shadowAabb = from.shadowAabb;
			to.footprint = from.footprint;
			to.centerOfFootPrint = new IntVector2(from.centerOfFootPrint);
		}

		return true;
	}

	/**
	 * A non-owner only leaves the set. The owner either disposes the shared content, if it was
	 * last, or hands ownership on, so the content stays alive while any sprite uses it.
	 */
	private void releaseSharedContent() {
		if (contentHash == 0) {
			return;
		}

		Array<VoxelSprite> set = contentHashes.get(contentHash);
		set.removeValue(this, true);
		if (!isContentOwner) {
			return;
		}
		if (set.size == 0) {
			// last sprite of the set, dispose the shared content
			contentHashes.remove(contentHash);
			AutoDisposer.dispose(this.scene);
			AutoDisposer.dispose(shadowMeshData);
			Iterables.forEach(views, AutoDisposer::dispose);
		} else {
			// other sprites still share the content, pass ownership to the first one
			set.first().isContentOwner = true;
		}
	}

	/**
	 * Returns the first sprite flagged as owner, and throws when the set is null or no member
	 * holds the flag.
	 */
	private static VoxelSprite getContentOwner(Array<VoxelSprite> set) {
		if (set != null) {
			for (VoxelSprite sprite : set) {
				if (sprite.isContentOwner) {
					return sprite;
				}
			}
		}
		throw new IllegalStateException();
	}

}
