package com.alrovel.game.resources;

import com.badlogic.gdx.concurrent.AsyncTask;
import com.badlogic.gdx.concurrent.AsyncTaskExecutor;
import com.badlogic.gdx.concurrent.AsyncTaskJob;

public interface Resource {

	/**
	 * Executor-facing wrapper: call() runs run() and returns the job itself as its result;
	 * completed() does nothing by default.
	 */
	abstract class Job implements AsyncTaskJob<Job>
	{
		public abstract void run() throws Exception;

		@Override
		public Job call() throws Exception {
			run();
			return this;
		}

		@Override
		public void completed() {
		}
	}

	// Queried while the resource table holds its read lock
	default ResourceState getResourceState() {
		// Default Ready means checkLoadAsync counts the resource as loaded and never queues it.
		return ResourceState.Ready;
	}

	// if getResourceState() returns LoadAsync, this method is called to construct
	// the resource.
	// the job must start loading the resource and set the state to
	// LoadAsyncPending.
	// returns the job for async execution.
	default AsyncTask<Job> loadResource(AsyncTaskExecutor executor) {
		// Only reached for resources reporting LoadAsync; the table discards the returned task and
		// tracks progress through the state.
		return null;
	}

	// called while the state is LoadAsyncPending; must ensure that the resource
	// is loaded and ready once state is Ready
	default void checkResourceState() {
	}

	// if getResourceState() returns FinalizeLoad, this method is called to finish
	// this resource.
	// it must finish construction of the resource and set the state to Ready
	default void finalizeLoadResource() {
	}

	/**
	 * Read only in state ExceptionThrown, as the cause of the error checkLoadAsync throws.
	 */
	default Throwable getExceptionCause() {
		return null;
	}

}
