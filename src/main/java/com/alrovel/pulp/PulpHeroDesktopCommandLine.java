/*
 * Command-line options for the desktop launcher, declared for JewelCli: each method is one option,
 * a boolean is true only when its flag is given, and defaultToNull options return null when
 * absent. processCommandLine reads all of them once at startup. The level, formation, adventure,
 * zoo, two-player, exploration, unlock-all, editor and skip-asset-build options take effect only
 * in non-release builds or with --dev-mode.
 */
package com.alrovel.pulp;

import com.lexicalscope.jewel.cli.Option;
import com.alrovel.game.DesktopCommandLine;

public interface PulpHeroDesktopCommandLine extends DesktopCommandLine {

    @Option(description = "start in Editor mode", shortName = "e", longName = "editor")
    boolean editor();

    @Option(description = "enable controller support", longName = "enable-controllers")
    boolean enableControllers();

    /**
     * Null when absent, which leaves PulpHero.startupLevelPath null.
     */
    @Option(description = "if started in game mode, which level to load", shortName = "l", longName = "level-path", defaultToNull = true)
    String levelPath();

    @Option(description = "if started in game mode, which player formation to use", shortName = "f", longName = "formation", defaultToNull = true)
    String formation();

    @Option(description = "starts the game with 2 human players", shortName = "t", longName = "two-player")
    boolean twoPlayerMode();

    @Option(description = "starts the game in exploration mode", shortName = "em", longName = "exploration-mode")
    boolean explorationMode();

    @Option(description = "starts the game in the zoo level", shortName = "z", longName = "zoo")
    boolean zooLevel();

    @Option(description = "enables event survey", longName = "enable-survey")
    boolean enableSurvey();

    @Option(description = "loads specified adventure", shortName = "ad", longName = "adventure", defaultToNull = true)
    String adventure();

    /**
     * Forces release mode even when the jar and directory check would pick a development build.
     */
    @Option(description = "enforces release mode", longName = "release")
    boolean releaseMode();

    @Option(description = "activates developer mode", longName = "dev-mode")
    boolean developerMode();

    @Option(description = "print version information", longName = "version")
    boolean version();

    @Option(description = "enforce single-threaded mode for LWJGL3 backend", longName = "single-threaded")
    boolean singleThreaded();

    @Option(description = "enable OpenGL debug profile", longName = "ogl-debug")
    boolean debugGL();

    @Option(description = "disable delayed loading of sprite shadows", longName = "wait-for-sprites")
    boolean debugWaitForSprites();

    /**
     * Zero or a negative value means no startup wait.
     */
    @Option(description = "delay N seconds on startup for configuring profiler", longName = "wait-on-startup", defaultValue = "0")
    int debugWaitOnStartup();

    @Option(description = "enforce Steam integration", longName = "steam")
    boolean runFromSteam();

    @Option(description = "start public demo mode", longName = "demo")
    boolean demoMode();

    /**
     * -1 means unset; with --demo, an unset value becomes 60 seconds.
     */
    @Option(description = "wait N seconds until slides are enabled", longName = "slides", defaultValue = "-1")
    int slidesWaitTime();

    /**
     * The name is resolved through CursorMode.byName and overrides the stored cursor setting only
     * when given.
     */
    @Option(description = "render mouse cursors in-game", longName = "cursor-mode", defaultToNull = true)
    String cursorMode();

    @Option(description = "skip asset build", longName = "skip-asset-build")
    boolean debugSkipAssetBuild();

    @Option(description = "skip logo animation(s)", longName = "skip-logo")
    boolean skipLogo();

    @Option(description = "unlock all characters/adventures", longName = "unlock-all")
    boolean unlockAll();

    @Option(description = "special trailer mode", longName = "trailer-version")
    boolean trailerVersion();
}
