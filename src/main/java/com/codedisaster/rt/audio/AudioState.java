/*
 * Playback states that AudioResource.getState reports for an id.
 */
package com.codedisaster.rt.audio;

public enum AudioState {

	PLAYING, PAUSED, STOPPED, UNDEFINED

}
