/*
 * Connects to a child process's input and output streams. Commands go in as space-joined lines. A
 * daemon thread reads output one character at a time, drops escape and carriage-return characters,
 * and appends each non-empty line to a shared buffer. It hands each such line to the listener
 * together with the buffer's writer. readLines drains that buffer on the caller's thread under the
 * same lock. sync echoes a marker followed by the shell's last exit status, so a listener can tell
 * when earlier commands have finished. join only clears the flag the reader loop checks.
 */
package com.codedisaster.rt.lib.platform;

import com.codedisaster.rt.lib.function.ThrowableBiConsumer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.function.Consumer;

public class ProcessPipe {

	private final BufferedWriter pipeIn;
	private final BufferedReader pipeOut;

	private final StringBuilder builder;
	private final StringBuffer buffer;

	private volatile boolean alive = true;

	private static volatile int threadIndex = 0;

	public ProcessPipe(OutputStream outputStream, InputStream inputStream) {
		this(outputStream, inputStream, (line, writer) -> {});
	}

	public ProcessPipe(OutputStream outputStream, InputStream inputStream, ThrowableBiConsumer<String, Writer, IOException> asyncOutputListener) {

		pipeIn = new BufferedWriter(new OutputStreamWriter(outputStream));
		pipeOut = new BufferedReader(new InputStreamReader(inputStream));

		builder = new StringBuilder(256);
		StringWriter writer = new StringWriter(4096);
		buffer = writer.getBuffer();

		Thread thread = new Thread(() -> {
			while (alive) {
				try {

					int ch;
					if ((ch = pipeOut.read()) < 0) {
						continue; // end of stream, keep polling until joined
					}

					// skip control chars (escape, carriage return)
					if (ch == 27 || ch == 13) {
						continue;
					}

					// split lines
					if (ch == '\n') {
						if (builder.length() > 0) {
							// Locking on the buffer keeps this append and the listener's writes
							// from interleaving with readLines draining it.
							synchronized (buffer) {
								writer.append(builder).append('\n');
								asyncOutputListener.accept(builder.toString(), writer);
							}
							builder.setLength(0);
						}
						continue;
					}

					builder.append((char) ch);

				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		});

		thread.setName("pipe-" + (threadIndex++));
		thread.setDaemon(true);
		thread.start();

	}

	public void join() {
		alive = false;
	}

	public void write(String command, String... arguments) throws IOException {
		write(' ', command, arguments);
	}

	private void write(char delim, String command, String... arguments) throws IOException {

		pipeIn.write(command);

		for (String argument : arguments) {
			pipeIn.write(delim);
			pipeIn.write(argument);
		}

		pipeIn.write('\n');
		pipeIn.flush();

	}

	public void sync(String barrierId) throws IOException {
		// For example, "echo id 0" makes the shell print the line "id 0".
		write("echo", barrierId, Host.os == OS.Windows ? "%ERRORLEVEL%" : "$?");
	}

	public boolean readLines(Consumer<String> consumer) throws IOException {

		final StringReader stringReader;

		synchronized (buffer) {

			// Taking a snapshot and clearing under the lock keeps lines added later for the next
			// call, while the consumer runs outside the lock.
			String buffer = this.buffer.toString();

			if (buffer.isEmpty()) {
				return false;
			}

			stringReader = new StringReader(buffer);

			this.buffer.setLength(0);
		}

		BufferedReader reader = new BufferedReader(stringReader);
		reader.lines().forEach(consumer);

		return true;
	}

}
