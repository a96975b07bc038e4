package com.codedisaster.rt.audio.stream;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Push-mode Ogg Vorbis decoding through stb_vorbis. tone.ogg is 0.25 s of stereo at 8000 Hz
 * (2000 frames): left a 500 Hz sine at amplitude 0.5, right a 1 kHz sine at amplitude 0.25
 * (sox -n -r 8000 -c 2 tone.ogg synth 0.25 sine 500 sine 1000 remix 1v0.5 2v0.25).
 */
class VorbisFileReaderTest {

	/** Collects what the reader hands over, per channel. */
	private static class Collector implements VorbisDataConsumer {
		final float[][] pcm = new float[2][8000];
		int frames;
		int calls;
		int refuse;

		@Override
		public boolean accept(FloatBuffer[] samples) {
			calls++;
			if (refuse > 0) {
				refuse--;
				return false;
			}
			int n = samples[0].remaining();
			assertEquals(n, samples[1].remaining());
			for (int i = 0; i < n; i++) {
				pcm[0][frames + i] = samples[0].get();
				pcm[1][frames + i] = samples[1].get();
			}
			frames += n;
			return true;
		}

		float peak(int channel) {
			float peak = 0f;
			for (int i = 0; i < frames; i++) {
				peak = Math.max(peak, Math.abs(pcm[channel][i]));
			}
			return peak;
		}

		int zeroCrossings(int channel) {
			int count = 0;
			for (int i = 1; i < frames; i++) {
				if ((pcm[channel][i - 1] < 0) != (pcm[channel][i] < 0)) {
					count++;
				}
			}
			return count;
		}
	}

	@TempDir
	File dir;

	private File tone() throws Exception {
		return new File(getClass().getResource("tone.ogg").toURI());
	}

	@Test
	void decodesWholeStreamPerChannel() throws Exception {
		try (VorbisFileReader reader = new VorbisFileReader(tone())) {
			assertEquals(2, reader.getNumChannels());
			assertEquals(8000, reader.getSampleRate());

			Collector out = new Collector();
			while (!reader.isEndOfStream()) {
				reader.decode(out);
			}
			reader.decode(out); // hands over what the last frame left

			assertEquals(2000, out.frames);
			// lossy codec: levels within a few percent, frequencies from the zero crossings
			// (500 Hz for 0.25 s = 125 periods = 250 crossings, 1 kHz = 500)
			assertEquals(0.5f, out.peak(0), 0.04f);
			assertEquals(0.25f, out.peak(1), 0.03f);
			assertEquals(250, out.zeroCrossings(0), 2);
			assertEquals(500, out.zeroCrossings(1), 2);
			// frame 4 is a quarter period of 500 Hz: the left channel's crest
			assertEquals(0.5f, out.pcm[0][4], 0.05f);
		}
	}

	@Test
	void refusedSamplesAreOfferedAgainAndRewindRestarts() throws Exception {
		try (VorbisFileReader reader = new VorbisFileReader(tone())) {
			Collector out = new Collector();
			out.refuse = 1;

			// the consumer refuses the first frame it sees: the call ends, nothing is lost
			reader.decode(out);
			assertEquals(0, out.frames);
			int offered = out.calls;
			reader.decode(out);
			assertTrue(out.calls > offered);
			while (!reader.isEndOfStream()) {
				reader.decode(out);
			}
			reader.decode(out);
			assertEquals(2000, out.frames);

			reader.rewind();
			assertFalse(reader.isEndOfStream());
			Collector again = new Collector();
			while (!reader.isEndOfStream()) {
				reader.decode(again);
			}
			reader.decode(again);
			// after the flush stb_vorbis no longer outputs the trimmed last frame (here 208 of the
			// 2000 frames); everything before it replays sample for sample
			assertEquals(1792, again.frames);
			for (int i = 0; i < again.frames; i++) {
				assertEquals(out.pcm[0][i], again.pcm[0][i], 1e-6f);
				assertEquals(out.pcm[1][i], again.pcm[1][i], 1e-6f);
			}
		}
	}

	@Test
	void refusesWhatIsNoVorbisStream() throws Exception {
		File noise = new File(dir, "noise.ogg");
		Files.write(noise.toPath(), new byte[4096]);
		IOException e = assertThrows(IOException.class, () -> new VorbisFileReader(noise).close());
		assertTrue(e.getMessage().startsWith("Failed to initialize stream from "), e.getMessage());
	}

}
