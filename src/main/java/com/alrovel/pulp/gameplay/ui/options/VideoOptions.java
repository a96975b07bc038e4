/*
 * Builds the video section of the options menu: linked dropdowns for monitor, resolution and
 * refresh rate, checkboxes for fullscreen, vsync and smooth scrolling, and dropdowns for shadow
 * and light quality. Every control writes its choice into the shared OptionsData rather than into
 * the live settings. The three display lists form a chain: the monitor decides which resolutions
 * are offered, and the resolution decides which rates are offered, so a change upstream rebuilds
 * the lists below it. Each list tracks its selection as an item's display text and maps that text
 * back to a MonitorInfo or DisplayModeInfo when needed.
 */
package com.alrovel.pulp.gameplay.ui.options;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.graphics.DisplayModeInfo;
import com.alrovel.pulp.graphics.MonitorInfo;

class VideoOptions extends AbstractOptions {

    /**
     * Assigned in setupUI; apply and cancel use them with no null check.
     */
    private MonitorProvider monitors;
    private VideoModesProvider videoModes;
    private RefreshRateProvider refreshRates;
    private EnumOptionsProvider<PulpHeroSettings.ShadowQuality> shadowQuality;
    private EnumOptionsProvider<PulpHeroSettings.LightUpdateQuality> lightQuality;

    VideoOptions(OptionsData sharedData, boolean isInGame) {
        super(sharedData, isInGame);
    }

    @Override
    void setupUI(OptionsData sharedData) {

        // Order matters: VideoModesProvider's constructor calls refresh, which asks monitors for
        // the selected monitor, and RefreshRateProvider's refresh asks videoModes for the selected
        // mode, so creating them in any other order throws a NullPointerException.
        monitors = new MonitorProvider(sharedData);
        videoModes = new VideoModesProvider(sharedData);
        refreshRates = new RefreshRateProvider(sharedData);
        // The lambda copies the chosen enum constant into sharedData, and the current visuals
        // setting is passed as the starting value.
        shadowQuality = new EnumOptionsProvider<>(sharedData, PulpHeroSettings.ShadowQuality.class,
            PulpHero.settings.visuals.shadows, e -> sharedData.shadows = e, "VideoOptions_Shadow_",
            new PulpHeroSettings.ShadowQuality[]{PulpHeroSettings.ShadowQuality.Ultra});
        lightQuality = new EnumOptionsProvider<>(sharedData, PulpHeroSettings.LightUpdateQuality.class,
            PulpHero.settings.visuals.lights, e -> sharedData.lights = e, "VideoOptions_Light_", null);

        header("VideoOptions_Window");
        dropdown("VideoOptions_Window_Monitor", true, monitors);
        dropdown("VideoOptions_Window_Resolution", true, videoModes);
        dropdown("VideoOptions_Window_RefreshRate", true, refreshRates);
        // These callbacks only update sharedData; the window itself is not changed by them.
        checkbox("VideoOptions_Window_Fullscreen", sharedData.isFullscreen, b -> sharedData.isFullscreen = b);
        checkbox("VideoOptions_Window_VerticalSync", sharedData.isVSync, b -> sharedData.isVSync = b, OptionsMenuTooltipData.Type.VSync.DATA);
        separator();

        header("VideoOptions_Advanced");
        dropdown("VideoOptions_Shadow", true, shadowQuality);
        dropdown("VideoOptions_Light", true, lightQuality);
        checkbox("VideoOptions_SmoothScroll", sharedData.isSmoothScroll, b -> sharedData.isSmoothScroll = b, OptionsMenuTooltipData.Type.SmoothScrolling.DATA);
    }

    @Override
    void apply() {
        // Recomputed here because clicking a resolution sets displayMode before the rate list is
        // rebuilt, and that rebuild can change sharedData.refreshRate afterward; this pairs the
        // final resolution with the final rate.
        sharedData.displayMode = videoModes.getSelectedDisplayMode(sharedData.refreshRate);
        monitors.apply();
    }

    @Override
    void cancel() {
        monitors.cancel();
    }

    // ***************** MONITOR PROVIDER

    private class MonitorProvider extends OptionsListProvider {
        /**
         * Display texts, one per entry in the graphics configuration's monitor list, in the same
         * order.
         */
        private final Array<OptionsListItem> monitors;
        /**
         * Text of the selected item; stays null when sharedData.monitor matched no monitor, in
         * which case getSelectedItem falls back to the first item.
         */
        private String selectedMonitor;
        private final Function<MonitorInfo, String> stringify;

        MonitorProvider(OptionsData sharedData) {
            super(sharedData);
            stringify = MonitorInfo::getUniqueDisplayName;
            monitors = new Array<>();
            // The local shadows the field, hence this.monitors below. sharedData.monitor must be
            // non-null here, since its name is read for every monitor.
            Array<MonitorInfo> monitors = com.alrovel.pulp.graphics.Graphics.configuration.monitors;
            for (int i = 0, size = monitors.size; i < size; i++) {
                MonitorInfo m = monitors.get(i);
                String text = stringify.apply(m);
                this.monitors.add(new OptionsListItem(text));
                if (m.getUniqueDisplayName().equals(sharedData.monitor.getUniqueDisplayName())) {
                    selectedMonitor = text;
                }
            }
            // Writes back the resolved MonitorInfo, so a stored monitor that matches no current
            // entry is replaced by the first one.
            sharedData.monitor = getSelectedMonitor();
        }

        /**
         * Maps the selected text back to a MonitorInfo by comparing display names; if two monitors
         * share a name, the first wins. Falls back to the first monitor.
         */
        MonitorInfo getSelectedMonitor() {
            OptionsListItem selected = getSelectedItem();
            Array<MonitorInfo> monitors = com.alrovel.pulp.graphics.Graphics.configuration.monitors;
            for (int i = 0, size = monitors.size; i < size; i++) {
                MonitorInfo m = monitors.get(i);
                String text = stringify.apply(m);
                if (text.equals(selected.getText())) {
                    return m;
                }
            }
            return monitors.first();
        }

        @Override
        void selectionChanged() {
            super.selectionChanged();
            sharedData.monitor = getSelectedMonitor();
        }

        @Override
        public Array<OptionsListItem> getItems() {
            return monitors;
        }

        @Override
        public OptionsListItem getSelectedItem() {
            for (OptionsListItem m : monitors) {
                if (m.getText().equals(selectedMonitor)) {
                    return m;
                }
            }
            return monitors.first();
        }

        @Override
        public void clicked(OptionsListItem item) {
            // The cascade order matters: this provider's selection must change first because
            // videoModes.refresh reads it, and refreshRates.refresh then reads the resolution that
            // videoModes.refresh just chose.
            selectedMonitor = item.getText();
            selectionChanged();
            videoModes.refresh();
            videoModes.itemsChanged();
            videoModes.selectionChanged();
            refreshRates.refresh();
            refreshRates.itemsChanged();
            refreshRates.selectionChanged();
        }
    }

    // ***************** VIDEO MODES LIST

    private class VideoModesProvider extends OptionsListProvider {
        private final Array<OptionsListItem> modes;
        private final Function<DisplayModeInfo, String> stringify;
        private String selectedMode;

        VideoModesProvider(OptionsData sharedData) {
            super(sharedData);
            // Text holds the resolution only, e.g. "1920x1080", so modes differing only in rate or
            // depth share one item; getSelectedDisplayMode resolves the text back to a concrete
            // mode.
            stringify = mode -> String.format("%dx%d", mode.mode.width, mode.mode.height);
            modes = new Array<>();
            refresh();
        }

        /**
         * Rebuilds the list for the selected monitor and preselects the saved resolution. Expects
         * at least one mode to pass the filter, since modes.first() supplies the default.
         */
        void refresh() {
            MonitorInfo monitor = monitors.getSelectedMonitor();
            DisplayModeInfo desktopMode = monitor.getDesktopDisplayMode();

            Array<DisplayModeInfo> filteredModes = new Array<>();

            for (DisplayModeInfo mode : monitor.modes) {
                if (!filter(mode, desktopMode, filteredModes)) continue;
                filteredModes.add(mode);
            }
            // Width first, then height: 1600x900 sorts before 1920x1080, and 1920x1080 before
            // 1920x1200.
            filteredModes.sort((m1, m2) -> {
                if (m1.mode.width == m2.mode.width) {
                    return Integer.compare(m1.mode.height, m2.mode.height);
                }
                else {
                    return Integer.compare(m1.mode.width, m2.mode.width);
                }
            });
            this.modes.clear();
            // Reset so a resolution from the previous monitor cannot stay selected.
            selectedMode = null;
            for (DisplayModeInfo mode : filteredModes) {
                String text = stringify.apply(mode);
                this.modes.add(new OptionsListItem(text));
                if (mode.mode.width == PulpHero.settings.visuals.width && mode.mode.height == PulpHero.settings.visuals.height) {
                    selectedMode = text;
                }
            }
            if (selectedMode == null) {
                selectedMode = this.modes.first().getText();
            }
            // During construction the rate list does not exist yet, so this uses whatever
            // refreshRate sharedData already holds.
            sharedData.displayMode = getSelectedDisplayMode(sharedData.refreshRate);
        }

        /**
         * Scans all of the monitor's modes, not only the filtered ones, for the selected
         * resolution. A refreshRate of 0 or below takes the first match; otherwise an exact rate
         * returns at once and the closest rate is kept as fallback, earlier modes winning ties.
         * Example: asking for 144 with 60, 120 and 165 Hz present returns 165 (distance 21 against
         * 24). With no mode of that resolution, the monitor's first mode is returned.
         */
        DisplayModeInfo getSelectedDisplayMode(int refreshRate) {
            OptionsListItem selected = getSelectedItem();
            MonitorInfo monitor = monitors.getSelectedMonitor();
            DisplayModeInfo nearest = null;
            for (DisplayModeInfo mode : monitor.modes) {
                String text = stringify.apply(mode);
                if (text.equals(selected.getText())) {
                    if (refreshRate > 0 && refreshRate != mode.mode.refreshRate) {
                        if (nearest == null || Math.abs(mode.mode.refreshRate - refreshRate) < Math.abs(nearest.mode.refreshRate - refreshRate)) {
                            nearest = mode;
                        }
                        continue;
                    }
                    return mode;
                }
            }
            if (nearest != null) {
                return nearest;
            }
            return monitor.modes.first();
        }

        @Override
        void selectionChanged() {
            super.selectionChanged();
            sharedData.displayMode = getSelectedDisplayMode(sharedData.refreshRate);
        }

        @Override
        public Array<OptionsListItem> getItems() {
            return modes;
        }

        @Override
        public OptionsListItem getSelectedItem() {
            for (OptionsListItem mode : modes) {
                if (mode.getText().equals(selectedMode)) {
                    return mode;
                }
            }
            return modes.first();
        }

        @Override
        public void clicked(OptionsListItem item) {
            // Only the rate list depends on resolution; its refresh also updates
            // sharedData.refreshRate, which is why apply recomputes displayMode.
            selectedMode = item.getText();
            selectionChanged();
            refreshRates.refresh();
            refreshRates.itemsChanged();
        }

        /**
         * Accepts a mode only if it is at least 1280x720, no larger than the desktop mode in
         * either dimension, at least 24 bits per pixel, at least 59 Hz, and of a resolution not
         * yet collected. Example: on a 1920x1080 desktop 2560x1440 is rejected, and 1280x720 at 75
         * Hz is dropped once 1280x720 at 60 Hz is in, so the first qualifying mode per resolution
         * in monitor order is kept.
         */
        private boolean filter(DisplayModeInfo mode, DisplayModeInfo desktopMode, Array<DisplayModeInfo> existing) {
            Graphics.DisplayMode m = mode.mode;
            if (m.width < 1280 || m.height < 720) return false;
            if (m.width > desktopMode.mode.width || m.height > desktopMode.mode.height) return false;
            if (m.bitsPerPixel < 24) return false;
            if (m.refreshRate < 59) return false;
            for (DisplayModeInfo exist : existing) {
                if (exist.mode.width == m.width && exist.mode.height == m.height) return false;
            }
            return true;
        }
    }

    // ***************** REFRESH RATE LIST

    private class RefreshRateProvider extends OptionsListProvider {

        private final Array<OptionsListItem> rates;
        private final Function<DisplayModeInfo, String> stringify;
        private String selectedRate;

        RefreshRateProvider(OptionsData sharedData) {
            super(sharedData);
            // getSelectedRefreshRate parses this text by splitting on the space, so the number
            // must stay first and be followed by a space.
            stringify =  mode -> String.format("%d Hz", mode.mode.refreshRate);
            rates = new Array<>();
            refresh();
        }

        void refresh() {
            MonitorInfo monitor = monitors.getSelectedMonitor();
            // Rate 0 takes the first mode of the selected resolution; only its width and height
            // are used.
            DisplayModeInfo compare = videoModes.getSelectedDisplayMode(0);

            Array<DisplayModeInfo> filteredRates = new Array<>();
            for (DisplayModeInfo m : monitor.modes) {
                if (!filter(m, compare, filteredRates)) continue;
                filteredRates.add(m);
            }
            // Ascending, so the lowest rate becomes the default when the saved rate is not
            // offered.
            filteredRates.sort(Functions.comparingInt(m -> m.mode.refreshRate));

            rates.clear();
            selectedRate = null;
            for (DisplayModeInfo filteredRate : filteredRates) {
                String text = stringify.apply(filteredRate);
                rates.add(new OptionsListItem(text));
                if (filteredRate.mode.refreshRate == PulpHero.settings.visuals.refreshRate) {
                    selectedRate = text;
                }
            }
            if (selectedRate == null) {
                selectedRate = rates.first().getText();
            }
            sharedData.refreshRate = getSelectedRefreshRate();
        }

        private int getSelectedRefreshRate() {
            OptionsListItem rate = getSelectedItem();
            // Example: "60 Hz" splits into "60" and "Hz", giving 60.
            String[] split = rate.getText().split(" ");
            return Integer.parseInt(split[0]);
        }

        @Override
        void selectionChanged() {
            super.selectionChanged();
            sharedData.refreshRate = getSelectedRefreshRate();
        }

        @Override
        Array<OptionsListItem> getItems() {
            return rates;
        }

        @Override
        OptionsListItem getSelectedItem() {
            for (OptionsListItem rate : rates) {
                if (rate.getText().equals(selectedRate)) {
                    return rate;
                }
            }
            return rates.first();
        }

        @Override
        void clicked(OptionsListItem item) {
            selectedRate = item.getText();
            // No other list depends on the rate, so unlike the other providers nothing further is
            // refreshed.
            selectionChanged();
        }

        /**
         * Keeps modes with exactly the compared resolution and at least 59 Hz, one per rate; bit
         * depth is not checked here, unlike the resolution filter.
         */
        private boolean filter(DisplayModeInfo mode, DisplayModeInfo compare, Array<DisplayModeInfo> existing) {
            Graphics.DisplayMode m = mode.mode;
            if (compare.mode.width != m.width || compare.mode.height != m.height)  return false;
            if (m.refreshRate < 59) return false;
            for (DisplayModeInfo exist : existing) {
                if (exist.mode.refreshRate == m.refreshRate) return false;
            }
            return true;
        }
    }
}
