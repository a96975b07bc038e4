/*
 * Buffers written bytes and passes each newline-terminated line, without the newline, to the
 * consumer as a string. Bytes after the last newline stay buffered.
 */
package com.codedisaster.rt.lib.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Consumer;

public class StringOutputStream extends OutputStream {

	private final ByteArrayOutputStream baos;
	private final Consumer<String> consumer;

	public StringOutputStream(int initalCapacity, Consumer<String> consumer) {
		baos = new ByteArrayOutputStream(initalCapacity);
		this.consumer = consumer;
	}

	@Override
	public void write(int b) throws IOException {
		if (b == '\n') {
			// Decodes with the platform default charset, and a bare newline yields an empty
			// string.
			consumer.accept(baos.toString());
			baos.reset();
		} else {
			baos.write(b);
		}
	}

}
