/*
 * Streams an Ogg Vorbis file through stb_vorbis's push-data decoder, feeding it a read-only mapped
 * window that starts at bytesConsumed. Each time the decoder consumes bytes, bytesConsumed
 * advances and remap moves the window, so the file is never mapped whole. isEndOfStream compares
 * the bytes fed, not the samples played, with the file size. decode pushes frames to a consumer
 * until it refuses one, keeping a refused frame in samplesLast for the next call.
 */
package com.codedisaster.rt.audio.stream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.lwjgl.PointerBuffer;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;

import static org.lwjgl.system.MemoryUtil.*;

class VorbisFileReader implements AutoCloseable {

	private final FileChannel channel;
	private final long handle;
	private final long fileSize;

	private final int numChannels;
	private final int sampleRate;

	private MappedByteBuffer memory;
	private int bytesConsumed;

	private final FloatBuffer[] samplesOut;
	private FloatBuffer[] samplesLast;
	private final IntBuffer samplesBuf;
	private final PointerBuffer outputBuf;

	/**
	 * 1 MiB; both the first mapping and every remap are capped at this size.
	 */
	private static final long BUFFER_SIZE = 1048576;

	VorbisFileReader(File file) throws IOException {
		channel = (new RandomAccessFile(file, "r")).getChannel();
		try {
		fileSize = channel.size();

		memory = channel.map(FileChannel.MapMode.READ_ONLY, 0, Math.min(fileSize, BUFFER_SIZE));

		try (MemoryStack stack = MemoryStack.stackPush()) {
			IntBuffer consumed = stack.callocInt(1);
			IntBuffer error = stack.callocInt(1);

			handle = STBVorbis.stb_vorbis_open_pushdata(memory, consumed, error, null);
			if (handle == 0) {
				// Here this means the stream headers did not fit in the first window.
				if (error.get(0) == STBVorbis.VORBIS_need_more_data) {
					throw new IOException("Insufficient stream buffer size for " + file.getPath());
				} else {
					throw new IOException("Failed to initialize stream from " + file.getPath());
				}
			}

			// The header bytes are skipped, so the next remap starts at the first audio data.
			bytesConsumed = consumed.get(0);

			remap();

			STBVorbisInfo info = STBVorbisInfo.callocStack(stack);
			STBVorbis.stb_vorbis_get_info(handle, info);

			numChannels = info.channels();
			samplesOut = new FloatBuffer[numChannels];

			sampleRate = info.sample_rate();
		}
		} catch (Throwable t) {
			try {
				channel.close();
			} catch (IOException suppressed) {
				t.addSuppressed(suppressed);
			}
			throw t;
		}

		samplesBuf = memAllocInt(1);
		outputBuf = memAllocPointer(1);
	}

	@Override
	public void close() throws Exception {
		memFree(samplesBuf);
		memFree(outputBuf);

		if (handle != 0) {
			STBVorbis.stb_vorbis_close(handle);
		}

		if (channel != null) {
			channel.close();
		}
	}

	public int getNumChannels() {
		return numChannels;
	}

	int getSampleRate() {
		return sampleRate;
	}

	boolean isEndOfStream() {
		return bytesConsumed >= fileSize;
	}

	void decode(VorbisDataConsumer consumer) throws IOException {
		if (samplesLast != null) {
			if (!consumer.accept(samplesLast)) {
				return; // consumer still has no room for the pending samples
			}
			samplesLast = null;
		}

		int samplesRead = 0;
		boolean consumerNeedsData = true;

		// Runs until the consumer refuses a frame or the file is exhausted; samplesRead == 0 keeps
		// it going past input that yields no frame.
		while (!isEndOfStream() && (consumerNeedsData || samplesRead == 0)) {

			// Writes the sample count per channel into samplesBuf and, for a decoded frame, a
			// pointer to the per-channel float arrays into outputBuf.
			int consumed = STBVorbis.stb_vorbis_decode_frame_pushdata(handle, memory, null, outputBuf, samplesBuf);
			samplesRead = samplesBuf.get(0);

			// nothing consumed and no data available
			if (consumed == 0 && samplesRead == 0) {
				remap();
			}
			// valid bytes to consume, but no data available yet
			else if (consumed > 0 && samplesRead == 0) {
				bytesConsumed += consumed;
				remap();
			}
			// data available and everything consumed
			else {
				bytesConsumed += consumed;
				remap();

				// process sample data
				PointerBuffer outputPtr = outputBuf.getPointerBuffer(0, numChannels);
				for (int i = 0; i < numChannels; ++i) {
					samplesOut[i] = outputPtr.getFloatBuffer(i, samplesRead);
				}

				consumerNeedsData = consumer.accept(samplesOut);
			}

		}

		// hand the last decoded samples over again in the next decode call
		if (samplesRead > 0) {
			samplesLast = samplesOut;
		}
	}

	/**
	 * Starts feeding from offset 0 again and flushes the decoder's buffered state so it
	 * resynchronises on the new data.
	 */
	void rewind() throws IOException {
		bytesConsumed = 0;
		remap();
		STBVorbis.stb_vorbis_flush_pushdata(handle);
	}

	private void remap() throws IOException {
		long remaining = Math.min(fileSize - bytesConsumed, BUFFER_SIZE);
		memory = channel.map(FileChannel.MapMode.READ_ONLY, bytesConsumed, remaining);
	}

}
