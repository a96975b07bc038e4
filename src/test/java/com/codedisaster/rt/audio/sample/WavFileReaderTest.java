package com.codedisaster.rt.audio.sample;

import com.codedisaster.rt.audio.TestWav;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The RIFF/WAVE reader behind every sound effect: header fields, chunk walking, the PCM bytes it
 * hands over, and the files it refuses.
 */
class WavFileReaderTest {

	@TempDir
	File dir;

	@Test
	void mono16HeaderAndSampleData() throws Exception {
		// 100 frames of a 1 kHz sine at 22050 Hz, amplitude 0.5
		byte[] pcm = TestWav.sine16(100, 22050, 1000f, 0.5f);
		File file = TestWav.write(new File(dir, "mono16.wav"),
			TestWav.fmt(1, 1, 22050, 16, 0), TestWav.chunk("data", pcm));

		try (WavFileReader reader = new WavFileReader(file)) {
			assertEquals(1, reader.getNumChannels());
			assertEquals(22050, reader.getSampleRate());
			assertEquals(16, reader.getBitsPerSample());
			assertEquals(200, reader.getSampleDataSizeInBytes());

			short[] decoded = new short[100];
			reader.decode((data, length) -> {
				assertEquals(200, length);
				ByteBuffer le = data.slice().order(ByteOrder.LITTLE_ENDIAN);
				for (int i = 0; i < decoded.length; i++) {
					decoded[i] = le.getShort();
				}
			});
			assertEquals(0, decoded[0]);
			// frame 5: 0.5 * sin(2 pi * 1000 * 5 / 22050) * 32767 = 16209
			assertEquals(16209, decoded[5]);
			assertEquals(ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).getShort(198), decoded[99]);
		}
	}

	@Test
	void stereo8SkipsFormatExtensionAndOtherChunks() throws Exception {
		// 18-byte fmt chunk (cbSize extension), then LIST and fact chunks ahead of the data
		byte[] pcm = {(byte) 128, (byte) 255, 0, (byte) 128, 64, (byte) 192};
		File file = TestWav.write(new File(dir, "stereo8.wav"),
			TestWav.fmt(1, 2, 11025, 8, 2),
			TestWav.chunk("LIST", "INFOISFT\u0005\0\0\0test\0\0".getBytes()),
			TestWav.chunk("fact", new byte[] {3, 0, 0, 0}),
			TestWav.chunk("data", pcm));

		try (WavFileReader reader = new WavFileReader(file)) {
			assertEquals(2, reader.getNumChannels());
			assertEquals(11025, reader.getSampleRate());
			assertEquals(8, reader.getBitsPerSample());
			assertEquals(6, reader.getSampleDataSizeInBytes());

			byte[] decoded = new byte[6];
			reader.decode((data, length) -> data.get(decoded, 0, length));
			assertArrayEquals(pcm, decoded);
		}
	}

	@Test
	void refusesWhatTheMixerCannotPlay() throws Exception {
		byte[] data = TestWav.chunk("data", new byte[8]);

		Files.write(new File(dir, "text.wav").toPath(), "not a sound file at all".getBytes());
		assertRefused("text.wav", "No RIFF header found");

		Path avi = TestWav.write(new File(dir, "avi.wav"), TestWav.fmt(1, 1, 8000, 16, 0), data).toPath();
		byte[] riffAvi = Files.readAllBytes(avi);
		System.arraycopy("AVI ".getBytes(), 0, riffAvi, 8, 4);
		Files.write(avi, riffAvi);
		assertRefused("avi.wav", "No WAVE header found");

		TestWav.write(new File(dir, "float.wav"), TestWav.fmt(3, 1, 8000, 32, 0), data);
		assertRefused("float.wav", "No PCM wave file");

		TestWav.write(new File(dir, "surround.wav"), TestWav.fmt(1, 6, 8000, 16, 0), data);
		assertRefused("surround.wav", "No mono or stereo sample");

		TestWav.write(new File(dir, "24bit.wav"), TestWav.fmt(1, 2, 8000, 24, 0), data);
		assertRefused("24bit.wav", "No 8-bit or 16-bit sample format");
	}

	@Test
	void skipsThePadByteOfAnOddChunk() throws Exception {
		byte[] pcm = {1, 2, 3, 4};
		File file = TestWav.write(new File(dir, "odd.wav"), TestWav.fmt(1, 1, 8000, 8, 0),
			TestWav.chunk("note", new byte[] {'o', 'd', 'd', '!', 0}), new byte[] {0}, TestWav.chunk("data", pcm));

		try (WavFileReader reader = new WavFileReader(file)) {
			byte[] decoded = new byte[4];
			reader.decode((data, length) -> data.get(decoded, 0, length));
			assertArrayEquals(pcm, decoded);
		}
	}

	@Test
	void refusesAFileWithoutDataChunk() throws Exception {
		TestWav.write(new File(dir, "nodata.wav"), TestWav.fmt(1, 1, 8000, 16, 0));
		assertThrows(IOException.class, () -> new WavFileReader(new File(dir, "nodata.wav")).close());
	}

	private void assertRefused(String name, String message) {
		IOException e = assertThrows(IOException.class, () -> new WavFileReader(new File(dir, name)).close());
		assertEquals(message, e.getMessage());
	}

}
