/*
 * Keeps a list of TimedSound objects and passes each update's delta time to all of them in the
 * order they were added.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.utils.Array;

public class TimedSoundEffects {

    private Array<TimedSound> timedSounds = new Array<>();

    public void addTimedSound(TimedSound sound) {
        timedSounds.add(sound);
    }

    public void removeTimedSound(TimedSound sound) {
        // Removes only the first entry equal to the sound, using equals rather than identity.
        timedSounds.removeValue(sound, false);
    }

    public void update(float deltaTime) {
        for(TimedSound sound : timedSounds) {
            sound.update(deltaTime);
        }
    }

    public void clear() {
        // removing while iterating would skip every other element
        timedSounds.clear();
    }

}
