/*
 * Holds the working copy of every option the menu edits, seeded from PulpHero.settings by reset.
 * apply compares each field with the live settings, copies over the ones that differ and performs
 * their side effects: language switch, display-mode change, reverb toggle and cursor invalidation.
 * It saves and signals a change only when something differed, then seeds the copy again. cancel
 * restores the volumes, which the sliders write live, and seeds again.
 * revertToPreviousVideoSettings undoes the display part of the last apply from a snapshot taken
 * when that apply began.
 */
package com.alrovel.pulp.gameplay.ui.options;

import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.graphics.DisplayModeInfo;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.MonitorInfo;
import com.alrovel.pulp.graphics.resources.Cursors;

class OptionsData
{
    String languageCode;
    boolean showCodexNotifications;
    boolean doubleConfirmActions;
    boolean dogFriendly;

    MonitorInfo monitor;
    DisplayModeInfo displayMode;
    int refreshRate;
    boolean isFullscreen;
    boolean useDoubleBuffer;
    boolean isVSync;
    boolean isSmoothScroll;
    PulpHeroSettings.ShadowQuality shadows;
    PulpHeroSettings.LightUpdateQuality lights;
    /**
     * True when the last apply changed monitor, size, fullscreen or refresh rate, or switched the
     * cursor mode to Default. reset leaves it alone; only the next apply clears it.
     */
    private boolean appliedCriticalVideoSettings;
    /**
     * A copy of the live visuals taken at the start of each apply, read by
     * revertToPreviousVideoSettings.
     */
    private PulpHeroSettings.VisualOptions previousVisualOptions = new PulpHeroSettings.VisualOptions();

    float masterVolume;
    float effectVolume;
    float musicVolume;
    boolean reverbEnabled;
    /**
     * The volumes as of the last reset. Sliders change the live settings immediately, so cancel
     * needs these values to put them back.
     */
    private float masterVolumeReset;
    private float effectVolumeReset;
    private float musicVolumeReset;

    PulpHeroSettings.CursorMode cursorMode;
    /**
     * Set through notifyKeyBindingsModified. Neither reset nor apply clears it, and apply counts
     * it as a change.
     */
    private boolean modifiedKeyBindings;

    OptionsData ()
    {
        modifiedKeyBindings = false;
        reset();
    }

    private void reset ()
    {
        var settings = PulpHero.settings;

        languageCode = settings.localization.language;

        monitor = Graphics.configuration.getMonitorByUniqueName(settings.visuals.monitorUniqueName);
        displayMode = monitor.getDisplayMode(settings.visuals.width, settings.visuals.height, settings.visuals.refreshRate);
        refreshRate = settings.visuals.refreshRate;
        isFullscreen = settings.visuals.fullscreen;
        useDoubleBuffer = settings.visuals.doubleBuffer;
        isVSync = settings.visuals.vsync;
        // Smooth scroll is true only for the SubPixel mode; apply writes Upscale back when it is
        // false.
        isSmoothScroll = settings.visuals.scrollMode == PulpHeroSettings.ScrollMode.SubPixel;
        shadows = settings.visuals.shadows;
        lights = settings.visuals.lights;
        // The chained assignment seeds the working value and the cancel value together.
        masterVolume = masterVolumeReset = settings.audio.masterVolume;
        effectVolume = effectVolumeReset = settings.audio.effectVolume;
        musicVolume = musicVolumeReset = settings.audio.musicVolume;
        reverbEnabled = settings.audio.reverb;
        cursorMode = settings.visuals.cursor;

        showCodexNotifications = settings.game.showCodexTooltipNotifications;
        doubleConfirmActions = settings.game.doubleConfirmActions;
        dogFriendly = settings.game.dogFriendly;
    }

    void apply ()
    {
        boolean modified = false;

        var localization = PulpHero.settings.localization;
        if (!languageCode.equals(localization.language))
        {
            localization.language = languageCode;
            PulpHero.i18n.changeLanguage(languageCode);
            modified = true;
        }

        var game = PulpHero.settings.game;
        if (game.showCodexTooltipNotifications != showCodexNotifications)
        {
            game.showCodexTooltipNotifications = showCodexNotifications;
            modified = true;
        }
        if (game.doubleConfirmActions != doubleConfirmActions)
        {
            game.doubleConfirmActions = doubleConfirmActions;
            modified = true;
        }
        if (game.dogFriendly != dogFriendly)
        {
            game.dogFriendly = dogFriendly;
            modified = true;
        }

        var video = PulpHero.settings.visuals;
        appliedCriticalVideoSettings = false;
        // The snapshot is taken before any field is changed, so a revert returns to what was live
        // before this apply.
        video.copyTo(previousVisualOptions);
        if (video.doubleBuffer != useDoubleBuffer)
        {
            video.doubleBuffer = useDoubleBuffer;
            modified = true;
        }
        if (video.vsync != isVSync)
        {
            video.vsync = isVSync;
            modified = true;
        }
        // Monitor, resolution, shadows, lights and scroll mode are all skipped unless both monitor
        // and displayMode are set.
        if (monitor != null && displayMode != null)
        {
            boolean changeMonitor = !monitor.getUniqueName().equals(video.monitorUniqueName);
            // Example: live 1920x1080 at 60 Hz in a window, working copy the same but fullscreen,
            // so changeResolution is true and the display mode is changed.
            boolean changeResolution = video.fullscreen != isFullscreen;
            changeResolution |=
                    video.width != displayMode.mode.width || video.height != displayMode.mode.height
                    || video.refreshRate != refreshRate;

            if (changeMonitor || changeResolution)
            {
                // The live settings are updated before the display mode changes, and cursors are
                // invalidated after it.
                video.monitorUniqueName = monitor.getUniqueName();
                video.width = displayMode.mode.width;
                video.height = displayMode.mode.height;
                video.fullscreen = isFullscreen;
                video.refreshRate = refreshRate;
                Graphics.utils.changeDisplayMode(monitor, displayMode, isFullscreen);
                Cursors.invalidate();
                modified = true;
                appliedCriticalVideoSettings = true;
            }
            if (video.shadows != shadows)
            {
                video.shadows = shadows;
                modified = true;
            }
            if (video.lights != lights)
            {
                video.lights = lights;
                modified = true;
            }
            PulpHeroSettings.ScrollMode scrollMode = isSmoothScroll ? 
                    PulpHeroSettings.ScrollMode.SubPixel : PulpHeroSettings.ScrollMode.Upscale;
            if (video.scrollMode != scrollMode)
            {
                video.scrollMode = scrollMode;
                modified = true;
            }
        }

        var audio = PulpHero.settings.audio;
        if (audio.masterVolume != masterVolume)
        {
            audio.masterVolume = masterVolume;
            modified = true;
        }
        if (audio.effectVolume != effectVolume)
        {
            audio.effectVolume = effectVolume;
            modified = true;
        }
        if (audio.musicVolume != musicVolume)
        {
            audio.musicVolume = musicVolume;
            modified = true;
        }
        if (audio.reverb != reverbEnabled)
        {
            audio.reverb = reverbEnabled;
            // Reverb is the only audio value that needs a direct call here; volumes were already
            // pushed while the sliders moved.
            PulpHero.audio.enableReverb(reverbEnabled);
            modified = true;
        }

        // The rebinding itself happened on the controls page; this flag only makes sure the
        // settings are saved and a change is signalled.
        if (modifiedKeyBindings)
            modified = true;

        if (video.cursor != cursorMode)
        {
            video.cursor = cursorMode;
            Cursors.invalidate();
            modified = true;
            // A change to the Default cursor mode also flags the apply as critical.
            appliedCriticalVideoSettings |= cursorMode == PulpHeroSettings.CursorMode.Default;
        }

        if (modified)
        {
            // Save player settings.
            save();
            // Tell all interested parties that they should update themselves
            signal();
        }

        // Seeds the working copy again, and the cancel volumes become the values just applied, so
        // a later cancel returns to them.
        reset();
    }

    void cancel ()
    {
        // Only the volumes need restoring because the sliders alone write live settings before
        // apply; every other edit lives only in the working copy, which reset discards.
        var settings = PulpHero.settings.audio;
        settings.masterVolume = masterVolumeReset;
        settings.effectVolume = effectVolumeReset;
        settings.musicVolume = musicVolumeReset;

        PulpHero.audio.signalVolumeSettingsChange();
        
        reset();
    }

    void notifyKeyBindingsModified ()
    {
        modifiedKeyBindings = true;
    }

    boolean hasAppliedCriticalVideoSettings ()
    {
        return appliedCriticalVideoSettings;
    }

    void revertToPreviousVideoSettings ()
    {
        // Only monitor, size, fullscreen, refresh rate and cursor mode are restored; vsync, double
        // buffering, shadows, lights and scroll mode keep the values applied last.
        var video = PulpHero.settings.visuals;
        video.monitorUniqueName = previousVisualOptions.monitorUniqueName;
        video.width = previousVisualOptions.width;
        video.height = previousVisualOptions.height;
        video.fullscreen = previousVisualOptions.fullscreen;
        video.refreshRate = previousVisualOptions.refreshRate;
        var m = Graphics.configuration.getMonitorByUniqueName(previousVisualOptions.monitorUniqueName);
        var mode = m.getDisplayMode(previousVisualOptions.width, previousVisualOptions.height, previousVisualOptions.refreshRate);
        Graphics.utils.changeDisplayMode(m, mode, previousVisualOptions.fullscreen);
        video.cursor = previousVisualOptions.cursor;
        Cursors.invalidate();

        // reset runs after the live values are restored, so the working copy shows the reverted
        // state; saving and signalling then happen unconditionally.
        reset();
        save();
        signal();
    }

    private void save ()
    {
        PulpHeroSettings.save(PulpHero.settings);
        // save queues a deferred ChangeEvent itself, so apply and revert each queue two such
        // events.
        PulpHero.events.signal(e -> {}, PulpHeroSettings.ChangeEvent.class, EventHandler.SignalMode.DEFERRED);
    }

    private void signal ()
    {
        PulpHero.events.signal(e -> {}, PulpHeroSettings.ChangeEvent.class, EventHandler.SignalMode.DEFERRED);
    }
}
