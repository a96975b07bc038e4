/*
 * Reads streams, URL resources and text lines. The byte reader refills one buffer in a loop and
 * hands each filled chunk to a callback together with a caller context. The URL reader gathers the
 * whole resource into a buffer obtained from a supplied allocator, growing it while the length is
 * unknown. The line reader can keep only lines that fully match any of a set of regular
 * expressions, and it reports how many lines were read when it fails.
 */
package com.codedisaster.rt.lib.file;

import com.codedisaster.rt.lib.function.ThrowableConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.regex.Pattern;

public final class FileReader {

	public static <T> void read(InputStream stream, ByteBuffer buffer, T context, BiConsumer<ByteBuffer, T> consumer) throws IOException {

		try (ReadableByteChannel channel = Channels.newChannel(stream)) {
			for (;;) {
				// Clear then flip frames exactly the bytes just read; the consumer may use the
				// buffer only during its call, because the next pass overwrites it.
				buffer.clear();
				int bytes = channel.read(buffer);
				if (bytes != -1) {
					buffer.flip();
					consumer.accept(buffer, context);
				} else {
					break;
				}
			}
		}
	}

	public static ByteBuffer read(URL resource, Function<Integer, ByteBuffer> buffer) throws IOException {
		// getContentLength gives -1 when the length is unknown, and Math.max keeps the first
		// request at least 1 so doubling can start: 1, 2, 4, 8 and so on.
		int size = resource.openConnection().getContentLength();
		ByteBuffer result = buffer.apply(Math.max(size, 1));
		try (InputStream stream = resource.openStream()) {
			try (ReadableByteChannel channel = Channels.newChannel(stream)) {
				result.clear();
				while (channel.read(result) != -1) {
					if (!result.hasRemaining()) {
						if (size >= 0) {
							break; // the known length is read
						}
						// Unknown length: copy what was read into a buffer of twice the capacity
						// and keep reading, e.g. a full 4-byte buffer moves into an 8-byte one
						// with 4 bytes free.
						ByteBuffer grown = buffer.apply(result.capacity() * 2);
						result.flip();
						grown.put(result);
						result = grown;
					}
				}
				result.flip();
			}
		}
		return result;
	}

	public static void readLines(InputStream stream, ThrowableConsumer<String, IOException> consumer)
			throws IOException {

		readLines(stream, null, consumer);
	}

	public static void readLines(InputStream stream, String[] filter, ThrowableConsumer<String, IOException> consumer)
			throws IOException {

		Pattern[] filterPatterns = null;
		if (filter != null && filter.length > 0) {
			filterPatterns = new Pattern[filter.length];
			for (int i = 0; i < filter.length; i++)
				filterPatterns[i] = Pattern.compile(filter[i]);
		}

		int lineNo = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			for (String line; (line = reader.readLine()) != null; ) {

				lineNo++;

				if (filterPatterns == null) {
					consumer.accept(line);
					continue;
				}

				// A line is passed on once, at the first pattern that matches the whole line;
				// lines that match none are dropped.
				for (int i = 0; i < filter.length; i++) {
					if (filterPatterns[i].matcher(line).matches()) {
						consumer.accept(line);
						break;
					}
				}
			}
		} catch (IOException e) {
			// Wraps reader and consumer failures alike; lineNo counts the lines read so far, so a
			// consumer failure names the line being handled.
			throw new IOException("Error reading text stream at line #" + lineNo, e);
		}
	}
}
