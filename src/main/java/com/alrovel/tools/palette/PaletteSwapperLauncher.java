/*
 * Entry point for the palette swapper. It parses the command-line arguments, then starts a 1 by 1
 * pixel LWJGL3 window so libGDX is set up before the swap runs in create.
 */
package com.alrovel.tools.palette;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.lexicalscope.jewel.cli.ArgumentValidationException;
import com.lexicalscope.jewel.cli.CliFactory;
import com.lexicalscope.jewel.cli.HelpRequestedException;
import com.lexicalscope.jewel.cli.ValidationFailure;
import com.alrovel.tools.graphics.palette.PaletteSwapper;
import com.alrovel.tools.graphics.palette.PaletteSwapperCommandLine;

public class PaletteSwapperLauncher extends Game {

    private PaletteSwapperCommandLine commandLine;

    public static void main(String[] args) {
        PaletteSwapperCommandLine commandLine = null;
        try {
            commandLine = CliFactory.parseArguments(PaletteSwapperCommandLine.class, args);
            // A help request ends the program with status 0 before any window opens.
            if (commandLine.help()) {
                System.exit(0);
            }
        } catch (ArgumentValidationException e) {
            // Prints every validation failure, then exits with status -1 (0 for a help request).
            for (ValidationFailure failure : e.getValidationFailures()) {
                System.err.println(failure.getMessage());
            }
            System.exit(e instanceof HelpRequestedException ? 0 : -1);
        }

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(1, 1);

        // The window only hosts the run; PaletteSwapper.main calls Gdx.app.exit when it finishes,
        // which closes the window.
        new Lwjgl3Application(new PaletteSwapperLauncher(commandLine), config);
    }

    public PaletteSwapperLauncher(PaletteSwapperCommandLine cmdLine) {
        this.commandLine = cmdLine;
    }

    @Override
    public void create() {
        // Runs the whole swap on the render thread during start-up, when Gdx.files and Gdx.app are
        // already available.
        PaletteSwapper.main(commandLine);
    }
}
