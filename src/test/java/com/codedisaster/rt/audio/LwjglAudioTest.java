package com.codedisaster.rt.audio;

import com.codedisaster.rt.audio.stream.VorbisMusic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static java.time.Duration.ofSeconds;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The audio thread, the OpenAL mixer, WAV samples and Vorbis streams on a real OpenAL Soft device.
 * There is no sound card here, so the build runs tests with ALSOFT_CONF naming
 * src/test/resources/alsoft-test.conf: OpenAL Soft's wave output, which writes what was mixed to
 * target/alsoft-test.wav. The output checks read that file back after the device is closed.
 */
class LwjglAudioTest {

	/** Records what the audio thread does; setup runs inside createAudio on that thread. */
	private static class Adapter implements AudioAdapter {
		final List<String> calls = new ArrayList<>();
		final AtomicInteger updates = new AtomicInteger();
		final AtomicLong minDeltaNs = new AtomicLong(Long.MAX_VALUE);
		volatile Runnable setup = () -> {};
		volatile String createThread;

		@Override
		public void createAudio() {
			createThread = Thread.currentThread().getName();
			calls.add("create");
			setup.run();
		}

		@Override
		public void updateAudio(long deltaNs) {
			updates.incrementAndGet();
			minDeltaNs.accumulateAndGet(deltaNs, Math::min);
		}

		@Override
		public void destroyAudio() {
			calls.add("destroy");
		}
	}

	@TempDir
	File dir;

	private LwjglAudio audio;

	@AfterEach
	void closeAudio() throws Exception {
		if (audio != null) {
			audio.close();
		}
	}

	@Test
	void audioThreadRunsTheAdapterBetweenSetupAndClose() throws Exception {
		Adapter adapter = new Adapter();
		audio = new LwjglAudio(adapter);
		audio.awaitThreadFunc();

		assertEquals("rt-audio", adapter.createThread);
		assertTrue(audio.device != 0, "no OpenAL device: run the tests with the build's ALSOFT_CONF");

		// updates about every 20 ms, never with a negative delta
		Thread.sleep(200);
		assertTrue(adapter.updates.get() >= 4, "updates: " + adapter.updates.get());
		assertTrue(adapter.minDeltaNs.get() >= 0);

		audio.close();
		assertFalse(audio.isRunning());
		assertEquals(List.of("create", "destroy"), adapter.calls);
		audio = null;
	}

	@Test
	void failedSetupStillReleasesTheWaitingCaller() throws Exception {
		Adapter adapter = new Adapter();
		adapter.setup = () -> {
			throw new IllegalStateException("sound bank failed to load");
		};
		audio = new LwjglAudio(adapter);

		// the caller (AudioManager's constructor on the main thread) must not wait forever
		assertTimeoutPreemptively(ofSeconds(10), audio::awaitThreadFunc);
		audio.close();
		assertFalse(audio.isRunning());
		assertEquals(List.of("create"), adapter.calls);
		audio = null;
	}

	@Test
	void mixerHandsOutStealsAndFreesChannels() throws Exception {
		audio = openAudio();
		File wav = TestWav.write(new File(dir, "beep.wav"),
			TestWav.fmt(1, 1, 8000, 16, 0), TestWav.chunk("data", TestWav.sine16(400, 8000, 1000f, 0.5f)));

		synchronized (audio) {
			AudioMixer mixer = audio.createMixer(2);
			Sample a = audio.createSample(wav);
			Sample b = audio.createSample(wav);
			Sample c = audio.createSample(wav);
			assertEquals(wav.getPath(), a.getResourceName());

			int ca = mixer.play(a, 1f, 1f, false, false);
			int cb = mixer.play(b, 1f, 1f, false, true);
			assertNotEquals(ca, cb);
			assertTrue(mixer.isActive(ca, a));
			assertTrue(mixer.isActive(cb, b));

			// both channels busy: the oldest non-looping sound gives up its channel
			int cc = mixer.play(c, 1f, 1f, false, false);
			assertEquals(ca, cc);
			assertTrue(mixer.isActive(cc, c));
			assertFalse(mixer.isActive(ca, a));

			// looping sounds are never stolen: with both channels looping, play finds none
			mixer.stop(cb);
			mixer.stop(cc);
			int la = mixer.play(a, 1f, 1f, true, false);
			int lb = mixer.play(b, 1f, 1f, true, true);
			assertTrue(mixer.isLooping(la));
			assertEquals(-1, mixer.play(c, 1f, 1f, false, false));
			mixer.stopAllLooping();
			assertTrue(mixer.isActive(la, null));
			assertTrue(mixer.isActive(lb, null));

			// a finished sound is freed by the next update
			int cd = mixer.play(a, 1f, 1f, false, false);
			audio.wait(250); // 50 ms of sound; waits without holding the lock, as AudioManager locks
			mixer.update();
			assertTrue(mixer.isActive(cd, null));

			mixer.close();
			a.close();
			b.close();
			c.close();
		}
	}

	@Test
	void sampleVolumeReachesTheOutput() throws Exception {
		File wav = TestWav.write(new File(dir, "tone.wav"),
			TestWav.fmt(1, 1, 8000, 16, 0), TestWav.chunk("data", TestWav.sine16(800, 8000, 1000f, 0.5f)));

		TestWav.Pcm full = playSample(wav, 1f, false);
		TestWav.Pcm quarter = playSample(wav, 0.25f, false);

		// 0.1 s of tone at the device rate, and the gain scales its level
		float peak = full.peak(0, 0, Integer.MAX_VALUE);
		assertTrue(peak > 0.2f && peak < 0.6f, "peak " + peak);
		assertEquals(0.1f, soundingSeconds(full), 0.01f);
		assertEquals(0.25f, quarter.peak(0, 0, Integer.MAX_VALUE) / peak, 0.02f);
	}

	@Test
	void reverbLeavesATailAfterTheDrySound() throws Exception {
		File wav = TestWav.write(new File(dir, "click.wav"),
			TestWav.fmt(1, 1, 8000, 16, 0), TestWav.chunk("data", TestWav.sine16(400, 8000, 1000f, 0.5f)));

		TestWav.Pcm dry = playSample(wav, 1f, false);
		TestWav.Pcm wet = playSample(wav, 1f, true);

		// dry: silent 50 ms after the 50 ms tone; wet: the reverb still sounds then
		assertEquals(0.05f, soundingSeconds(dry), 0.01f);
		assertTrue(soundingSeconds(wet) > 0.15f, "reverb tail " + soundingSeconds(wet));
	}

	@Test
	void vorbisStreamPlaysBothChannels() throws Exception {
		File ogg = new File(getClass().getResource("/com/codedisaster/rt/audio/stream/tone.ogg").toURI());
		File out = TestWav.waveOutput();

		audio = openAudio();
		Music music;
		synchronized (audio) {
			music = audio.createStream(ogg);
			assertEquals(AudioState.PLAYING, music.getState());
		}
		// fed from the audio loop in the game; here from the test until the 0.25 s have played
		long end = System.currentTimeMillis() + 2000;
		while (music.getState() == AudioState.PLAYING && System.currentTimeMillis() < end) {
			synchronized (audio) {
				music.update();
			}
			Thread.sleep(20);
		}
		assertEquals(AudioState.STOPPED, music.getState());
		synchronized (audio) {
			music.close();
		}
		closeDevice();

		// stereo buffers go to the speakers unpanned: left 0.5, right 0.25, for 0.25 s
		TestWav.Pcm pcm = TestWav.read(out);
		assertEquals(0.5f, pcm.peak(0, 0, Integer.MAX_VALUE), 0.05f);
		assertEquals(0.25f, pcm.peak(1, 0, Integer.MAX_VALUE), 0.03f);
		assertEquals(0.25f, soundingSeconds(pcm), 0.02f);
	}

	@Test
	void vorbisStreamOfOneChannelLoads() throws Exception {
		// sox -n -r 8000 -c 1 mono.ogg synth 0.25 sine 500
		File ogg = new File(getClass().getResource("/com/codedisaster/rt/audio/stream/mono.ogg").toURI());
		audio = openAudio();
		synchronized (audio) {
			Music music = audio.createStream(ogg);
			assertEquals(AudioState.PLAYING, music.getState());
			music.close();
		}
	}

	private LwjglAudio openAudio() {
		LwjglAudio audio = new LwjglAudio(new Adapter());
		audio.awaitThreadFunc();
		assertTrue(audio.device != 0, "no OpenAL device: run the tests with the build's ALSOFT_CONF");
		return audio;
	}

	private void closeDevice() throws Exception {
		audio.close();
		audio = null;
	}

	/**
	 * Plays the sample once on a fresh device and returns what the wave output wrote.
	 */
	private TestWav.Pcm playSample(File wav, float volume, boolean reverb) throws Exception {
		File out = TestWav.waveOutput();
		audio = openAudio();
		synchronized (audio) {
			AudioMixer mixer = audio.createMixer(4);
			if (reverb) {
				mixer.resetReverbEffect(AudioFilterReverb.Gain);
				mixer.setReverbEffect(AudioFilterReverb.Gain, 1f);
				mixer.setReverbEffect(AudioFilterReverb.DecayTime, 2f);
			}
			Sample sample = audio.createSample(wav);
			assertNotEquals(-1, mixer.play(sample, volume, 1f, false, reverb));
			audio.wait(400);
			mixer.update(); // frees the finished channel, so the sample's buffer can go
			mixer.close();
			sample.close();
		}
		closeDevice();
		return TestWav.read(out);
	}

	/**
	 * Seconds from the first to the last output frame louder than -40 dB.
	 */
	private static float soundingSeconds(TestWav.Pcm pcm) {
		int first = -1, last = -1;
		for (int i = 0; i < pcm.channels[0].length; i++) {
			if (Math.abs(pcm.channels[0][i]) > 0.01f) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		return first < 0 ? 0f : (last - first + 1) / (float) pcm.sampleRate;
	}

}
