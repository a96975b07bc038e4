package com.codedisaster.rt.audio;

import java.io.IOException;

class LwjglAudioNullDevice {

    static class NullSample implements Sample {
        @Override
        public void bind(int source) {
            // no-op for null device
        }

        @Override
        public String getResourceName() {
            // One fixed name is shared by every null sample.
            return "null/sample";
        }

        @Override
        public AudioState getState(int source) {
            // A null sample never appears to be playing.
            return AudioState.STOPPED;
        }

        @Override
        public void close() throws Exception {
            // no-op for null device
        }
    }

    static class NullStream implements Music {

        @Override
        public void update() throws IOException {
            // no-op for null device
        }

        @Override
        public void stop() {
            // no-op for null device
        }

        @Override
        public void rewind() throws IOException {
            // no-op for null device
        }

        @Override
        public AudioState getState() {
            // A null stream always reports PLAYING, so a caller polling for it to stop or finish
            // never sees that happen.
            return AudioState.PLAYING;
        }

        @Override
        public void setVolume(float volume) {
            // no-op for null device
        }

        @Override
        public AudioState getState(int source) {
            return AudioState.PLAYING;
        }

        @Override
        public void close() throws Exception {
            // no-op for null device
        }
    }

    static class NullMixer implements AudioMixer {
        @Override
        public void decayAll() {
            // no-op for null device
        }

        @Override
        public void stopAllLooping() {
            // no-op for null device
        }

        @Override
        public void update() {
            // no-op for null device
        }

        @Override
        public int play(Sample sample, float volume, float reverbWetGain, boolean looping, boolean reverb) {
            // Always returns channel 0, whatever the sample. The channel methods below ignore it.
            return 0;
        }

        @Override
        public void stop(int channel) {
            // no-op for null device
        }

        @Override
        public void pause(int channel) {
            // no-op for null device
        }

        @Override
        public void resume(int channel) {
            // no-op for null device
        }

        @Override
        public void setVolume(int channel, float volume) {
            // no-op for null device
        }

        @Override
        public void setLooping(int channel, boolean looping) {
            // no-op for null device
        }

        @Override
        public void setPitch(int channel, float pitch) {
            // no-op for null device
        }

        @Override
        public void setPan(int channel, float pan, float volume) {
            // no-op for null device
        }

        @Override
        public void resetReverbEffect(AudioFilterReverb type) {
            // no-op for null device
        }

        @Override
        public void setReverbEffect(AudioFilterReverb type, float value) {
            // no-op for null device
        }

        @Override
        public void setReverbEffect(AudioFilterReverb type, float[] values) {
            // no-op for null device
        }

        @Override
        public void setReverbEffect(AudioFilterReverb type, boolean value) {
            // no-op for null device
        }

        @Override
        public void enableReverb(boolean enabled) {
            // no-op for null device
        }

        @Override
        public boolean isActive(int channel, Sample sample) {
            // Nothing is ever active or looping here, even though getState below reports PLAYING.
            return false;
        }

        @Override
        public boolean isLooping(int channel) {
            return false;
        }

        @Override
        public AudioState getState(int source) {
            return AudioState.PLAYING;
        }

        @Override
        public void close() throws Exception {
            // no-op for null device
        }
    }

}
