/*
 * Static facade that forwards string and stream hashing to the installed Platform; platform must
 * be assigned, for example by LwjglPlatform.setup, before either method is called.
 */
package com.codedisaster.rt.lib.algorithm;

import java.io.IOException;
import java.io.InputStream;

public final class XXHash {

	static abstract class Platform {

		abstract int digest32(String string, int seed);

		abstract long digest64(InputStream stream, long seed) throws IOException;
	}

	public static Platform platform;

	public static int digest32(String string, int seed) {
		return platform.digest32(string, seed);
	}

	public static long digest64(InputStream stream, long seed) throws IOException {
		return platform.digest64(stream, seed);
	}
}
