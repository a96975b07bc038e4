/*
 * Computes xxHash32 and xxHash64 digests through LWJGL's native bindings, either in one call on a
 * buffer or incrementally over a stream or string. The incremental variants allocate a hash state
 * on LWJGL's thread-local memory stack, reset it with the seed, feed it each chunk that
 * FileReader.read delivers (or the encoded string), then take the digest. The state and any
 * default chunk buffer are released when the try block pops the stack frame, so neither may
 * outlive the call. Two methods override XXHash.Platform to serve the XXHash facade; the rest are
 * static helpers.
 */
package com.codedisaster.rt.lib.algorithm;

import com.codedisaster.rt.lib.file.FileReader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.xxhash.XXH32State;
import org.lwjgl.util.xxhash.XXH64State;

public final class LwjglXXHash extends XXHash.Platform {

	/**
	 * Size in bytes of the stack-allocated chunk buffer used by the overloads that take no buffer;
	 * each channel read fills at most this many bytes.
	 */
	private static final int DEFAULT_STACK_BUFFER_SIZE = 512;

	/**
	 * One-shot hash of the bytes between the buffer's position and limit, with no state object.
	 */
	public static int digest32(ByteBuffer input, int seed) {
		return org.lwjgl.util.xxhash.XXHash.XXH32(input, seed);
	}

	public static long digest64(ByteBuffer input, long seed) {
		return org.lwjgl.util.xxhash.XXHash.XXH64(input, seed);
	}

	/**
	 * The caller's buffer is cleared and refilled for every chunk, so its capacity sets the read
	 * size and its previous contents are lost.
	 */
	public static int digest32(InputStream stream, ByteBuffer buffer, int seed) throws IOException {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			XXH32State state = XXH32State.mallocStack(stack);
			org.lwjgl.util.xxhash.XXHash.XXH32_reset(state, seed);
			FileReader.read(stream, buffer, state, (buf, ctx) -> org.lwjgl.util.xxhash.XXHash.XXH32_update(ctx, buf));
			return org.lwjgl.util.xxhash.XXHash.XXH32_digest(state);
		}
	}

	public static long digest32(InputStream stream, int seed) throws IOException {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			ByteBuffer buffer = stack.malloc(DEFAULT_STACK_BUFFER_SIZE);
			XXH32State state = XXH32State.mallocStack(stack);
			org.lwjgl.util.xxhash.XXHash.XXH32_reset(state, seed);
			FileReader.read(stream, buffer, state, (buf, ctx) -> org.lwjgl.util.xxhash.XXHash.XXH32_update(ctx, buf));
			return org.lwjgl.util.xxhash.XXHash.XXH32_digest(state);
		}
	}

	@Override
	int digest32(String string, int seed) {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			XXH32State state = XXH32State.mallocStack(stack);
			org.lwjgl.util.xxhash.XXHash.XXH32_reset(state, seed);
			// Encodes without a trailing null terminator, so only the string's own UTF-8 bytes
			// enter the hash.
			ByteBuffer bytes = stack.UTF8(string, false);
			org.lwjgl.util.xxhash.XXHash.XXH32_update(state, bytes);
			return org.lwjgl.util.xxhash.XXHash.XXH32_digest(state);
		}
	}

	public static long digest64(InputStream stream, ByteBuffer buffer, long seed) throws IOException {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			XXH64State state = XXH64State.mallocStack(stack);
			org.lwjgl.util.xxhash.XXHash.XXH64_reset(state, seed);
			FileReader.read(stream, buffer, state, (buf, ctx) -> org.lwjgl.util.xxhash.XXHash.XXH64_update(ctx, buf));
			return org.lwjgl.util.xxhash.XXHash.XXH64_digest(state);
		}
	}

	@Override
	long digest64(InputStream stream, long seed) throws IOException {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			// The buffer and state share one stack frame, so both are freed together when the try
			// block exits, including on an IOException.
			ByteBuffer buffer = stack.malloc(DEFAULT_STACK_BUFFER_SIZE);
			XXH64State state = XXH64State.mallocStack(stack);
			org.lwjgl.util.xxhash.XXHash.XXH64_reset(state, seed);
			FileReader.read(stream, buffer, state, (buf, ctx) -> org.lwjgl.util.xxhash.XXHash.XXH64_update(ctx, buf));
			return org.lwjgl.util.xxhash.XXHash.XXH64_digest(state);
		}
	}

	public static long digest64(String string, long seed) {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			XXH64State state = XXH64State.mallocStack(stack);
			org.lwjgl.util.xxhash.XXHash.XXH64_reset(state, seed);
			ByteBuffer bytes = stack.UTF8(string, false);
			org.lwjgl.util.xxhash.XXHash.XXH64_update(state, bytes);
			return org.lwjgl.util.xxhash.XXHash.XXH64_digest(state);
		}
	}
}
