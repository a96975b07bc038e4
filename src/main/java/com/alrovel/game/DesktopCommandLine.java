package com.alrovel.game;

import com.lexicalscope.jewel.cli.Option;

/**
 * Options every desktop launcher understands; a game's own command line extends this interface.
 */
public interface DesktopCommandLine {

    /**
     * Makes the parser print the option list, then parseArguments exits.
     */
    @Option(description = "display this help", longName = "help", helpRequest = true)
    boolean help();

    @Option(description = "enable the Remotery profiler", longName = "profile")
    boolean profile();
}
