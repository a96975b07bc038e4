/*
 * Something that is advanced by the elapsed time on each frame, as TimedSoundEffects does.
 */
package com.alrovel.pulp.audio;

public interface TimedSound {
    void update(float deltaTime);
}
