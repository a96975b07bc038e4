/*
 * Fixed pool of OpenAL sources used as numbered channels for one-shot and looping samples. A
 * channel is free when channelToSample holds null. obtainChannel takes the most recently freed
 * channel from freeChannels. Non-looping channels are also queued in channelsLRU, so when the pool
 * is empty the oldest one-shot is stopped and reused. Channels started as looping are never
 * stolen. Finished sources return to the pool only through update, so it must be called regularly
 * or play soon starts stealing.
 */
package com.codedisaster.rt.audio;

import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

import org.lwjgl.system.MemoryStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.lwjgl.openal.AL10.*;
import static org.lwjgl.openal.ALC10.alcGetInteger;
import static org.lwjgl.openal.EXTEfx.ALC_MAX_AUXILIARY_SENDS;

class LwjglAudioMixer extends LwjglAudioResource implements AudioMixer {

	private final int[] channels;
	/**
	 * Sample per channel; null marks a free channel, which is what isActive(channel, null) tests.
	 */
	private final Sample[] channelToSample;
	private final Deque<Integer> freeChannels;
	/**
	 * Channels started without looping, in start order; the first one is stolen when no channel is
	 * free.
	 */
	private final Deque<Integer> channelsLRU;

	private final AudioMixerReverb reverb;

	private static final Logger log = LoggerFactory.getLogger("rt-audio");

	LwjglAudioMixer(LwjglAudio audio, int maxChannels) {

		// create sources

		channels = new int[maxChannels];
		channelToSample = new Sample[maxChannels];

		freeChannels = new ArrayDeque<>(maxChannels);
		channelsLRU = new ArrayDeque<>(maxChannels);

		// generate all channels

		try (MemoryStack stack = MemoryStack.stackPush()) {

			// The generated source handles are copied into channels, and every channel starts free
			// in index order, so channel 0 is handed out first.
			IntBuffer sources = stack.callocInt(maxChannels);

			alGenSources(sources);
			checkALError();

			for (int i = 0; i < maxChannels; i++) {
				channels[i] = sources.get(i);
				freeChannels.add(i);
			}

			// listener setup

			alListenerfv(AL_ORIENTATION, stack.floats(0, 0, -1, 0, 1, 0));
			// The listener sits at the origin facing -Z with +Y up, and setPan places sources one
			// unit away from it.
			alListener3f(AL_VELOCITY, 0, 0, 0);
			alListener3f(AL_POSITION, 0, 0, 0);
		}

		// enable/create reverb

		boolean supportsEFX = audio.deviceCaps.ALC_EXT_EFX;
		// Number of auxiliary sends the context actually got (LwjglAudio requests four when EFX
		// exists); 0 without EFX.
		int maxFilters = supportsEFX ? alcGetInteger(audio.device, ALC_MAX_AUXILIARY_SENDS) : 0;

		// Any positive send count selects slot 0; without sends the reverb is given -1.
		int reverbFilterSlotIndex = maxFilters > 0 ? 0 : -1; // always pick slot 0
		reverb = new LwjglAudioMixerReverb(reverbFilterSlotIndex);
	}

	@Override
	public void close() throws Exception {
	}

	@Override
	public void update() {

		// free stopped channels

		for (int channel = 0; channel < channels.length; channel++) {

			// Only assigned channels are checked. A source that is neither playing nor paused has
			// finished, so its buffer is detached and the channel goes back to the pool.
			if (!isActive(channel, null)) {

				int source = channels[channel];

				AudioState state = getState(source);

				if (state != AudioState.PLAYING && state != AudioState.PAUSED) {
					alSourcei(source, AL_BUFFER, 0);
					freeChannel(channel);
				}
			}
		}
	}

	@Override
	public void decayAll() {
		for (int channel = 0; channel < channels.length; channel++) {
			// With looping off, looping sounds end after their current pass and update then frees
			// them; setLooping skips free channels.
			setLooping(channel, false);
		}
	}

	@Override
	public void stopAllLooping() {
		for (int channel = 0; channel < channels.length; channel++) {
			// isLooping returns false for free channels, so only assigned looping channels are
			// stopped.
			if (isLooping(channel)) {
				stop(channel);
			}
		}
	}

	@Override
	public int play(Sample sample, float volume, float reverbWetGain, boolean looping, boolean includeReverb) {

		// When no channel is free, this may first stop the oldest one-shot.
		int channel = obtainChannel(sample, looping);

		if (channel == -1) {
			return -1;
		}

		// set up sample

		int source = channels[channel];

		// Because sources are reused across plays, the non-reverb path unbinds explicitly instead
		// of relying on a fresh source.
		if (includeReverb) {
			reverb.setEffectSlotGain(reverbWetGain);
			reverb.bind(source);
		} else {
			reverb.unbind(source);
		}

		sample.bind(source); // bind to source

		alSourcei(source, AL_LOOPING, looping ? 1 : 0);
		alSourcef(source, AL_GAIN, volume);
		// All source properties are set before playback starts, so the first samples already use
		// them.
		alSourcePlay(source);

		// A false result releases the channel again and yields -1, so a failed start never leaves
		// the channel assigned.
		if (!reportALError(log, sample.getResourceName())) {
			freeChannel(channel);

			return -1;
		}

		return channel;
	}

	@Override
	public void stop(int channel) {
		// isActive with null is true for an unassigned channel, so this guard and the same guard
		// in the other per-channel methods do nothing on free channels.
		if (isActive(channel, null)) {
			return;
		}

		int source = channels[channel];
		alSourceStop(source);
		reportALError(log, null);
		// The buffer is detached before the channel is freed, as update does.
		alSourcei(source, AL_BUFFER, 0);
		freeChannel(channel);
	}

	@Override
	public void pause(int channel) {
		if (isActive(channel, null)) {
			return;
		}

		int source = channels[channel];
		alSourcePause(source);
		checkALError();
	}

	@Override
	public void resume(int channel) {
		if (isActive(channel, null)) {
			return;
		}

		int source = channels[channel];

		// Only a paused source is restarted; playing or stopped sources are left as they are.
		if (getState(source) == AudioState.PAUSED) {
			alSourcePlay(source);
			reportALError(log, null);
		}
	}

	@Override
	public void setVolume(int channel, float volume) {
		if (isActive(channel, null)) {
			return;
		}

		int source = channels[channel];
		alSourcef(source, AL_GAIN, volume);
	}

	@Override
	public void setLooping(int channel, boolean looping) {
		if (isActive(channel, null)) {
			return;
		}

		int source = channels[channel];

		alSourcef(source, AL_LOOPING, looping ? 1 : 0);
	}

	@Override
	public void setPitch(int channel, float pitch) {
		if (isActive(channel, null)) {
			return;
		}

		int source = channels[channel];

		alSourcef(source, AL_PITCH, pitch);
	}

	@Override
	public void setPan(int channel, float pan, float volume) {
		if (isActive(channel, null)) {
			return;
		}

		int source = channels[channel];

		// Map pan so that:
		// pan = -1.0 -> AL position (-X, 0.0, 0.0)
		// pan =  0.0 -> AL position ( 0.0, 0.0,+Z)
		// pan =  1.0 -> AL position (+X, 0.0, 0.0)
		float x = (float)Math.cos(((pan - 1) * 0.5f * Math.PI));
		// With a = (pan + 1)·π/2, x is -cos(a) and z is sin(a), so every pan lands one unit from
		// the origin. For example, pan 0.5 gives x = cos(-π/4) ≈ 0.707 and z = sin(3π/4) ≈ 0.707.
		float z = (float)Math.sin(((pan + 1) * 0.5f * Math.PI));

		alSource3f(source, AL_POSITION, x, 0.0f, z);
		alSourcef(source, AL_GAIN, volume);
	}

	@Override
	public void resetReverbEffect(AudioFilterReverb effectId) {
		reverb.resetEffect(effectId);
	}

	@Override
	public void setReverbEffect(AudioFilterReverb effectId, float value) {
		reverb.setEffect(effectId, value);
	}

	@Override
	public void setReverbEffect(AudioFilterReverb effectId, float[] values) {
		reverb.setEffect(effectId, values);
	}

	@Override
	public void setReverbEffect(AudioFilterReverb effectId, boolean value) {
		reverb.setEffect(effectId, value);
	}

	@Override
	public void enableReverb(boolean enable) {
		reverb.enable(enable);
	}

	@Override
	public boolean isActive(int channel, Sample sample) {
		// Compares references: true when the channel holds exactly this sample, and true with null
		// for a free channel. channel must lie in [0, maxChannels), or the array access throws
		// ArrayIndexOutOfBoundsException.
		return channelToSample[channel] == sample;
	}

	@Override
	public boolean isLooping(int channel) {

		if (isActive(channel, null)) {
			return false;
		}

		int source = channels[channel];

		int isLooping = alGetSourcei(source, AL_LOOPING);

		return (isLooping != 0);
	}

	private int obtainChannel(Sample newSample, boolean looping) {

		if (freeChannels.size() == 0) {

			// no free channels left, steal one
			if (channelsLRU.size() == 0) {
				// Every channel is assigned and each one was started looping, so nothing can be
				// stolen.
				return -1;
			}

			// stop some other channel to reclaim
			stop(channelsLRU.peekFirst());
		}

		// pop takes the front, which is the most recently freed channel because freeChannel pushes
		// to the front. On the stealing path, stop has just freed one, so the deque is not empty
		// here.
		int channel = freeChannels.pop();
		channelToSample[channel] = newSample;

		// Looping channels are kept out of channelsLRU, so they are never stolen.
		if (!looping) {
			channelsLRU.addLast(channel);
		}

		return channel;
	}

	private void freeChannel(int channel) {

		// The int is boxed to Integer, so Deque.remove(Object) removes by value, not by position.
		// It does nothing for channels not in the queue, such as looping ones.
		channelsLRU.remove(channel);

		channelToSample[channel] = null;
		freeChannels.push(channel);
	}

}
