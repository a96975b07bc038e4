/*
 * Options read by the application adapter; by default it loads the natives and bindings, leaves
 * profiling off and caps each frame at 1/15 s.
 */
package com.alrovel.game.adapter;

public class GameApplicationAdapterConfiguration {
	
	public boolean loadNativeLibraries = true;
	
	public boolean setupGLBindings = true;
	
	public boolean setupLibTools = true;
	
	public boolean enableProfiler = false;
	
	public float maxFrameTime = 1.0f / 15.0f;

}
