/*
 * Checks how PulpHeroSettings.load treats a stored settings file according to its version numbers.
 * Before each test user.home points at a fresh temporary folder, so the user folder and its
 * settings.json resolve there; after each test user.home and user.language get their saved values
 * back. Each test writes the file, loads it, then checks the loaded fields and, where load
 * rewrites the file, its contents too.
 */
package com.alrovel.pulp.game;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.alrovel.pulp.controls.Controls;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Loads settings.json from the user folder, which lies below user.home (here a temporary folder).
 */
class PulpHeroSettingsTest {

    private String home, language;
    private FileHandle file;

    @BeforeEach
    void pointUserFolderAt(@TempDir File folder) throws IOException {
        home = System.getProperty("user.home");
        language = System.getProperty("user.language");
        System.setProperty("user.home", folder.getPath());
        // Resolved only after user.home is changed, so the handle points into the temporary
        // folder.
        file = FileUtils.getUserFolder("ExampleStudio", "Pathway").child("settings.json");
    }

    @AfterEach
    void restore() {
        System.setProperty("user.home", home);
        System.setProperty("user.language", language);
    }

    @Test
    void aStaleVersionIsReplacedByDefaultsAndWrittenBack() {
        // Top-level version 7 is below the current 8, so every section comes back at its defaults,
        // even the visuals block already at version 2.
        file.writeString("{ \"version\": 7,"
                + " \"visuals\": { \"fullscreen\": true, \"width\": 1920, \"height\": 1080, \"version\": 2 },"
                + " \"audio\": { \"masterVolume\": 0.1, \"reverb\": false },"
                + " \"localization\": { \"language\": \"en-US\" },"
                + " \"game\": { \"dogFriendly\": true, \"bindingsVersion\": 1, \"bindings\": [] } }", false);
        // With the file reset, the language default comes from this property: de yields de-DE.
        System.setProperty("user.language", "de");

        PulpHeroSettings settings = PulpHeroSettings.load();

        assertEquals(8, settings.version);
        assertFalse(settings.visuals.fullscreen);
        assertEquals(-1, settings.visuals.width);
        assertEquals(0.6f, settings.audio.masterVolume);
        assertTrue(settings.audio.reverb);
        assertFalse(settings.game.dogFriendly);
        assertEquals("de-DE", settings.localization.language, "the language comes from the system");
        assertEquals(2, settings.visuals.version);
        assertEquals(1, settings.game.bindingsVersion);
        assertEquals(Controls.DEFAULT_BINDINGS.size, settings.game.bindings.size);

        // The reset values are also written back to disk, as parsing the file again shows.
        JsonValue written = new JsonReader().parse(file);
        assertEquals(8, written.getInt("version"));
        assertEquals("de-DE", written.get("localization").getString("language"));
        assertFalse(written.get("visuals").getBoolean("fullscreen"));
        assertEquals(Controls.DEFAULT_BINDINGS.size, written.get("game").get("bindings").size);
    }

    @Test
    void visualOptionsOfVersionZeroTakeEveryUpgradeStep() {
        // The top level is current, but visuals at version 0 run through each upgrade step up to
        // 2: step 0 resets fullscreen and width, step 1 turns doubleBuffer on.
        file.writeString("{ \"version\": 8,"
                + " \"visuals\": { \"fullscreen\": true, \"width\": 1920, \"doubleBuffer\": false, \"version\": 0 } }", false);

        PulpHeroSettings settings = PulpHeroSettings.load();

        assertFalse(settings.visuals.fullscreen, "step 0");
        assertEquals(-1, settings.visuals.width, "step 0");
        assertTrue(settings.visuals.doubleBuffer, "step 1");
        assertEquals(2, settings.visuals.version);
    }

    @Test
    void theCurrentVersionIsKeptAsWritten() {
        // The file is already at the current version, so loading keeps its values apart from the
        // Ultra shadow setting, which is lowered to High.
        String stored = "{ \"version\": 8,"
                + " \"visuals\": { \"fullscreen\": true, \"shadows\": Ultra, \"version\": 2 },"
                + " \"audio\": { \"masterVolume\": 0.1 },"
                + " \"localization\": { \"language\": \"fr-FR\" },"
                + " \"game\": { \"dogFriendly\": true, \"bindingsVersion\": 1,"
                + "   \"bindings\": [ { \"action\": \"CameraScrollUp\", \"key\": 19 } ] } }";
        file.writeString(stored, false);

        PulpHeroSettings settings = PulpHeroSettings.load();

        assertTrue(settings.visuals.fullscreen);
        assertEquals(PulpHeroSettings.ShadowQuality.High, settings.visuals.shadows, "Ultra is lowered on read");
        assertEquals(0.1f, settings.audio.masterVolume);
        assertEquals("fr-FR", settings.localization.language);
        assertTrue(settings.game.dogFriendly);
        // Loading applies the stored bindings to the global Controls state; 19 is the key the file
        // stores for CameraScrollUp.
        assertEquals(19, Controls.getActionBindings(Controls.Action.CameraScrollUp)[0].key, "the stored binding is applied");
        assertEquals(stored, file.readString(), "nothing was reset, so the file is left as is");

        // Bindings are global, so the defaults are put back to keep this test's binding from
        // leaking into other tests.
        Controls.refreshBindings(Controls.DEFAULT_BINDINGS);
    }
}
