/*
 * Takes one decoded frame's channels; false means it was not taken.
 */
package com.codedisaster.rt.audio.stream;

import java.nio.FloatBuffer;

@FunctionalInterface
interface VorbisDataConsumer {

	boolean accept(FloatBuffer[] pcm);

}
