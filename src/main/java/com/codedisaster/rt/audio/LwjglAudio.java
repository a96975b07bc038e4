/*
 * Implements Audio on OpenAL through LWJGL: createDeviceAndContext and shutdownDeviceAndContext
 * run on the audio thread that Audio starts, before and after the adapter's lifetime. Setup opens
 * the default device, makes up to five attempts to get a context, checks the required extensions,
 * and makes the context current both process-wide and for the audio thread. LwjglAudioMixer reads
 * the package-private device and deviceCaps fields to decide whether reverb sends exist. Mixer
 * creation therefore needs setup to have finished.
 */
package com.codedisaster.rt.audio;

import com.codedisaster.rt.audio.sample.WavSample;
import com.codedisaster.rt.audio.stream.VorbisMusic;
import com.codedisaster.rt.lib.lang.RtLibRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.List;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALC11;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.openal.ALCapabilities;
import org.lwjgl.openal.ALUtil;
import org.lwjgl.openal.EXTThreadLocalContext;
import org.lwjgl.system.MemoryStack;
import org.slf4j.Logger;

import static org.lwjgl.openal.ALC10.*;
import static org.lwjgl.openal.ALC11.*;
import static org.lwjgl.openal.EXTEfx.ALC_MAX_AUXILIARY_SENDS;
import static org.lwjgl.system.MemoryUtil.NULL;

public class LwjglAudio extends Audio {

	/**
	 * Both are set on the audio thread during setup; LwjglAudioMixer reads both fields.
	 */
	long device;
	ALCCapabilities deviceCaps;

	private long context;
	private ALCapabilities capabilities;

	public LwjglAudio(AudioAdapter adapter) {

		super(adapter);

		// Binds every AudioFilterReverb constant to its AL parameter, range and default; each desc
		// stays null until this runs.
		LwjglAudioFilterReverb.setup();
	}

	@Override
	public Sample createSample(File wavFile) throws IOException {
		return new WavSample(wavFile);
	}

	@Override
	public Music createStream(File vorbisFile) throws IOException {
		return new VorbisMusic(vorbisFile);
	}

	@Override
	public AudioMixer createMixer(int numChannels) {
		return new LwjglAudioMixer(this, numChannels);
	}

	@Override
	protected void createDeviceAndContext() {

		// setup AL device and context

		try (MemoryStack stack = MemoryStack.stackPush()) {

			// Five attempts in total: after a failure retries drops to 4, 3, 2 and 1, each time
			// with a warning and a 500 ms wait. After the fifth failure it reaches 0 and the loop
			// ends without waiting, so the worst case waits about 2 seconds.
			int retries = 5;
			while (retries > 0) {

				// try to attach to OAL device
				if (device == NULL) {
					// An opened device is kept across attempts, so later passes only retry the
					// context.
					device = ALC10.alcOpenDevice((ByteBuffer) null);
				}

				// create context
				if (device != NULL) {

					deviceCaps = ALC.createCapabilities(device);

					// callocInt zero-fills, so the buffer is always a terminated attribute list.
					// With EFX it asks for four auxiliary sends per source followed by 0; without
					// EFX it is empty.
					IntBuffer attribs = stack.callocInt(4);
					if (deviceCaps.ALC_EXT_EFX) {
						attribs.put(0, ALC_MAX_AUXILIARY_SENDS);
						attribs.put(1, 4);
					}

					context = ALC11.alcCreateContext(device, attribs);
					if (context != NULL) {
						break;
					}
				}

				// try again
				if (--retries > 0) {

					if (device == NULL) {
						log.warn("failed to open AL device, trying again ({} more times)", retries);
					} else {
						log.warn("failed to create AL context, trying again ({} more times)", retries);
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// ignored
					}
				}
			}

		}

		// check result of device/context creation

		if (device == NULL) {
			// Checked before deviceCaps is read, because deviceCaps is only assigned once a device
			// has opened.
			throw new RtLibRuntimeException(log, "failed to open AL device");
		}

		if (!deviceCaps.OpenALC10) {
			throw new RtLibRuntimeException(log, "device does not support OpenALC10");
		}

		// Required because alcSetThreadContext is called below.
		if (!deviceCaps.ALC_EXT_thread_local_context) {
			throw new RtLibRuntimeException(log, "device does not support ALC_EXT_thread_local_context");
		}

		// Missing EFX only warns; the mixer then reads zero sends and passes -1 to its reverb.
		if (!deviceCaps.ALC_EXT_EFX) {
			log.warn("device does not support ALC_EXT_EFX");
		}

		if (context == NULL) {
			throw new RtLibRuntimeException(log, "failed to create AL context");
		}

		// create main AL context

		alcMakeContextCurrent(context);

		// enable thread-local context

		EXTThreadLocalContext.alcSetThreadContext(context);

		// create AL capabilities and set audio thread id

		capabilities = AL.createCapabilities(deviceCaps);
		// LWJGL uses these capabilities for AL calls on the calling thread, which is the audio
		// thread when Audio.run calls this.
		AL.setCurrentThread(capabilities);

		// print some debug info

		printInfo(log);
	}

	@Override
	protected void shutdownDeviceAndContext() {
		// Audio's finally block also calls this after a failed setup, so each handle is released
		// only if it was obtained. The context is detached from the process and the thread before
		// it is destroyed, and the device is closed last.
		if (context != NULL) {
			alcMakeContextCurrent(0);
			EXTThreadLocalContext.alcSetThreadContext(0);
			alcDestroyContext(context);
		}

		if (device != NULL) {
			alcCloseDevice(device);
		}
	}

	private void checkALCError(long device) {
		int err = ALC11.alcGetError(device);
		if (err != ALC_NO_ERROR) {
			// Throws with ALC's text for the pending error code.
			throw new RtLibRuntimeException(log, ALC11.alcGetString(device, err));
		}
	}

	private void printInfo(Logger log) {
		log.debug("OpenAL device caps:");
		log.debug("  OpenALC10:               {}", deviceCaps.OpenALC10);
		log.debug("  OpenALC11:               {}", deviceCaps.OpenALC11);
		log.debug("  ALC_EXT_EFX:             {}", deviceCaps.ALC_EXT_EFX);

		// list available devices
		if (deviceCaps.OpenALC11) {
			// The device list needs ALC 1.1. A null list with a pending ALC error makes
			// checkALCError throw, which propagates out of createDeviceAndContext and ends setup.
			List<String> devices = ALUtil.getStringList(NULL, ALC_ALL_DEVICES_SPECIFIER);
			if (devices != null) {
				log.debug("OpenAL devices:");
				for (int i = 0; i < devices.size(); i++) {
					log.debug("  {}: {}", i, devices.get(i));
				}
			} else {
				checkALCError(NULL);
			}
		}

		String defaultDeviceSpecifier = ALC11.alcGetString(NULL, ALC_DEFAULT_DEVICE_SPECIFIER);
		log.debug("  default: {}", defaultDeviceSpecifier != null ? defaultDeviceSpecifier : "unknown");

		log.debug("OpenAL device features:");
		log.debug("  ALC_FREQUENCY:           {} Hz", ALC11.alcGetInteger(device, ALC_FREQUENCY));
		log.debug("  ALC_REFRESH:             {} Hz", ALC11.alcGetInteger(device, ALC_REFRESH));
		// ALC_SYNC is logged as a boolean by comparing it with 1.
		log.debug("  ALC_SYNC:                {}", ALC11.alcGetInteger(device, ALC_SYNC) == 1);
		log.debug("  ALC_MONO_SOURCES:        {}", ALC11.alcGetInteger(device, ALC_MONO_SOURCES));
		log.debug("  ALC_STEREO_SOURCES:      {}", ALC11.alcGetInteger(device, ALC_STEREO_SOURCES));

		if (deviceCaps.ALC_EXT_EFX) {
			log.debug("ALC_EXT_EFX features:");
			log.debug("  ALC_MAX_AUXILIARY_SENDS: {}", ALC11.alcGetInteger(device, ALC_MAX_AUXILIARY_SENDS));
		}
	}

}
