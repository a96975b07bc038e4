/*
 * Installs the LWJGL-backed implementations into the static platform hooks of Host and XXHash;
 * call setup before using either facade.
 */
package com.codedisaster.rt.lib;

import com.codedisaster.rt.lib.algorithm.LwjglXXHash;
import com.codedisaster.rt.lib.algorithm.XXHash;
import com.codedisaster.rt.lib.platform.Host;
import com.codedisaster.rt.lib.platform.LwjglHost;

@SuppressWarnings("unused")
public final class LwjglPlatform {

	public static void setup() {

		Host.platform = new LwjglHost();
		XXHash.platform = new LwjglXXHash();
	}
}
