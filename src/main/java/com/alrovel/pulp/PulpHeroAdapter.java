/*
 * Game adapter that the desktop launcher drives through its frame hooks and passes on to a
 * GameScreenAdapter, which starts on the BootstrapScreen. create opens native libraries, pak
 * archives, the screen adapter, the settings-change subscription, audio and social services, and
 * dispose closes them in reverse order. simulate, update and render each tell the audio system to
 * exit before rethrowing any Throwable. While focus is lost, render also sleeps to throttle the
 * frame rate, and outside release builds it drains and logs pending OpenGL errors around each
 * frame.
 */
package com.alrovel.pulp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.profiler.Sample;
import com.alrovel.game.adapter.GameAdapter;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.assets.PakFileReader;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.event.Observer;
import com.alrovel.game.screens.GameScreenAdapter;
import com.alrovel.game.system.Threads;
import com.alrovel.pulp.assets.DicoLibNativesLoader;
import com.alrovel.pulp.audio.AudioManager;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.game.scene.events.ExitGameEvent;
import com.alrovel.pulp.game.screens.BootstrapScreen;
import com.alrovel.pulp.graphics.Graphics;

public class PulpHeroAdapter implements GameAdapter {

    private GameScreenAdapter screenAdapter;

    private boolean focusLost = false;
    /**
     * Holds the code read just before the most recent glGetError call; fetchGLErrors uses it to
     * stop on a repeat.
     */
    private int lastGLError = 0;

    /**
     * Reapplies the vsync setting on every settings change event.
     */
    private final Observer<PulpHeroSettings.ChangeEvent> settingsChangeObserver = (e) -> {
        Gdx.graphics.setVSync(PulpHero.settings.visuals.vsync);
    };

    @Override
    public void create(boolean loadNativeLibraries, boolean setupLibTools) {
        DicoLibNativesLoader.load(loadNativeLibraries, setupLibTools);

        PakFileReader.openArchives();

        screenAdapter = new GameScreenAdapter(new BootstrapScreen());
        screenAdapter.create();

        // The event type is registered before it is subscribed to; dispose undoes both in the
        // opposite order.
        PulpHero.events.register(PulpHeroSettings.ChangeEvent.class);
        PulpHero.events.subscribe(settingsChangeObserver, PulpHeroSettings.ChangeEvent.class);

        new AudioManager();

        PulpHero.social.initialize();
    }

    @Override
    public void dispose() {
        // Teardown runs in reverse order of create, so the natives shutdown comes last, after
        // every user of the archives and libraries is gone.
        PulpHero.social.shutdown();

        PulpHero.audio.dispose();

        PulpHero.events.unsubscribe(settingsChangeObserver, PulpHeroSettings.ChangeEvent.class);
        PulpHero.events.unregister(PulpHeroSettings.ChangeEvent.class);

        screenAdapter.dispose();

        PakFileReader.closeArchives();

        DicoLibNativesLoader.shutdown();
    }

    @Override
    public void prepare(double deltaTime) {
        screenAdapter.prepare(deltaTime);
    }

    @Override
    public void simulate(double stateTime, double deltaTime) {
        try {
            screenAdapter.simulate(stateTime, deltaTime);

            PulpHero.social.update();
        }
        catch (Throwable t) {
            // The audio system is flagged to exit before the error propagates, so it is not left
            // running after the game loop fails.
            PulpHero.audio.setShouldExit();
            throw t;
        }
    }

    @Override
    public void update(double timeStep, double deltaTime, int numSteps) {
        try {
            screenAdapter.update();
        }
        catch (Throwable t) {
            PulpHero.audio.setShouldExit();
            throw t;
        }
    }

    @Override
    public void resizeViewport(int width, int height) {
        screenAdapter.resizeViewport(width, height);
    }

    @Override
    public void resizeRenderTarget(int width, int height) {
        screenAdapter.resizeRenderTarget(width, height);
    }

    @Override
    public void render(float deltaTime, float alpha) {
        try (Sample frameSample = GameStatics.profiler.sampleCPU("Frame", false)) {
            try {
                // Errors left over from before the frame are logged. Errors raised while rendering
                // are logged after the frame.
                fetchGLErrors(false);
                screenAdapter.render(alpha);
                fetchGLErrors(false);
            } catch (Throwable t) {
                PulpHero.audio.setShouldExit();
                throw t;
            }
        }

        try (Sample frameSample = GameStatics.profiler.sampleCPU("Sleep", false)) {
            // Throttle the frame rate while no window has focus.
            boolean slowFps = screenAdapter.slowFpsOnFocusLost();
            slowFps &= !Graphics.windows.hasAnyWindowInFocus();
            if (focusLost && slowFps) {

                // Negative frame times are clamped to zero so that they cannot lengthen the sleep.
                double deltaMs = Math.max(0.0, deltaTime * 1000.0);
                // Target frame time is 50 ms in development mode and about 16.667 ms otherwise; a
                // frame that already took longer than the target gets no sleep.
                double sleepMs = PulpHero.isInDevelopmentMode() ? 50.0 : 1000.0 / 60;

                if (sleepMs > deltaMs) {
                    try {
                        sleepMs -= deltaMs;
                        // The remainder is split into whole milliseconds and nanoseconds: with a 5
                        // ms frame outside development mode, 16.667 - 5 = 11.667 gives 11 ms and
                        // about 666,666 ns.
                        long ms = (long) Math.floor(sleepMs);
                        long ns = (long) ((sleepMs - ms) * 1e6);
                        Threads.sleep(ms, (int) ns);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    /**
     * Sets the flag that render checks for throttling, then iconifies the primary window.
     */
    @Override
    public void loseFocus() {
        focusLost = true;
        screenAdapter.loseFocus();

        Graphics.utils.iconifyPrimaryWindow();
    }

    @Override
    public void gainFocus() {
        focusLost = false;
        screenAdapter.gainFocus();
    }

    @Override
    public void cursorEntered(boolean entered) {
        screenAdapter.cursorEntered(entered);
    }

    @Override
    public void windowMoved(int newX, int newY) {
        screenAdapter.windowMoved(newX, newY);
    }

    @Override
    public boolean allowCloseWindow() {
        // The close request is always refused here; the exit is queued as a deferred ExitGameEvent
        // so the game can shut down on its own terms.
        PulpHero.events.signal(ExitGameEvent.class, EventHandler.SignalMode.DEFERRED);
        return false;
    }

    private void fetchGLErrors(boolean silent) {

        // Release builds skip the glGetError query entirely.
        if (PulpHeroVersion.RELEASE) {
            return;
        }

        try (Sample glSample = GameStatics.profiler.sampleOpenGL("glGetError")) {

            int error = 0;
            // Reads until the error code is zero or the same nonzero code comes back twice in a
            // row: for 0x502 then 0x502, it logs twice and stops, which bounds the loop if one
            // error keeps repeating.
            do {
                lastGLError = error;

                error = Gdx.gl20.glGetError();
                if (error != 0 && !silent) {
                    Graphics.log.warn("GL error: 0x{} ", Integer.toHexString(error));
                }

            } while (error != 0 && error != lastGLError);
        }
    }
}
