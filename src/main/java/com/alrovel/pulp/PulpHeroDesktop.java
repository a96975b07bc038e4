/*
 * Desktop launcher built on the LWJGL3 backend. main installs a file-dump exception handler,
 * preloads native libraries on Windows, then hands a PulpHeroAdapter to the base launcher. The
 * hooks share state through static fields on PulpHero, Graphics and Editor. processCommandLine
 * sets the release flag, the mode flags, social and analytics services and a cursor override;
 * processConfiguration then loads the user and default configurations and the settings, and sets
 * up the platform, the window, audio and the editor. configure reads PulpHero.settings, so it
 * depends on processConfiguration having run first.
 */
package com.alrovel.pulp;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowHelper;
import com.badlogic.gdx.controllers.ControllerUtils;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Host;
import com.codedisaster.rt.audio.LwjglAudio;
import com.codedisaster.rt.lib.LwjglPlatform;
import com.alrovel.game.DesktopGameLauncher;
import com.alrovel.game.adapter.GameApplicationAdapterConfiguration;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.pulp.assets.AssetRebuilder;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.editor.EditorUserConfiguration;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.game.PulpHeroSteam;
import com.alrovel.pulp.gameplay.analytics.Robolytics;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsUserConfiguration;
import com.alrovel.pulp.graphics.Lwjgl3GraphicsUtils;
import com.alrovel.pulp.utils.FileDumpExceptionHandler;
import com.alrovel.pulp.utils.Lwjgl3ControllerUtils;
import com.alrovel.pulp.utils.Lwjgl3FileUtils;
import com.alrovel.pulp.utils.RobolyticsDesktop;
import com.alrovel.tow.editor.Editor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.Library;

public class PulpHeroDesktop extends DesktopGameLauncher<PulpHeroDesktopCommandLine> {

    private boolean enforceSingleThreaded = false;
    private boolean enableGLDebug = false;
    private PulpHeroSettings.CursorMode cursorMode;

    /**
     * A build counts as release when the assets jar could be put on the class path, or else when
     * no ../../../assets directory exists; only the directory's presence makes it a development
     * build.
     */
    private static boolean checkForReleaseVersion() {

        if (checkForAssetsJarAvailable()) {
            return true;
        }

        File externalAssetsFolder = new File("../../../assets");
        if (externalAssetsFolder.exists() && externalAssetsFolder.isDirectory()) {
            return false;
        }

        return true;
    }

    /**
     * Looks for pathway-base.jar, then pathway-base-1.0.jar, in the working directory. If found,
     * it appends the jar to the system class loader by calling its protected addURL through
     * reflection.
     */
    private static boolean checkForAssetsJarAvailable() {

        File jar = new File("pathway-base.jar");
        if (!jar.exists()) {
            jar = new File("pathway-base-1.0.jar");
        }

        if (!jar.exists()) {
            return false;
        }

        ClassLoader classLoader = ClassLoader.getSystemClassLoader();
        // When the system class loader is not a URLClassLoader, the jar cannot be added this way
        // and false is returned.
        if (!(classLoader instanceof URLClassLoader)) {
            return false;
        }

        try {
            Method addUrl = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            addUrl.setAccessible(true);

            URL url = jar.toURI().toURL();

            addUrl.invoke(classLoader, url);

            return true;

        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    @Override
    public void processCommandLine(final PulpHeroDesktopCommandLine commandLine) {
        super.processCommandLine(commandLine);

        // The version flag prints the version and exits with status 0 before any other option
        // takes effect.
        if (commandLine.version()) {
            System.out.println("version: " + PulpHeroVersion.VERSION);
            System.exit(0);
        }

        PulpHeroVersion.RELEASE = commandLine.releaseMode() || checkForReleaseVersion();

        PulpHero.skipLogo = commandLine.skipLogo();

        Controls.enableControllers = commandLine.enableControllers();
        Robolytics.submitData = commandLine.enableSurvey();

        PulpHero.isInTrailerMode = commandLine.trailerVersion();

        PulpHero.enableDevMode = commandLine.developerMode();
        // Developer options are honoured only in non-release builds or with --dev-mode; otherwise
        // these PulpHero fields keep their defaults.
        if (!PulpHeroVersion.RELEASE || PulpHero.enableDevMode) {
            PulpHero.startInEditorMode = commandLine.editor();
            PulpHero.startupLevelPath = commandLine.levelPath();
            PulpHero.formation = commandLine.formation();
            PulpHero.adventureId = commandLine.adventure();
            PulpHero.zooLevel = commandLine.zooLevel();
            PulpHero.startWith2HumanPlayers = commandLine.twoPlayerMode();
            PulpHero.explorationMode = commandLine.explorationMode();
            PulpHero.unlockAll = commandLine.unlockAll();
            PulpHero.skipAssetBuild = commandLine.debugSkipAssetBuild();
        }

        PulpHero.rezzedDemoMode = commandLine.demoMode();

        PulpHero.slidesWaitTime = commandLine.slidesWaitTime();
        // The slides option defaults to -1, meaning unset; demo mode turns an unset value into 60
        // seconds.
        if (PulpHero.rezzedDemoMode && PulpHero.slidesWaitTime < 0) {
            PulpHero.slidesWaitTime = 60;
        }

        // If the Steam helper reports that the app must be relaunched, this process exits with
        // status 1.
        if (PulpHeroSteam.restartAppIfNecessary(commandLine.runFromSteam())) {
            System.exit(1);
        }

        PulpHero.social = new PulpHeroSteam(commandLine.runFromSteam());
        PulpHero.robolytics = new RobolyticsDesktop();

        enforceSingleThreaded = commandLine.singleThreaded();
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Machines with fewer than 4 processors are forced into single-threaded mode with a
        // warning: for example, 2 processors log "2 processors available".
        if (!enforceSingleThreaded && cpuCount < 4) {
            enforceSingleThreaded = true;
            GameStatics.log.warn("{} processors available, enforcing single-threaded mode for render backend.", cpuCount);
        }

        enableGLDebug = commandLine.debugGL();

        String cursorModeName = commandLine.cursorMode();
        if (cursorModeName != null) {
            cursorMode = PulpHeroSettings.CursorMode.byName(cursorModeName);
        }

        // Shadow sprite loading is made non-deferred only when the flag is given; otherwise the
        // existing default stands.
        if (commandLine.debugWaitForSprites()) {
            PulpHero.deferLoadShadowSprites = false;
        }

        {
            int wait = commandLine.debugWaitOnStartup();
            if (wait > 0) {
                try {
                    System.out.println("### waiting for " + wait + " seconds ###");
                    // The delay is given in seconds, so --wait-on-startup 5 sleeps for 5000 ms; an
                    // interruption just ends the wait early.
                    Thread.sleep(wait * 1000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    @Override
    public void processConfiguration(Lwjgl3ApplicationConfiguration configuration) {
        PulpHero.fileUtils = new Lwjgl3FileUtils();

        readUserConfiguration();

        // Settings are loaded after the user configuration; a --cursor-mode given on the command
        // line overrides the stored cursor setting.
        PulpHero.settings = PulpHeroSettings.load();
        if (cursorMode != null) {
            PulpHero.settings.visuals.cursor = cursorMode;
        }

        LwjglPlatform.setup();

        Lwjgl3ControllerUtils.initialize();

        Lwjgl3GraphicsUtils.initialize(configuration);
        Lwjgl3GraphicsUtils.setupVideoConfiguration(configuration);

        // The backend's own audio is disabled, and the game creates LwjglAudio instances through
        // audioFactory instead.
        configuration.disableAudio(true);

        PulpHero.audioFactory = LwjglAudio::new;

        configuration.setTitle("Pathway - " + PulpHeroVersion.VERSION);

        // The stock LWJGL3 backend always renders on the main thread, the single-threaded mode;
        // exceptions of every thread reach the file-dump handler that main installs.
        configuration.enableGLDebugOutput(enableGLDebug, System.err);

        // The configuration read above is written back, so the user file reflects any section that
        // was reset to its defaults.
        PulpHero.fileUtils.writeUserConfiguration();

        {
            // One Editor instance serves as both the editor proxy and the auto-tile provider.
            Editor editor = new Editor();
            EditorProxy.editor = editor;
            EditorProxy.autoTiles = editor;
        }

        Graphics.assetRebuilder = new AssetRebuilder();
    }

    /**
     * Fills the default and active graphics and editor configurations from copies of the two
     * files. When no user file exists, the defaults are used.
     */
    private void readUserConfiguration() {

        try {
            PulpHeroUserConfiguration defaultConfiguration = Lwjgl3FileUtils.readDefaultConfiguration();
            PulpHeroUserConfiguration userConfiguration = Lwjgl3FileUtils.readUserConfiguration();
            if (userConfiguration == null) {
                userConfiguration = defaultConfiguration;
            }

            Graphics.defaultConfiguration = GraphicsUserConfiguration.copy(defaultConfiguration.graphics);
            Editor.defaultConfiguration = EditorUserConfiguration.copy(defaultConfiguration.editor);

            // Each section is kept only if its version is at least the default's: a user graphics
            // version of 2 against a default of 3 is replaced by the default, with a warning.
            if (userConfiguration.graphics.version >= defaultConfiguration.graphics.version) {
                Graphics.userConfiguration = GraphicsUserConfiguration.copy(userConfiguration.graphics);
            } else {
                GameStatics.log.warn("Graphics configuration version changed, resetting to default.");
                Graphics.userConfiguration = GraphicsUserConfiguration.copy(defaultConfiguration.graphics);
            }

            if (userConfiguration.editor.version >= defaultConfiguration.editor.version) {
                Editor.userConfiguration = EditorUserConfiguration.copy(userConfiguration.editor);
            } else {
                GameStatics.log.warn("Editor configuration version changed, resetting to default.");
                Editor.userConfiguration = EditorUserConfiguration.copy(defaultConfiguration.editor);
            }

        } catch (IOException e) {
            // A read failure stops startup with a runtime exception logged through the game log.
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error reading user settings");
        }
    }

    private void run(GameApplicationAdapterConfiguration adapterConfig, String[] args) {
        PulpHeroAdapter applicationAdapter = new PulpHeroAdapter();
        main(applicationAdapter, adapterConfig, PulpHeroDesktopCommandLine.class, args);
    }

    @Override
    public void poll() {
        // Controllers are polled only when they were enabled on the command line.
        if (Controls.enableControllers) {
            ControllerUtils.poll();
        }
    }

    @Override
    public void configure() {
        Lwjgl3WindowHelper.configureCoreProfile();
        // Double buffering for the window comes from the loaded settings, so PulpHero.settings
        // must already be set.
        Lwjgl3WindowHelper.configureWindowHints(PulpHero.settings.visuals.doubleBuffer);
    }

    @Override
    public void created(Lwjgl3Window window) {
        Graphics.utils = new Lwjgl3GraphicsUtils();
        Lwjgl3GraphicsUtils.setPrimaryWindow(window);
        // The stock backend reports neither window moves nor the cursor entering to its listener.
        GLFW.glfwSetWindowPosCallback(window.getWindowHandle(), (handle, x, y) -> moved(x, y));
        GLFW.glfwSetCursorEnterCallback(window.getWindowHandle(), (handle, entered) -> cursorEntered(entered));
    }

    @Override
    public void moved(int newX, int newY) {
        // Window events arriving before the base launcher has an adapter are dropped.
        if (adapter != null) {
            adapter.windowMoved(newX, newY);
        }
    }

    @Override
    public void cursorEntered(boolean entered) {
        if (adapter != null) {
            adapter.cursorEntered(entered);
        }
    }

    public static void main(String[] args) {

        // The handler is installed first, so failures during the rest of startup are dumped as
        // well.
        PulpHero.exceptions = FileDumpExceptionHandler.INSTANCE;
        Thread.setDefaultUncaughtExceptionHandler(FileDumpExceptionHandler.INSTANCE);

        GameApplicationAdapterConfiguration adapterConfig = new GameApplicationAdapterConfiguration();
        setupNativesLoader(adapterConfig);

        new PulpHeroDesktop().run(adapterConfig, args);
    }

    private static void setupNativesLoader(GameApplicationAdapterConfiguration adapterConfig) {
        // Other platforms keep the default natives loading.
        if (Host.os != Host.OS.Windows) {
            // use defaults for non-Windows platforms
            return;
        }

        // This runs before processCommandLine, so RELEASE here holds its value from before the
        // release flag or jar check sets it; in that case LWJGL looks for its libraries under bin.
        if (PulpHeroVersion.RELEASE) {
            System.setProperty("org.lwjgl.librarypath", "bin");
        }

        // Automatic native extraction is switched off, and the four libraries below are loaded up
        // front through LWJGL's library loader instead.
        adapterConfig.loadNativeLibraries = false;

        GdxNativesLoader.disableNativesLoading = true;
        Library.loadSystem("com.badlogic.gdx", "gdx64");
        Library.loadSystem("com.badlogic.gdx", "gdx-snippets64");
        Library.loadSystem("com.codedisaster.dico", "SDL2");
        Library.loadSystem("com.codedisaster.dico", "dico4j");
    }
}
