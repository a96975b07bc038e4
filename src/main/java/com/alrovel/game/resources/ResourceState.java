/*
 * States a resource reports while ResourceTable drives its asynchronous loading.
 */
package com.alrovel.game.resources;

public enum ResourceState
{
	LoadAsync,
	LoadAsyncPending,
	FinalizeLoad,
	Ready,
	ExceptionThrown
}
