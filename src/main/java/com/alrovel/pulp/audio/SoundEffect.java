/*
 * Defines the playback and mixing controls that every sound effect implementation must provide,
 * and makes each one usable as a CommandActor.
 */
package com.alrovel.pulp.audio;

import com.alrovel.pulp.gameplay.commands.CommandActor;

// every SoundEffect is also a CommandActor

public interface SoundEffect extends CommandActor {

    void play();

    void stop();

    void setVolume(float x);

    void setPitch(float x);

    void setPan(float x);

    void setReverb(boolean x);

    void setReverbGain(float x);

}
