/*
 * Maps a WAV file read-only into memory and parses its RIFF header in the constructor. It checks
 * the RIFF and WAVE tags and reads the fmt chunk, accepting only PCM with one or two channels at 8
 * or 16 bits. It then leaves the buffer position at the start of the data chunk, and decode hands
 * that buffer and the data length to a consumer. A failure while parsing closes the channel before
 * the exception propagates.
 */
package com.codedisaster.rt.audio.sample;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

class WavFileReader implements AutoCloseable {

	private final FileChannel channel;
	private final MappedByteBuffer memory;

	private final int numChannels;
	private final int sampleRate;
	private final int bitsPerSample;
	private final int sampleChunkLength;

	WavFileReader(File file) throws IOException {
		channel = (new RandomAccessFile(file, "r")).getChannel();
		try {
			memory = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());

			if (!readFourBytes('R', 'I', 'F', 'F')) {
				throw new IOException("No RIFF header found");
			}

			skipBytes(4); // RIFF chunk size

			if (!readFourBytes('W', 'A', 'V', 'E')) {
				throw new IOException("No WAVE header found");
			}

			// The fmt fields read below total 16 bytes, so an extended chunk is skipped by
			// formatChunkLength - 16; an 18-byte chunk skips 2.
			int formatChunkLength = seekToChunk('f', 'm', 't', ' ');

			int type = readShort();
			if (type != 1) {
				throw new IOException("No PCM wave file");
			}

			numChannels = readShort();
			if ((numChannels != 1) && (numChannels != 2)) {
				throw new IOException("No mono or stereo sample");
			}

			sampleRate = readInt();

			skipBytes(6); // average bytes per second (4) and block align (2)

			bitsPerSample = readShort();
			if (bitsPerSample != 8 && bitsPerSample != 16) {
				throw new IOException("No 8-bit or 16-bit sample format");
			}

			skipBytes(formatChunkLength - 16); // skip rest of fmt chunk

			sampleChunkLength = seekToChunk('d', 'a', 't', 'a');
		} catch (IOException | RuntimeException e) {
			channel.close();
			throw e;
		}

		// WavFileReader.decode(WavDataConsumer) to process sample data
	}

	@Override
	public void close() throws IOException {
		if (channel != null) {
			channel.close();
		}
	}

	// implementation

	int getNumChannels() {
		return numChannels;
	}

	int getSampleRate() {
		return sampleRate;
	}

	int getBitsPerSample() {
		return bitsPerSample;
	}

	int getSampleDataSizeInBytes() {
		return sampleChunkLength;
	}

	void decode(WavDataConsumer consumer) {
		consumer.accept(memory, sampleChunkLength);
	}

	// not using ByteBuffer.getChar() etc to ensure little-endian byte order

	private int readByte() {
		return Byte.toUnsignedInt(memory.get());
	}

	private int readShort() {
		// Java evaluates operands left to right, so the first byte is the low byte: 0x44 then 0xAC
		// gives 0xAC44, which is 44100.
		return readByte() | (readByte() << 8);
	}

	private int readInt() {
		return readByte() | (readByte() << 8) | (readByte() << 16) | (readByte() << 24);
	}

	private boolean readFourBytes(int c1, int c2, int c3, int c4) {
		// Non-short-circuit & reads all four bytes even after a mismatch, so the position always
		// moves by exactly four.
		return readByte() == c1 & readByte() == c2 & readByte() == c3 & readByte() == c4;
	}

	/**
	 * Walks chunk headers (four-byte tag, four-byte length) from the current position and returns
	 * the length of the first matching chunk, leaving the position at its body. Other chunks are
	 * skipped together with the pad byte that odd lengths carry, so a 5-byte chunk skips 6.
	 */
	private int seekToChunk(int c1, int c2, int c3, int c4) throws IOException {
		while (true) {
			if (memory.remaining() < 8) {
				throw new IOException("No chunk found: " + c1 + c2 + c3 + c4);
			}

			boolean found = readFourBytes(c1, c2, c3, c4);

			int chunkLength = readInt();
			if (chunkLength == -1) {
				throw new IOException("No chunk found: " + c1 + c2 + c3 + c4);
			}

			if (found) {
				return chunkLength;
			}

			skipBytes(chunkLength + (chunkLength & 1));
		}
	}

	private void skipBytes(int count) throws IOException {
		if (count <= memory.remaining()) {
			memory.position(memory.position() + count);
		} else {
			throw new IOException("EOF");
		}
	}

}
