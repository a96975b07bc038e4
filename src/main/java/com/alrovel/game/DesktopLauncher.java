/*
 * Base class for desktop launchers: subclasses decide how the parsed options and the LWJGL3 window
 * configuration are applied. parseArguments turns the argument array into a typed option object
 * using JewelCli, and it ends the process when help is requested or parsing fails.
 */
package com.alrovel.game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.lexicalscope.jewel.cli.ArgumentValidationException;
import com.lexicalscope.jewel.cli.CliFactory;
import com.lexicalscope.jewel.cli.HelpRequestedException;
import com.lexicalscope.jewel.cli.ValidationFailure;
import com.alrovel.game.adapter.GameStatics;

public abstract class DesktopLauncher<T extends DesktopCommandLine> {

	public abstract void processCommandLine (T commandLine);
	
	public abstract void processConfiguration (Lwjgl3ApplicationConfiguration config);

	protected T parseArguments (Class<T> commandLineClass, String[] arguments) {
		try {
			if (arguments.length > 0) {
				// Each argument is echoed into the exception description, so
				// GameStatics.exceptions must be set whenever arguments are given.
				GameStatics.exceptions.printlnToDescription("command line arguments:");
				for (String argument : arguments)
					GameStatics.exceptions.printlnToDescription("    ", argument);
			}
			T commandLine = CliFactory.parseArguments(commandLineClass, arguments);
			if (commandLine.help()) {
				System.exit(0);
				return null; // never executed
			}
			else
				return commandLine;
		}
		catch (ArgumentValidationException e) {
			for (ValidationFailure failure : e.getValidationFailures())
				System.err.println(failure.getMessage());
			// Help requests exit with 0 and any other validation failure with -1, after each
			// failure message has been printed to standard error.
			System.exit(e instanceof HelpRequestedException ? 0 : -1);
			return null; // never executed
		}
	}
	
}
