/*
 * Tests the desktop launcher's command-line options and its reading of the user settings file.
 * Options are checked in two ways. Separate JVMs run PulpHeroDesktop, PaletteSwapperLauncher or
 * Probe through run and report an exit status and output. In this JVM, Probe.launch runs the
 * launcher's main until it reaches the window configuration and aborts there, leaving the static
 * flags on PulpHero, Controls and Robolytics to assert on. Those flags are shared between tests,
 * so resetFlags clears two of them before each test. UserConfiguration points user.home at a
 * temporary folder, writes a settings file there, and calls the private readUserConfiguration
 * through reflection.
 */
package com.alrovel.pulp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.alrovel.game.adapter.GameApplicationAdapterConfiguration;
import com.alrovel.game.system.SystemImpl;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings.CursorMode;
import com.alrovel.pulp.gameplay.analytics.Robolytics;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.FileDumpExceptionHandler;
import com.alrovel.pulp.utils.Lwjgl3FileUtils;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tools.palette.PaletteSwapperLauncher;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PulpHeroDesktopTest {

    /**
     * Runs the launcher's main up to the window configuration, where it stops before any window
     * exists. As a program it prints what the command line set.
     */
    public static class Probe extends PulpHeroDesktop {
        /**
         * Unchecked, so it can leave processConfiguration, whose signature declares no exceptions,
         * and unwind through main to launch.
         */
        static class Stop extends RuntimeException {
        }

        @Override
        public void processConfiguration(Lwjgl3ApplicationConfiguration configuration) {
            // Aborting here ends main before the configuration is used to open a window.
            throw new Stop();
        }

        /**
         * Returns the probe so tests can read the launcher's instance fields through reflection.
         * Reaching the AssertionError means main returned without calling processConfiguration.
         */
        static Probe launch(String... args) {
            PulpHero.exceptions = FileDumpExceptionHandler.INSTANCE;
            Probe probe = new Probe();
            try {
                probe.main(new PulpHeroAdapter(), new GameApplicationAdapterConfiguration(), PulpHeroDesktopCommandLine.class, args);
            } catch (Stop stop) {
                return probe;
            }
            throw new AssertionError("the launcher did not reach the window configuration");
        }

        /**
         * Run through run in a child JVM, each call starts from fresh static state, so the printed
         * values reflect only the given arguments.
         */
        public static void main(String[] args) {
            launch(args);
            System.out.println("release=" + PulpHeroVersion.RELEASE + " editor=" + PulpHero.startInEditorMode);
        }
    }

    /** Exit status, then everything the program printed. */
    private static List<String> run(File workingDir, Class<?> mainClass, String... args) throws Exception {
        // Uses this JVM's java binary and classpath, so the child runs the same classes as the
        // test.
        List<String> command = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), mainClass.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(workingDir).redirectErrorStream(true).start();
        // All output is read before waitFor. readAllBytes returns only when the child closes its
        // output, and reading first keeps a full pipe from blocking the child.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Index 0 is the exit status as text, so tests compare it with "0".
        return List.of(Integer.toString(process.waitFor()), output);
    }

    @BeforeEach
    void resetFlags() {
        // Probe.launch runs in this JVM, so without this reset a flag set by one test would still
        // be set in the next.
        PulpHero.startInEditorMode = false;
        PulpHero.enableDevMode = false;
    }

    @Nested
    class CommandLine {

        @Test
        void versionIsPrintedBeforeAnythingElse(@TempDir Path dir) throws Exception {
            // The working directory is an empty temporary folder.
            List<String> result = run(dir.toFile(), PulpHeroDesktop.class, "--version");
            assertEquals("0", result.get(0));
            assertTrue(result.get(1).contains("version: " + PulpHeroVersion.VERSION), result.get(1));
        }

        @Test
        void unknownOptionIsRefused(@TempDir Path dir) throws Exception {
            List<String> result = run(dir.toFile(), PulpHeroDesktop.class, "--no-such-option");
            // Any nonzero status counts as refusal, and the message must name the rejected option.
            assertNotEquals("0", result.get(0));
            assertTrue(result.get(1).contains("no-such-option"), result.get(1));
        }

        @Test
        void helpListsTheOptionsAndExitsWithZero(@TempDir Path dir) throws Exception {
            List<String> result = run(dir.toFile(), PulpHeroDesktop.class, "--help");
            assertEquals("0", result.get(0));
            assertTrue(result.get(1).contains("--exploration-mode") && result.get(1).contains("--profile"), result.get(1));
        }

        @Test
        void paletteSwapperHelpExitsWithZero(@TempDir Path dir) throws Exception {
            // The palette tool's own launcher must also exit with 0 for --help and list its
            // --config option.
            List<String> result = run(dir.toFile(), PaletteSwapperLauncher.class, "--help");
            assertEquals("0", result.get(0), result.get(1));
            assertTrue(result.get(1).contains("--config"), result.get(1));
        }

        @Test
        void eachOptionSetsItsSwitch() throws Exception {
            // One launch with every switch. The assertions below map each option to the static
            // flag it sets.
            Probe.launch("--dev-mode", "--exploration-mode", "--adventure", "adventureDesert", "--formation", "playerTeam01",
                    "--level-path", "scenes/combat/smallCombat01.json", "--two-player", "--unlock-all", "--skip-asset-build",
                    "--skip-logo", "--trailer-version", "--enable-controllers", "--enable-survey", "--wait-for-sprites", "--slides", "5");
            assertTrue(PulpHero.explorationMode && PulpHero.startWith2HumanPlayers && PulpHero.unlockAll && PulpHero.skipAssetBuild);
            assertEquals("adventureDesert", PulpHero.adventureId);
            assertEquals("playerTeam01", PulpHero.formation);
            assertEquals("scenes/combat/smallCombat01.json", PulpHero.startupLevelPath);
            assertTrue(PulpHero.skipLogo && PulpHero.isInTrailerMode && Controls.enableControllers && Robolytics.submitData);
            // --wait-for-sprites clears deferLoadShadowSprites rather than setting a flag of its
            // own.
            assertFalse(PulpHero.deferLoadShadowSprites);
            assertEquals(5, PulpHero.slidesWaitTime);
            assertFalse(PulpHero.rezzedDemoMode);

            // the demo waits 60 s for the slides unless --slides says otherwise
            Probe.launch("--demo");
            assertTrue(PulpHero.rezzedDemoMode);
            assertEquals(60, PulpHero.slidesWaitTime);
            // Even with the demo switch, development mode is off.
            assertFalse(PulpHero.isInDevelopmentMode());
            // A launch with no options clears the demo, logo and controller flags set above.
            Probe.launch();
            assertFalse(PulpHero.rezzedDemoMode || PulpHero.skipLogo || Controls.enableControllers);
        }

        @Test
        void developerOptionOutsideReleaseOnly(@TempDir Path dir) throws Exception {
            // a checkout: the source assets lie three folders up from the working directory
            Files.createDirectories(dir.resolve("assets"));
            // The working directory sits at dir/gdx/core/assets, next to the dir/assets folder
            // created above.
            File workingDir = Files.createDirectories(dir.resolve("gdx/core/assets")).toFile();

            // Without --release, --editor turns on the editor and RELEASE is false. With --release
            // first, the same --editor is ignored. trim drops the line end that println adds.
            assertEquals("release=false editor=true", run(workingDir, Probe.class, "--editor").get(1).trim());
            assertEquals("release=true editor=false", run(workingDir, Probe.class, "--release", "--editor").get(1).trim());
        }

        @Test
        void developerModeHonoursDeveloperOptionsInRelease() {
            // With --dev-mode, --editor takes effect even under --release.
            Probe.launch("--release", "--dev-mode", "--editor");
            assertTrue(PulpHeroVersion.RELEASE);
            assertTrue(PulpHero.startInEditorMode);
        }

        @Test
        void cursorModeIsResolvedByName() throws Exception {
            // cursorMode is an instance field, read from the probe that launch returns.
            Field cursorMode = PulpHeroDesktop.class.getDeclaredField("cursorMode");
            cursorMode.setAccessible(true);

            // Names match without regard to case: "SOFTWARE" gives Software and "fallback" gives
            // Fallback.
            assertEquals(CursorMode.Software, cursorMode.get(Probe.launch("--cursor-mode", "SOFTWARE")));
            assertEquals(CursorMode.Fallback, cursorMode.get(Probe.launch("--cursor-mode", "fallback")));
            // an unknown name gives the default mode, no option keeps the saved setting
            assertEquals(CursorMode.Default, cursorMode.get(Probe.launch("--cursor-mode", "blinking")));
            // null means the launcher leaves the cursor mode unset.
            assertEquals(null, cursorMode.get(Probe.launch()));
        }
    }

    @Nested
    class UserConfiguration {

        /**
         * The real user.home, put back after each test.
         */
        private String home;
        private Path userFile;

        @BeforeEach
        void pointUserFolderAt(@TempDir Path dir) {
            home = System.getProperty("user.home");
            // Redirecting user.home puts the user settings file under the temporary folder.
            System.setProperty("user.home", dir.toString());
            // Linux user folder of FileUtils.getUserFolder
            userFile = dir.resolve(".local/share/Alrovel/Pathway/editor-settings.json");
            SystemImpl.init();
            PulpHero.fileUtils = new Lwjgl3FileUtils();
        }

        @AfterEach
        void restoreHome() {
            System.setProperty("user.home", home);
        }

        /** The defaults are base/editor/defaultEditorSettings.json of the test resources. */
        private void readUserConfiguration() throws Exception {
            // The method is private, so it is looked up and made accessible, then called on a new
            // launcher.
            Method read = PulpHeroDesktop.class.getDeclaredMethod("readUserConfiguration");
            read.setAccessible(true);
            read.invoke(new PulpHeroDesktop());
        }

        private void writeUserFile(int graphicsVersion, int editorVersion) throws IOException {
            Files.createDirectories(userFile.getParent());
            // The JSON is written with single quotes for readability and turned into double quotes
            // before writing.
            Files.writeString(userFile, ("{\n"
                    + "'graphics': { 'version': " + graphicsVersion + ", 'windows': [\n"
                    + "    { 'name': 'editor', 'title': 'Editor', 'monitor': '', 'width': 1234, 'height': 567 } ] },\n"
                    + "'editor': { 'version': " + editorVersion + ", 'showGrid': false, 'ui-scaling': 2.0, 'levelFolder': 'levels',\n"
                    + "    'recentLevelFiles': [ 'a.json' ], 'objectEditor': {}, 'imageProcessor': {}, 'gifProcessor': {} }\n"
                    + "}\n").replace('\'', '"'));
        }

        @Test
        void eachSectionIsCheckedOnItsOwnAndNoFileGivesTheDefaults() throws Exception {
            // Graphics section version 3, editor section version 1.
            writeUserFile(3, 1);
            readUserConfiguration();
            // graphics is current and kept, editor is stale and reset
            assertEquals(1234, Graphics.userConfiguration.findWindow("editor").width);
            // The file says showGrid false, so true here shows the editor section was replaced by
            // the defaults.
            assertTrue(Editor.userConfiguration.showGrid);

            Files.delete(userFile);
            readUserConfiguration();
            // With no user file, the window width falls back to the default of 800.
            assertEquals(800, Graphics.userConfiguration.findWindow("editor").width);
            assertTrue(Editor.userConfiguration.showGrid);
        }
    }
}
