/*
 * Lifecycle hooks the audio thread calls: setup, per-tick update with elapsed nanoseconds,
 * teardown.
 */
package com.codedisaster.rt.audio;

public interface AudioAdapter {

	void createAudio();

	void updateAudio(long deltaNs);

	void destroyAudio();

}
