/*
 * Wraps one audio Sample loaded from a file through the AudioManager's Audio instance. If loading
 * fails, the error is logged and the object is still built with no sample, and dispose closes the
 * sample only when one exists.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.codedisaster.rt.audio.Audio;
import com.codedisaster.rt.audio.Sample;
import com.alrovel.game.resources.Resource;

import java.io.IOException;

public class SoundSample implements Resource, Disposable {

    Sample sample;

    public SoundSample(AudioManager manager, FileHandle fileHandle) {
        load(manager.getAudio(), fileHandle);
    }

    @Override
    public void dispose() {
        try {
            // The sample is null when loading failed.
            if (sample != null) {
                // Any error thrown while closing is swallowed, so dispose never throws.
                sample.close();
            }
        } catch (Exception e) {

        }
    }

    private void load(Audio audio, FileHandle fileHandle) {
        try {
            // Needs a FileHandle that maps to a real java.io.File.
            sample = audio.createSample(fileHandle.file());
        } catch (IOException e) {
            AudioManager.log.error("failed to load sound effect '{}' from '{}'", fileHandle.nameWithoutExtension(), fileHandle.path());
            e.printStackTrace();
        }
    }


}
