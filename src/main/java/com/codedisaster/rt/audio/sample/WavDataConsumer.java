/*
 * Receives the mapped WAV file positioned at its sample data, plus that data's byte length.
 */
package com.codedisaster.rt.audio.sample;

import java.nio.ByteBuffer;

@FunctionalInterface
interface WavDataConsumer {

	void accept(ByteBuffer pcm, int sampleDataLength);

}
