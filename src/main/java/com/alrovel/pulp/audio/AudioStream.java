/*
 * Wraps one backend music stream read from a file; AudioManager opens, drives and closes it
 * through its queued jobs. update polls the backend and tells the listener when the stream changes
 * into STOPPED. The stored volume excludes the master volume, which is applied on every setVolume
 * call.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.codedisaster.rt.audio.Audio;
import com.codedisaster.rt.audio.AudioState;
import com.codedisaster.rt.audio.Music;

import java.io.IOException;

public class AudioStream implements Disposable {

    private final FileHandle path;
    private final AudioStreamType type;
    private final AudioStreamListener listener;

    private Music music;
    private AudioState state = AudioState.UNDEFINED;
    private float volume = 1f;
    private boolean loop = true;

    AudioStream(FileHandle path, AudioStreamType type, AudioStreamListener listener) {
        this.path = path;
        this.type = type;
        this.listener = listener;
    }

    void open(Audio audio) throws Exception {
        music = audio.createStream(path.file());
    }

    void close() throws Exception {
        music.close();
        music = null;
    }

    void update() throws Exception {
        // Before open or after close there is no backend stream and update does nothing.
        if (music == null) {
            return;
        }

        music.update();

        AudioState state = music.getState();
        // The listener fires only on a change into STOPPED, so a stream that stays stopped reports
        // once. The tracked state starts as UNDEFINED.
        if (this.state != state) {
            if (state == AudioState.STOPPED) {
                listener.onStop(this);
            }
            this.state = state;
        }
    }

    @Override
    public void dispose() {
        if (music != null) {
            try {
                music.close();
            } catch (Exception e) {
                AudioManager.log.error("Error closing audio stream", e);
            } finally {
                music = null;
            }
        }
    }

    /*
    Marshalled job setters/getters
     */

    void setVolume(float volume) {
        this.volume = volume;
        // Needs an open stream. For example, volume 0.5 with a Music master of 0.4 sets the
        // backend to 0.2.
        music.setVolume(volume * type.getMasterVolume());
    }

    float getVolume() {
        return volume;
    }

    void setLoop(boolean loop) {
        this.loop = loop;
    }

    boolean getLoop() {
        return loop;
    }

    void rewind() throws IOException {
        music.rewind();
    }
}
