/*
 * Starts the desktop game: main stores the game adapter and its configuration, initialises the
 * system layer, parses the command line through the inherited parser and lets the parsed options
 * adjust the configuration. It then builds the LWJGL3 configuration with this object as window
 * listener, lets the subclass add its own settings in processConfiguration, and runs the
 * application with an adapter that drives a fixed time step loop. Only minimising, focus changes
 * and close requests are forwarded to the game adapter; the other window events are ignored.
 */
package com.alrovel.game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowListener;
import com.alrovel.game.adapter.GameAdapter;
import com.alrovel.game.adapter.GameApplicationAdapter;
import com.alrovel.game.adapter.GameApplicationAdapterConfiguration;
import com.alrovel.game.loop.FixedTimeStepGameLoop;
import com.alrovel.game.system.SystemImpl;

public abstract class DesktopGameLauncher<T extends DesktopCommandLine> extends DesktopLauncher<T>
		implements Lwjgl3WindowListener
{
	/**
	 * Set by main before the application starts, and the window callbacks dereference it.
	 */
	protected GameAdapter adapter;
	
	private GameApplicationAdapterConfiguration adapterConfig;

	public int main (GameAdapter adapter,
			GameApplicationAdapterConfiguration adapterConfig,
			Class<T> commandLineClass,
			String[] arguments)
	{
		this.adapter = adapter;
		this.adapterConfig = adapterConfig;
		
		SystemImpl.init();

		// Parsing may end the process through System.exit when help is requested or the arguments
		// are invalid.
		T commandLine = parseArguments(commandLineClass, arguments);
		// Runs before the application adapter is built, so the profile flag is already in the
		// configuration when create reads it.
		processCommandLine(commandLine);

		Lwjgl3ApplicationConfiguration lwjgl3Config = new Lwjgl3ApplicationConfiguration();
		lwjgl3Config.setWindowListener(this);
		processConfiguration(lwjgl3Config);				
		new Lwjgl3Application(
				new GameApplicationAdapter(adapter, new FixedTimeStepGameLoop(), adapterConfig),
				lwjgl3Config);

		return 0;
	}

	@Override
	public void processCommandLine (T commandLine) {
		adapterConfig.enableProfiler = commandLine.profile();
	}
	
	@Override
	public void poll () { /* do nothing */ }

	@Override
	public void configure () { /* do nothing */ }

	@Override
	public void created (Lwjgl3Window window) { /* do nothing */ }

	@Override
	public void moved (int x, int y) { /* do nothing */ }

	@Override
	public void iconified (boolean iconified) {
		// Minimising hides the game and restoring the window shows it again.
		if (iconified)
			adapter.hide();
		else
			adapter.show();
	}

	@Override
	public void maximized (boolean maximized) { /* do nothing */ }

	@Override
	public void focusLost () { adapter.loseFocus(); }

	@Override
	public void focusGained () { adapter.gainFocus(); }

	@Override
	public boolean closeRequested () {
		// Returning false keeps the window open.
		return adapter.allowCloseWindow();
	}

	@Override
	public void filesDropped (String[] files) { /* do nothing */ }

	@Override
	public void refreshRequested () { /* do nothing */ }
	
	@Override
	public void cursorEntered (boolean entered) { /* do nothing */ }

}
