package com.codedisaster.rt.audio;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the audio thread. Device setup, adapter callbacks about every 20 ms, and teardown all run
 * on that one thread.
 */
public abstract class Audio implements AutoCloseable {

	private final AudioAdapter adapter;
	private Thread thread;

	private volatile boolean shouldExit = false;

	private final CountDownLatch latch;

	protected static final Logger log = LoggerFactory.getLogger("rt-audio");

	public Audio(AudioAdapter adapter) {

		this.adapter = adapter;

		latch = new CountDownLatch(1);

		// Started from this constructor, so run() can begin before a subclass constructor body has
		// finished.
		thread = new Thread(this::run, "rt-audio");

		thread.start();
	}

	@Override
	public void close() throws InterruptedException {
		setShouldExit();
		// Returns once the loop sees the flag, which takes at most one 20 ms sleep plus the
		// current update.
		thread.join();

		log.info("audio thread closed");
	}

	public void awaitThreadFunc() {
		try {
			// Released once the device, the context and adapter.createAudio() have succeeded on the
			// audio thread, or when that thread ends (a failed setup does not block the caller).
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void setShouldExit() {
		shouldExit = true;
	}

	public boolean isRunning() {
		return thread.isAlive();
	}

	public abstract Sample createSample(File wavFile) throws IOException;

	public abstract Music createStream(File vorbisFile) throws IOException;

	public abstract AudioMixer createMixer(int numChannels);

	protected abstract void createDeviceAndContext();

	protected abstract void shutdownDeviceAndContext();

	/**
	 * destroyAudio runs only when the loop ends through the flag. An interrupt skips it, but
	 * shutdownDeviceAndContext always runs.
	 */
	private void run() {
		try {

			// create device and context
			createDeviceAndContext();

			// create audio adapter
			adapter.createAudio();

			latch.countDown();

			long lastUpdateTimeNs = System.nanoTime();

			// main audio loop
			while (!shouldExit) {

				long updateTimeNs = System.nanoTime();
				// Clamped so the adapter never sees a negative delta. The first delta counts from
				// just after setup.
				long updateDeltaNs = Math.max(0, updateTimeNs - lastUpdateTimeNs);
				lastUpdateTimeNs = updateTimeNs;

				// update audio adapter
				adapter.updateAudio(updateDeltaNs);

				// sleep for a while
				Thread.sleep(20);
			}

			// destroy audio adapter
			adapter.destroyAudio();

		} catch (InterruptedException ignored) {

		} finally {
			latch.countDown();
			// shutdown device and context
			shutdownDeviceAndContext();
		}
	}

}
