/*
 * Plays an Ogg Vorbis file on its own OpenAL source with two buffers, which the constructor
 * decodes, queues and starts. Each update refills and requeues the buffers that the source has
 * finished with. A fill runs the reader with a consumer that interleaves each frame into 16-bit
 * stereo in pcm until pcm cannot hold the next frame, which the reader keeps for the following
 * fill. Once the reader reaches the end of the file, update stops refilling, and playback ends
 * when the queued audio runs out.
 */
package com.codedisaster.rt.audio.stream;

import com.codedisaster.rt.audio.AudioState;
import com.codedisaster.rt.audio.LwjglAudioResource;
import com.codedisaster.rt.audio.Music;
import com.codedisaster.rt.lib.math.Numbers;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import static org.lwjgl.openal.AL10.*;
import static org.lwjgl.system.MemoryUtil.*;

public class VorbisMusic extends LwjglAudioResource implements Music {

	private final int source;
	private final int[] buffers = new int[2];

	private final VorbisFileReader reader;
	private final ShortBuffer pcm;
	private final IntBuffer tmpIntBuf;

	// number of 16-bit samples in the decode buffer
	private static final int STREAM_BUFFER_SIZE = 1024 * 1024;

	public VorbisMusic(File file) throws IOException {
		source = alGenSources();

		checkALError();

		alGenBuffers(buffers);

		checkALError();

		reader = new VorbisFileReader(file);

		pcm = memAllocShort(STREAM_BUFFER_SIZE);

		// initial load

		decode(buffers[0]);
		decode(buffers[1]);

		alSourceQueueBuffers(source, buffers);

		checkALError();

		alSourcePlay(source);

		checkALError();

		tmpIntBuf = memAllocInt(1);
	}

	@Override
	public void close() throws Exception {
		memFree(tmpIntBuf);

		alSourceStop(source);

		checkALError();

		// unqueue any pending buffers so they can be deleted
		while (alGetSourcei(source, AL_BUFFERS_QUEUED) > 0) {
			alSourceUnqueueBuffers(source);
		}

		memFree(pcm);

		alDeleteBuffers(buffers);

		checkALError();

		alDeleteSources(source);

		checkALError();

		if (reader != null) {
			reader.close();
		}
	}

	@Override
	public void update() throws IOException {
		if (!reader.isEndOfStream()) {
			// buffers to reload
			alGetSourcei(source, AL_BUFFERS_PROCESSED, tmpIntBuf);

			// The count is copied out before the loop because tmpIntBuf is reused for buffer ids
			// inside it.
			int processed = tmpIntBuf.get(0);
			for (int i = 0; i < processed; ++i) {
				alSourceUnqueueBuffers(source, tmpIntBuf);
				int buffer = tmpIntBuf.get(0);
				decode(buffer);

				tmpIntBuf.put(0, buffer);
				alSourceQueueBuffers(source, tmpIntBuf);

				checkALError();
			}

			// restart playback if the source has stopped
			if (getState() == AudioState.STOPPED) {
				alSourcePlay(source);
				checkALError();
			}
		}
	}

	@Override
	public void stop() {
		alSourceStop(source);
		checkALError();
	}

	@Override
	public void rewind() throws IOException {
		// Only the reader is moved back; audio already decoded into queued buffers still plays
		// first.
		reader.rewind();
	}

	@Override
	public AudioState getState() {
		alGetSourcei(source, AL_SOURCE_STATE, tmpIntBuf);
		int state = tmpIntBuf.get(0);
		switch(state) {
			case AL_PLAYING:
				return AudioState.PLAYING;
			case AL_PAUSED:
				return AudioState.PAUSED;
			case AL_STOPPED:
				return AudioState.STOPPED;
		}
		return AudioState.UNDEFINED;
	}

	@Override
	public void setVolume(float volume) {
		alSourcef(source, AL_GAIN, volume);
		checkALError();
	}

	private void decode(int buffer) throws IOException {
		pcm.clear();
		reader.decode(this::decode);
		pcm.flip();

		// Always 16-bit stereo, since the consumer duplicates a mono channel.
		alBufferData(buffer, AL_FORMAT_STEREO16, pcm, reader.getSampleRate());

		checkALError();
	}

	/**
	 * Interleaves channels 0 and 1 and pads the shorter one with 0; a mono stream's channel goes to
	 * both. Example: 1024 values per channel give 2048 shorts.
	 */
	private boolean decode(FloatBuffer[] samples) {
		// clamp and convert to interleaved 16-bit stereo

		int len0 = samples[0].remaining();
		int len1 = samples.length > 1 ? samples[1].remaining() : 0;

		// Two shorts per frame of the longer channel: 300 and 200 values need 600 shorts.
		int remaining = 2 * Math.max(len0, len1);
		if (remaining > pcm.remaining()) {
			return false; // no room left in the buffer for this update call
		}

		// With this scale a sample of 0.5 becomes (short) 16383.5 = 16383, and -1.0 becomes
		// -32767.
		float scl = 32767.0f;

		while (len0 > 0 || len1 > 0) {
			//noinspection ConstantConditions
			float s0 = len0 > 0 ? Numbers.clamp(samples[0].get(), -1.0f, 1.0f) : 0;
			//noinspection ConstantConditions
			float s1 = samples.length < 2 ? s0 : len1 > 0 ? Numbers.clamp(samples[1].get(), -1.0f, 1.0f) : 0;

			pcm.put((short) (s0 * scl));
			pcm.put((short) (s1 * scl));

			--len0;
			--len1;
		}

		return true;
	}

}
