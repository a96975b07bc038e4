/*
 * Stream categories, each with a replaceable master-volume supplier that returns 1 until
 * AudioManager installs its own.
 */
package com.alrovel.pulp.audio;

public enum AudioStreamType {
    Music,
    Ambient;

    private VolumeSupplier volume = () -> 1f;

    static void setVolumeSupplier(AudioStreamType type, VolumeSupplier volume) {
        type.volume = volume;
    }

    float getMasterVolume() {
        return volume.getMasterVolume();
    }

    interface VolumeSupplier {
        float getMasterVolume();
    }
}
