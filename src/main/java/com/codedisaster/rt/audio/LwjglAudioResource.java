/*
 * Base class for OpenAL-backed audio objects, giving a source-state query and two ways to check
 * the AL error flag: by throwing, or by logging and returning a flag.
 */
package com.codedisaster.rt.audio;

import com.codedisaster.rt.lib.lang.RtLibRuntimeException;

import org.slf4j.Logger;

import static org.lwjgl.openal.AL10.*;

public abstract class LwjglAudioResource implements AudioResource {

	@Override
	public AudioState getState(int source) {
		int state = alGetSourcei(source, AL_SOURCE_STATE);
		switch(state) {
			case AL_PLAYING:
				return AudioState.PLAYING;
			case AL_PAUSED:
				return AudioState.PAUSED;
			case AL_STOPPED:
				return AudioState.STOPPED;
		}
		// Any other state, such as AL_INITIAL for a source that was never played, maps to
		// UNDEFINED.
		return AudioState.UNDEFINED;
	}

	protected void checkALError() {
		int err = alGetError();
		if (err != AL_NO_ERROR) {
			throw new RtLibRuntimeException(alGetString(err));
		}
	}

	/**
	 * Returns true when no error was pending; a null description or resource name is logged as a
	 * placeholder.
	 */
	boolean reportALError(Logger log, String resourceName) {
		int err = alGetError();
		if (err != AL_NO_ERROR) {
			String desc = alGetString(err);
			log.error("AL error '{}' ({}) for resource '{}'",
					desc != null
						? desc
						: "[no description]",
					err,
					resourceName != null
						? resourceName
						: "[unknown]");
		}
		return err == AL_NO_ERROR;
	}

}
