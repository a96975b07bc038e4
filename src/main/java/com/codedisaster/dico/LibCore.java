/*
 * Static JNI bindings for process-level and thread-level setup and teardown of a native library,
 * plus a view of native memory as a ByteBuffer.
 */
package com.codedisaster.dico;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LibCore {

	// core utility interface

	public static native void nativeSetup(int options);

	public static native void nativeFinalize();

	public static native void nativeThreadSetup(int options);

	public static native void nativeThreadFinalize();

	public static ByteBuffer memByteBuffer(long address, int capacity) {
		// A zero address yields null; any other address gets a buffer in native byte order.
		return address == 0L
				? null
				: nativeNewDirectByteBuffer(address, capacity).order(ByteOrder.nativeOrder());
	}

	// private

	private static native ByteBuffer nativeNewDirectByteBuffer(long address, long size);

}
