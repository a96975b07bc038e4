/*
 * Keeps resources in an int-keyed map guarded by a read/write lock, reducing string and CRC32
 * names to int keys, and drives their asynchronous loading. A caller first runs prepareLoadAsync
 * to collect the keys of resources reporting LoadAsync, and may run reorderLoadAsync to move
 * preferred ones to the end of that list. It then calls checkLoadAsync repeatedly: each call polls
 * pending loads, finalizes finished ones, starts new jobs from the end of the list and returns how
 * many resources are not yet Ready.
 */
package com.alrovel.game.resources;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.concurrent.AsyncTaskExecutor;
import com.badlogic.gdx.concurrent.ReentrantReadWriteLock;
import com.badlogic.gdx.function.BiFunction;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.IntObjConsumer;
import com.badlogic.gdx.function.Predicate;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.game.adapter.GameStatics;

public class ResourceTable<R extends Resource> {

	private final IntMap<R> resources = new IntMap<R>();
	private final R defaultValue;
	private final boolean errorOnNameCollisions;

	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private final CRC32 tmpCrc = CRC32.valueOf(0);

	/**
	 * String names are hashed with CRC32 and the checksum's hashCode becomes the map key; the
	 * shared tmpCrc is handed to calculateString, so concurrent callers are serialized on it.
	 */
	private int nameKey(String name) {
		synchronized (tmpCrc) {
			return CRC32.calculateString(tmpCrc, name).hashCode();
		}
	}

	/**
	 * Keys of resources still waiting for a load job, kept unordered; checkLoadAsync takes them
	 * from the end.
	 */
	private final IntArray pendingResourceIds = new IntArray(false, 1024);

	/**
	 * Jobs started by checkLoadAsync and not yet finalized, capped at MAX_ASYNC_TASKS.
	 */
	private int numAsyncTasks = 0;
	/**
	 * Count of pending keys that reorderLoadAsync placed at the end of the list, decremented on
	 * every finalize.
	 */
	private int numInUseMarker = 0;
	private static final int MAX_ASYNC_TASKS = 32;

	private static final boolean ENABLE_VALIDATE_CHECKS = false;

	public ResourceTable() {
		this(null, true);
	}

	public ResourceTable(R defaultValue) {
		this(defaultValue, true);
	}

	public ResourceTable(R defaultValue, boolean errorOnNameCollisions) {
		this.defaultValue = defaultValue;
		this.errorOnNameCollisions = errorOnNameCollisions;
	}

	public int size() {
		return resources.size;
	}

	public void put(String name, R resource) {
		put(nameKey(name), resource);
	}

	public void put(CRC32 name, R resource) {
		put(name.hashCode(), resource);
	}

	public void put(int name, R resource) {
		lock.write(() -> {
			// A colliding key is only logged: the new resource still replaces the old one, and
			// with errorOnNameCollisions false it is replaced silently.
			if (errorOnNameCollisions && resources.containsKey(name)) {
				GameStatics.log.error("key {} already present in resource table", name);
			}
			resources.put(name, resource);
		});
	}

	public R remove(String name) {
		return remove(nameKey(name));
	}

	public R remove(CRC32 name) {
		return remove(name.hashCode());
	}

	public R remove(int name) {
		return lock.write(() -> {
			return resources.remove(name);
		});
	}

	public void removeAll() {
		lock.write(() -> {
			resources.clear();
		});
	}

	/**
	 * Missing keys yield defaultValue, which is null for the no-argument constructor.
	 */
	public R get(String name) {
		return lock.read(() -> {
			int id = nameKey(name);
			return resources.get(id, defaultValue);
		});
	}

	public R get(CRC32 name) {
		return lock.read(() -> {
			return resources.get(name.hashCode(), defaultValue);
		});
	}

	public R get(int name) {
		return lock.read(() -> {
			return resources.get(name, defaultValue);
		});
	}

	public boolean containsKey(String name) {
		return lock.read(() -> {
			int id = nameKey(name);
			return resources.containsKey(id);
		});
	}

	public boolean containsKey(CRC32 name) {
		return lock.read(() -> {
			return resources.containsKey(name.hashCode());
		});
	}

	public boolean containsKey(int name) {
		return lock.read(() -> {
			return resources.containsKey(name);
		});
	}

	/**
	 * Rebuilds the pending list from scratch, so keys from an earlier round are dropped; returns
	 * how many resources were in LoadAsync.
	 */
	public int prepareLoadAsync() {
		pendingResourceIds.clear();
		forEachKeyValue((key, r) -> {
			ResourceState state = r.getResourceState();
			if (state == ResourceState.LoadAsync) {
				pendingResourceIds.add(key);
			}
		});
		return pendingResourceIds.size;
	}

	/**
	 * Moves pending keys whose resource matches predicate toward the end, where checkLoadAsync
	 * picks first, and sets numInUseMarker to all matches now at the end; returns only those moved
	 * by swapping. Example: [a,b,c,d] with a and d matching: step 1 keeps d and stops at c with
	 * marker 2, step 2 swaps a with c giving [c,b,a,d]; returns 1, numInUseMarker 2.
	 */
	public int reorderLoadAsync(Predicate<R> predicate) {
		// 2 part algorithm
		// step 1: skip the items at the end of the array that already match the predicate
		int marker = pendingResourceIds.size - 1;
		numInUseMarker = 0;
		while( marker >= 0 )
		{
			int key = pendingResourceIds.get(marker);
			R r = get(key);
			if( !predicate.test(r) ) {
				break;
			}
			marker--;
			numInUseMarker++;
		}

		// step 2: swap the remaining matching items from the front to the end
		int matches = 0;
		for( int i=0; i<marker; i++ ) {
			int key = pendingResourceIds.get(i);
			R r = get(key);
			if (predicate.test(r)) {
				int swap = pendingResourceIds.get(marker);
				pendingResourceIds.set(marker, key);
				pendingResourceIds.set(i, swap);
				marker--;
				matches++;
				numInUseMarker++;
			}
		}
		return matches;
	}

	/**
	 * Returns how many resources are not Ready: remaining starts at the table size and drops by
	 * one per Ready resource. An ExceptionThrown state aborts the call with a GdxRuntimeException
	 * carrying that resource's cause. With starve set no new jobs are started; running ones are
	 * still polled and finalized.
	 */
	public int checkLoadAsync(AsyncTaskExecutor executor, boolean starve) {
		// A borrowed box lets the lambda update the count; the finally releases it on every exit,
		// including the exception below.
		Box.Integer remaining = Box.borrowInteger();
		try {
		remaining.set(resources.size);
		forEachKeyValue((resourceKey, loaded) -> {
			ResourceState state = loaded.getResourceState();
			switch( state ) {
			case LoadAsyncPending:
				loaded.checkResourceState();
				break;
			case FinalizeLoad:
				loaded.finalizeLoadResource();
				// Finalizing ends one running job, freeing a slot for the start loop below.
				numAsyncTasks--;
				numInUseMarker--;
				break;
			case ExceptionThrown:
				throw new GdxRuntimeException("Error loading resource asynchronously.", loaded.getExceptionCause());
			case Ready:
				remaining.add(-1);
				break;
			default:
				break;
			}
		});

		if( !starve ) {
			// i never advances; the loop ends because removeIndex shrinks the list or the 32-job
			// cap is reached.
			for( int i = 0; i < pendingResourceIds.size && numAsyncTasks < MAX_ASYNC_TASKS; ) {
				// Taking from the end serves first the keys that reorderLoadAsync put there.
				int key = pendingResourceIds.removeIndex(pendingResourceIds.size - 1);
				Resource resource = get(key);
				resource.loadResource(executor);
				numAsyncTasks++;
			}
		}

		return remaining.get();
		} finally {
			Box.releaseInteger();
		}
	}

	/**
	 * Thread safe foreach iteration. Care must be taken to not make accesses to
	 * ResourceTable within consumer.
	 */
	public void forEachValue(Consumer<R> consumer) {
		lock.read(consumer, (c) -> {
			for (IntMap.Entry<R> e : resources.entries()) {
				c.accept(e.value);
			}
		});
	}

	/**
	 * Thread safe foreach iteration. Care must be taken to not make accesses to
	 * ResourceTable within consumer.
	 */
	public void forEachKeyValue(IntObjConsumer<R> consumer) {
		lock.read(consumer, (c) -> {
			for (IntMap.Entry<R> e : resources.entries()) {
				c.accept(e.key, e.value);
			}
		});
	}

	/**
	 * Thread safe foreach iteration. Care must be taken to not make accesses to
	 * ResourceTable within function.
	 */
	public Integer forEachValueWithResult(BiFunction<R, Integer, Integer> function) {
		// Folds over the values starting at 0, feeding each result into the next call; for example
		// (r, acc) -> acc + 1 yields the count.
		return lock.read(() -> {
			Integer result = 0;
			for (R r : resources.values()) {
				result = function.apply(r, result);
			}
			return result;
		});
	}

	/**
	 * Clamped at zero since every finalize decrements numInUseMarker, including resources
	 * reorderLoadAsync did not count.
	 */
	public int getRemainToLoadInUseMarker() {
		return Math.max(0, numInUseMarker);
	}
}
