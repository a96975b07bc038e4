/*
 * Loads a whole WAV file into one OpenAL buffer. The data chunk is copied into native memory
 * allocated for its exact size, then uploaded in a format chosen from the channel count and bit
 * depth. The native copy is kept until close, which frees it and deletes the buffer; a failed load
 * frees both before rethrowing.
 */
package com.codedisaster.rt.audio.sample;

import com.codedisaster.rt.audio.LwjglAudioResource;
import com.codedisaster.rt.audio.Sample;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import static org.lwjgl.openal.AL10.*;
import static org.lwjgl.system.MemoryUtil.*;

public class WavSample extends LwjglAudioResource implements Sample {

	private final int buffer;
	private final ByteBuffer pcm;
	private final String path;

	public WavSample(File file) throws IOException {
		buffer = alGenBuffers();

		checkALError();

		ByteBuffer data = null;
		try (WavFileReader reader = new WavFileReader(file)) {
			data = memAlloc(reader.getSampleDataSizeInBytes());
			pcm = data;
			reader.decode(this::decode);
			int format = getALFormat(reader.getNumChannels(), reader.getBitsPerSample());
			int sampleRate = reader.getSampleRate();
			alBufferData(buffer, format, pcm.asShortBuffer(), sampleRate);
		} catch (IOException | RuntimeException e) {
			if (data != null) {
				memFree(data);
			}
			alDeleteBuffers(buffer);
			throw e;
		}

		path = file.getPath();
	}

	@Override
	public void close() throws Exception {
		memFree(pcm);

		alDeleteBuffers(buffer);

		checkALError();
	}

	@Override
	public void bind(int source) {
		alSourcei(source, AL_BUFFER, buffer);
	}

	/**
	 * Copies sampleDataLength bytes from the mapped file, starting at the data chunk, then flips
	 * so that the upload sees exactly those bytes.
	 */
	private void decode(ByteBuffer sampleData, int sampleDataLength) {
		while (sampleDataLength-- > 0) {
			pcm.put(sampleData.get());
		}
		pcm.flip();
	}

	private static int getALFormat(int numChannels, int bitsPerSample) throws IOException {
		switch (bitsPerSample) {
			// The reader only accepts one or two channels, so anything other than mono is stereo.
			case  8: return (numChannels == 1) ? AL_FORMAT_MONO8 : AL_FORMAT_STEREO8;
			case 16: return (numChannels == 1) ? AL_FORMAT_MONO16 : AL_FORMAT_STEREO16;
		}
		throw new IOException("Unsupported sample format");
	}

	@Override
	public String getResourceName() {
		return path;
	}

}
