package com.alrovel.tools.graphics.palette;

import com.lexicalscope.jewel.cli.Option;

/**
 * Options of the palette swapper launcher.
 */
public interface PaletteSwapperCommandLine {

    /**
     * Makes the parser print the option list, then the launcher exits.
     */
    @Option(description = "display this help", longName = "help", helpRequest = true)
    boolean help();

    /**
     * A PaletteSwapConfigurationFile, relative to the working directory.
     */
    @Option(description = "path of the palette swap configuration (JSON)", longName = "config")
    String configPath();
}
