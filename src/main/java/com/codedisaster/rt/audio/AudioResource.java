/*
 * Closeable audio object that reports the playback state for an id.
 */
package com.codedisaster.rt.audio;

public interface AudioResource extends AutoCloseable {

	AudioState getState(int id);

}
