/*
 * Runs an interactive cmd or bash process and executes commands in it one at a time. command
 * writes the command and then a sync marker through a ProcessPipe. The pipe's reader thread calls
 * receiveOutput for each output line. receiveOutput stores the marker line's exit code in
 * errorCode, and it logs and forwards every other line to the listener. command spins until that
 * code replaces its Integer.MAX_VALUE sentinel, so only one command should be in flight at a time.
 */
package com.codedisaster.rt.lib.platform;

import com.codedisaster.rt.lib.function.ThrowableBiConsumer;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

public class Shell implements AutoCloseable {

	private final Process process;
	private final ProcessPipe pipe;
	private final Logger log;

	private AtomicInteger errorCode = new AtomicInteger();
	private final String barrierId;

	private ThrowableBiConsumer<String, Writer, IOException> listener = (line, writer) -> {};

	public Shell(Logger log, String barrierId) throws IOException {

		this.log = log;
		this.barrierId = barrierId;

		ProcessBuilder processBuilder;

		if (Host.os == OS.Windows) {
			// /Q turns command echo off
			// prompt $E reduces the prompt to an escape char, which the pipe skips
			processBuilder = new ProcessBuilder("cmd", "/Q", "/K", "prompt", "$E");
		} else {
			processBuilder = new ProcessBuilder("bash");
		}

		processBuilder.redirectInput(ProcessBuilder.Redirect.PIPE);
		processBuilder.redirectOutput(ProcessBuilder.Redirect.PIPE);
		// Merging error output into standard output lets the single reader thread see both.
		processBuilder.redirectErrorStream(true);

		process = processBuilder.start();
		pipe = new ProcessPipe(process.getOutputStream(), process.getInputStream(), this::receiveOutput);

	}

	@Override
	public void close() throws IOException {

		log.info("closing pipe ...");

		if (process != null) {

			// Exiting with the last status ends the shell; waitFor gives it up to ten seconds
			// before the reader loop is stopped.
			pipe.write("exit", Host.os == OS.Windows ? "ERRORLEVEL" : "$?");

			try {
				process.waitFor(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}

			pipe.join();

		}

	}

	public Shell setOutputListener(ThrowableBiConsumer<String, Writer, IOException> listener) {
		this.listener = listener;
		return this;
	}

	private void receiveOutput(String line, Writer writer) throws IOException {

		if (line.startsWith(barrierId)) {
			// The marker line reads "<barrierId> <code>", so the code starts one character past
			// the id, e.g. "sync 1" gives 1.
			int code = Integer.parseInt(line.substring(barrierId.length() + 1));
			errorCode.set(code);
			return;
		}

		log.info(line);

		listener.accept(line, writer);

	}

	public int command(String command, String... arguments) throws IOException {

		int status = Integer.MAX_VALUE;

		errorCode.set(status);
		pipe.write(command, arguments);
		pipe.sync(barrierId);

		do {
			status = errorCode.get();
			Thread.yield();
		} while (status == Integer.MAX_VALUE);

		return status;
	}

	public int script(Path path, String... arguments) throws IOException {

		String[] args = new String[arguments.length + 1];
		// Slot 0 is kept free for the script path, so the arguments shift right by one.
		System.arraycopy(arguments, 0, args, 1, arguments.length);

		if (Host.os == OS.Windows) {
			// On Windows the path gets .cmd and runs with call; bash's source runs the script in
			// the current shell, so its variables persist for later commands.
			args[0] = path.toString() + ".cmd";
			return command("call", args);
		}

		args[0] = path.toString();
		return command("source", args);
	}

}
