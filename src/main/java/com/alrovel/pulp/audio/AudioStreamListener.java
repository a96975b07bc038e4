/*
 * Callback for an AudioStream that changes into the STOPPED state during its update.
 */
package com.alrovel.pulp.audio;

public interface AudioStreamListener {
    void onStop(AudioStream stream);
}
