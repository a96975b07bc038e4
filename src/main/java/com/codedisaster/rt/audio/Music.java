/*
 * Music track controlled through periodic update calls, stop, rewind, state and volume.
 */
package com.codedisaster.rt.audio;

import java.io.IOException;

public interface Music extends AudioResource {

	void update() throws IOException;

	void stop();

	void rewind() throws IOException;

	AudioState getState();

	void setVolume(float volume);

}
