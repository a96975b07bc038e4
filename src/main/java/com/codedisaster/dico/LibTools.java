/*
 * Static JNI bindings for a native tools library: process-level and per-thread setup and teardown,
 * and an atlas builder with minimum dimensions.
 */
package com.codedisaster.dico;

public class LibTools {

	// lifecycle methods

	public static native void nativeSetup();

	public static native void nativeFinalize();

	public static native void nativeThreadSetup(int cores, int priority, boolean bind);

	public static native void nativeThreadFinalize(boolean unbind);

	// AtlasBuild interface

	public static native int nativeAtlasBuild(String srcDir, String outDir, String yamlPath, int minWidth, int minHeight);

}
