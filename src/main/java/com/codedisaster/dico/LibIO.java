/*
 * Java side of a native archive (pak) reader and DCF decoder. pakOpen wraps a native handle in a
 * Pak. A PakFile built from that Pak maps one entry at a time into a three-slot array that native
 * code fills, and the bytes are read through asByteBuffer, address or size until unmap. The DCF
 * readers decode into the remaining space of a caller's ByteBuffer.
 */
package com.codedisaster.dico;

import java.nio.ByteBuffer;

public final class LibIO {

	public final static class Pak {

		final long archive;

		Pak(long archive) {
			this.archive = archive;
		}

		public boolean isValid() {
			// A zero handle means nativePakOpen returned no archive.
			return archive != 0L;
		}

		public boolean fileExists(String filename) {
			return nativePakFileExists(archive, filename);
		}

		public long getFileHash(String filename) {
			return nativeGetPakFileHash(archive, filename);
		}

	};

	public final static class PakFile {

		final long archive;

		/**
		 * nativePakMapFile fills this: slot 0 holds the mapped address and slot 2 the size in
		 * bytes, while slot 1 is not read here.
		 */
		final long[] map = new long[3];

		public PakFile(Pak archive) {
			this.archive = archive.archive;
		}

		public void map(String file) {
			nativePakMapFile(archive, file, map);
		}

		public void unmap() {
			nativePakUnmapFile(archive, map);
		}

		public ByteBuffer asByteBuffer() {
			// Before map is called, slot 0 is still zero, so this returns null.
			long ptr = map[0];
			int size = (int) map[2];
			return LibCore.memByteBuffer(ptr, size);
		}

		public long address() {
			return map[0];
		}

		/** @return size in bytes */
		public long size() {
			return map[2];
		}

	}

	// Pak interface

	public static Pak pakOpen(String path, String hashT) {
		return new Pak(nativePakOpen(path, hashT));
	}

	public static void pakClose(Pak pak) {
		nativePakClose(pak.archive);
	}

	public static boolean readDCFFromFile(ByteBuffer dst, String path) {
		// Passes the position and remaining count, so the native side writes only between position
		// and limit; this method does not move the buffer's position.
		return nativeReadDCFFromFile(dst, dst.position(), dst.remaining(), path);
	}

	public static boolean readDCFFromMemory(ByteBuffer dst, ByteBuffer encodedInput) {
		return nativeReadDCFFromMemory(dst,
				dst.position(), dst.remaining(),
				encodedInput,
				encodedInput.position(), encodedInput.remaining());
	}

	// lifecycle methods

	public static native void nativeSetup();

	public static native void nativeFinalize();

	public static native void nativeThreadSetup();

	public static native void nativeThreadFinalize();

	// native interface

	private static native long nativePakOpen(String path, String hashT);

	private static native void nativePakClose(long archive);

	private static native void nativePakMapFile(long archive, String file, long[] map);

	private static native void nativePakUnmapFile(long archive, long[] map);

	private static native boolean nativePakFileExists(long archive, String file);

	private static native long nativeGetPakFileHash(long archive, String file);

	private static native boolean nativeReadDCFFromFile(ByteBuffer out, int outByteOffset, int outByteSize, String path);

	private static native boolean nativeReadDCFFromMemory(ByteBuffer out, int outByteOffset, int outByteSize,
			ByteBuffer encodedInput, int encodedInputByteOffset, int encodedInputByteSize);

}
