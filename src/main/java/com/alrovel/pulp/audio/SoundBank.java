/*
 * Loads every .wav file under a root folder into a table of SoundSample objects, keyed by its
 * folder path and file name. The constructor starts a recursive walk that builds those keys, the
 * get overloads read from the table, and dispose releases every loaded sample.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.resources.ResourceTable;
import com.alrovel.pulp.game.PulpHero;

class SoundBank implements Disposable {

    /**
     * Owns every loaded sample; dispose closes them all, so nothing read from here should be kept
     * after disposal.
     */
    private ResourceTable<SoundSample> effects = new ResourceTable<>();

    private final static String[] IGNORE_PATHS = {
        "logos"
    };

    SoundBank(FileHandle rootPath) {
        loadSoundBank(rootPath, "");
    }

    // loads sounds in a particular folder
    private void loadSoundBank(FileHandle folder, String parentPath) {

        // Only an exact match is skipped: the top-level folder "logos" is ignored, but a nested
        // path such as "music/logos" is still loaded.
        for (String ignore : IGNORE_PATHS) {
            if (parentPath.equals(ignore)) {
                return;
            }
        }

        for (FileHandle file : folder.list()) {

            if (file.isDirectory()) {

                // At the root there is no prefix, so subfolder "ui" becomes "ui" rather than
                // "/ui".
                if (parentPath.equals("")) {
                    loadSoundBank(file, file.name());
                } else {
                    loadSoundBank(file, parentPath + "/" + file.name());
                }

            }

            if (file.extension().equals("wav")) {

                SoundSample fx = new SoundSample(PulpHero.audio, file);

                // Keys are the folder path plus the name without its extension, so ui/click.wav
                // becomes "ui/click", while click.wav at the root becomes "/click".
                effects.put(parentPath + "/" + file.nameWithoutExtension(), fx);

            }

        }

    }

    @Override
    public void dispose() {
        effects.forEachValue(SoundSample::dispose);
    }

    SoundSample get(int name) { return effects.get(name); }

    SoundSample get(CRC32 name) { return effects.get(name); }

    SoundSample get(String name) { return effects.get(name); }

}
