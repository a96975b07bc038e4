package com.codedisaster.rt.audio;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Writes small RIFF/WAVE files for the audio tests, and reads back the file OpenAL Soft's wave
 * output writes.
 */
public final class TestWav {

	/** Frames of the data chunk as floats in [-1, 1], one array per channel. */
	public static final class Pcm {
		public final int sampleRate;
		public final float[][] channels;

		Pcm(int sampleRate, float[][] channels) {
			this.sampleRate = sampleRate;
			this.channels = channels;
		}

		public float peak(int channel, int from, int to) {
			float peak = 0f;
			for (int i = Math.max(0, from); i < Math.min(to, channels[channel].length); i++) {
				peak = Math.max(peak, Math.abs(channels[channel][i]));
			}
			return peak;
		}
	}

	private TestWav() {
	}

	/**
	 * One chunk: four-character id, little-endian length, payload.
	 */
	public static byte[] chunk(String id, byte[] payload) {
		ByteBuffer b = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put(id.getBytes()).putInt(payload.length).put(payload);
		return b.array();
	}

	/**
	 * A "fmt " chunk; fmtExtra bytes of extension follow the 16 standard bytes.
	 */
	public static byte[] fmt(int format, int channels, int sampleRate, int bits, int fmtExtra) {
		ByteBuffer b = ByteBuffer.allocate(16 + fmtExtra).order(ByteOrder.LITTLE_ENDIAN);
		int blockAlign = channels * bits / 8;
		b.putShort((short) format).putShort((short) channels).putInt(sampleRate)
			.putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bits);
		return chunk("fmt ", b.array());
	}

	public static File write(File file, byte[]... chunks) throws IOException {
		int size = 4;
		for (byte[] c : chunks) {
			size += c.length;
		}
		ByteBuffer b = ByteBuffer.allocate(8 + size).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(size).put("WAVE".getBytes());
		for (byte[] c : chunks) {
			b.put(c);
		}
		Files.write(file.toPath(), b.array());
		return file;
	}

	/**
	 * 16-bit mono PCM sine: frames samples of amplitude (0..1) at frequency Hz.
	 */
	public static byte[] sine16(int frames, int sampleRate, float frequency, float amplitude) {
		ByteBuffer b = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < frames; i++) {
			b.putShort((short) Math.round(32767 * amplitude * Math.sin(2 * Math.PI * frequency * i / sampleRate)));
		}
		return b.array();
	}

	/**
	 * Reads the data chunk of a 16-bit integer or 32-bit float wave file (plain or extensible
	 * format), up to the end of the file, so that a header whose sizes were never patched still
	 * reads.
	 */
	public static Pcm read(File file) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		b.position(12);
		int numChannels = 0, sampleRate = 0, bits = 0, format = 0;
		while (b.remaining() >= 8) {
			byte[] id = new byte[4];
			b.get(id);
			int length = b.getInt();
			String name = new String(id);
			if (name.equals("fmt ")) {
				int start = b.position();
				format = b.getShort() & 0xffff;
				numChannels = b.getShort();
				sampleRate = b.getInt();
				b.position(start + 14);
				bits = b.getShort();
				if (format == 0xfffe) {
					// WAVE_FORMAT_EXTENSIBLE: the sub-format GUID starts with the plain format code
					b.position(start + 24);
					format = b.getShort() & 0xffff;
				}
				b.position(start + length);
			} else if (name.equals("data")) {
				break;
			} else {
				b.position(b.position() + length);
			}
		}
		int frameBytes = numChannels * bits / 8;
		int frames = b.remaining() / frameBytes;
		float[][] channels = new float[numChannels][frames];
		for (int f = 0; f < frames; f++) {
			for (int c = 0; c < numChannels; c++) {
				if (format == 3 && bits == 32) {
					channels[c][f] = b.getFloat();
				} else if (format == 1 && bits == 16) {
					channels[c][f] = b.getShort() / 32768f;
				} else {
					throw new IOException("unexpected wave output format " + format + "/" + bits);
				}
			}
		}
		return new Pcm(sampleRate, channels);
	}

	/**
	 * The file the wave output writes to, from the OpenAL Soft configuration the build names.
	 */
	public static File waveOutput() throws Exception {
		String conf = System.getenv("ALSOFT_CONF");
		assumeTrue(conf != null, "ALSOFT_CONF not set: the output checks need OpenAL Soft's wave output");
		// ALSOFT_DRIVERS, when set, wins over the configuration's drivers line
		String drivers = System.getenv("ALSOFT_DRIVERS");
		String file = null;
		for (String line : Files.readAllLines(new File(conf).toPath())) {
			String[] kv = line.split("=", 2);
			if (kv.length == 2 && kv[0].trim().equals("drivers") && drivers == null) {
				drivers = kv[1].trim();
			} else if (kv.length == 2 && kv[0].trim().equals("file")) {
				file = kv[1].trim();
			}
		}
		assumeTrue("wave".equals(drivers) && file != null, "the OpenAL Soft configuration names no wave output");
		return new File(file);
	}

}
