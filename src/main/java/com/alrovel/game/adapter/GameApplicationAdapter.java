/*
 * Bridges the libGDX application callbacks to the game. create names the render thread, logs the
 * OpenGL renderer, loads the native helpers, installs either the Remotery profiler or a no-op one
 * and registers the resize events. It then creates the game and sets the loop to 30 updates per
 * second before handing the game to it. Each render call processes pending events, resets the
 * scissor and viewport to the full window, clamps the frame time and runs the loop inside a
 * profiler sample. dispose releases the loop and the game, then removes the event registrations in
 * reverse order.
 */
package com.alrovel.game.adapter;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.profiler.Profiler;
import com.badlogic.gdx.profiler.RemoteryLwjgl;
import com.badlogic.gdx.profiler.Sample;
import com.badlogic.gdx.utils.GdxSnippetsNativesLoader;
import com.alrovel.game.adapter.events.GameWindowResizeEvent;
import com.alrovel.game.adapter.events.ResizeRenderTargetEvent;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.event.Observer;
import com.alrovel.game.loop.GameLoop;
import com.alrovel.game.system.Threads;

public class GameApplicationAdapter extends ApplicationAdapter implements Observer<ResizeRenderTargetEvent> {

	private GameAdapter gameAdapter;
	private GameLoop gameLoop;
	private GameApplicationAdapterConfiguration configuration;

	public GameApplicationAdapter (GameAdapter gameAdapter, GameLoop gameLoop,
			GameApplicationAdapterConfiguration configuration) {
		this.gameAdapter = gameAdapter;
		this.gameLoop = gameLoop;
		this.configuration = configuration;
	}

	@Override
	public void create () {
		Threads.currentThreadName("Game Render");
		
		String glRenderer = Gdx.gl30.glGetString(GL30.GL_RENDERER);
		String glVersion = Gdx.gl30.glGetString(GL30.GL_VERSION);
		GameStatics.log.info("{} ({})", glRenderer, glVersion);
		GameStatics.exceptions
			.printlnToDescription("OpenGL:\n    ", glRenderer, " (", glVersion, ")");
		
		// Init GDX Snippets
		GdxSnippetsNativesLoader.load(configuration.loadNativeLibraries, configuration.setupGLBindings);

		// The profiler choice is made here, so the command line flag has to be set before create
		// runs.
		if (configuration.enableProfiler) {
			RemoteryLwjgl.initialize();
			GameStatics.profiler = new RemoteryLwjgl();
		}
		else
			GameStatics.profiler = new Profiler() {
				// One shared sample whose end does nothing, so the sample block in render works
				// the same way when profiling is off.
				Sample dummy = new Sample() { @Override public void end () {} };
				@Override public Sample sampleCPU (String target, boolean async) { return dummy; }
				@Override public Sample sampleOpenGL (String target) { return dummy; }
			};
		
		GameStatics.events.register(ResizeRenderTargetEvent.class);
		// Registration comes before subscription, and dispose undoes the two in the opposite
		// order.
		GameStatics.events.subscribe(this, ResizeRenderTargetEvent.class);
		GameStatics.events.register(GameWindowResizeEvent.class);
		
		// The game is created only after the profiler and the event types exist, so it can use
		// both during its setup.
		gameAdapter.create(configuration.loadNativeLibraries, configuration.setupLibTools);
		
		// Set static OpenGL state and clear the screen.
		Gdx.gl30.glClearColor(0, 0, 0, 1);
		Gdx.gl30.glClearDepthf(1);
		Gdx.gl30.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);
		
		// The frequency is set before configure hands the game to the loop.
		gameLoop.updateFrequency(30.0);
		gameLoop.configure(gameAdapter);
	}

	@Override
	public void dispose () {
		gameLoop.dispose();
		gameAdapter.dispose();
		
		GameStatics.events.unregister(GameWindowResizeEvent.class);
		GameStatics.events.unsubscribe(this, ResizeRenderTargetEvent.class);
		GameStatics.events.unregister(ResizeRenderTargetEvent.class);
	
		if (configuration.enableProfiler)
			RemoteryLwjgl.shutdown();
	}

	@Override
	public void pause () { /* do nothing */ }

	@Override
	public void resume () { /* do nothing */ }

	@Override
	public void resize (int width, int height) {
		// Window size changes are signalled in deferred mode, while the viewport is resized
		// immediately below.
		GameStatics.events.signal((GameWindowResizeEvent event) -> {
			event.width = width;
			event.height = height;
		}, GameWindowResizeEvent.class, EventHandler.SignalMode.DEFERRED);
		
		gameAdapter.resizeViewport(width, height);
	}
	
	@Override
	public void onEvent (ResizeRenderTargetEvent event) {
		// The render-target size comes from these events and is kept separate from the window size
		// handled in resize.
		gameAdapter.resizeRenderTarget(event.width, event.height);
	}

	@Override
	public void render () {
		GameStatics.events.update();
		HdpiUtils.glScissor(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		HdpiUtils.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		float frameTime = Gdx.graphics.getRawDeltaTime();
		// Caps long frames: for example, a 0.2 s stall under the default limit of 1/15 s passes
		// about 0.067 s to the loop.
		frameTime = Math.min(frameTime, configuration.maxFrameTime);

		try (Sample ignored = GameStatics.profiler.sampleCPU("Render", false)) {
			gameLoop.render(frameTime);
		}
	}

}
