/*
 * Wraps one monitor together with its display modes, which are converted to DisplayModeInfo. The
 * desktop mode comes from a MonitorQueries callback, and two labels are built from the index, the
 * monitor name and the desktop resolution. Construction also writes the monitor and its modes to
 * the exception description log. getDisplayMode later picks a mode from the stored list by
 * resolution and refresh rate.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;

public class MonitorInfo
{
    final com.badlogic.gdx.Graphics.Monitor monitor;
    public final boolean isPrimaryMonitor;
    public final Array<DisplayModeInfo> modes;
    private final DisplayModeInfo desktopMode;
    final String uniqueName;
    private final String uniqueDisplayName;

    MonitorInfo(int idx, com.badlogic.gdx.Graphics.Monitor monitor, com.badlogic.gdx.Graphics.Monitor primaryMonitor, com.badlogic.gdx.Graphics.DisplayMode[] modes, MonitorQueries monitorQueries) {
        this.monitor = monitor;
        // Primary status compares name and virtual position with the given primary monitor; a null
        // primary gives false.
        this.isPrimaryMonitor = equals(primaryMonitor);
        this.modes = new Array<>(modes.length);
        for (com.badlogic.gdx.Graphics.DisplayMode mode : modes) {
            this.modes.add( new DisplayModeInfo(mode) );
        }
        // The callback receives this partly built object, so monitor and modes must already be
        // set. The labels below read the desktop mode's resolution, so this call has to stay
        // before them.
        this.desktopMode = monitorQueries.getDesktopDisplayMode(this);
        // With idx 0 and a 1920x1080 desktop this gives "[0] <name> 1920x1080". The display label
        // below counts from one instead: "[1] - 1920x1080".
        this.uniqueName = "[" + idx +"] " + monitor.name + " " + desktopMode.mode.width + "x" + desktopMode.mode.height;
        this.uniqueDisplayName = "["+(idx+1)+"] - " + desktopMode.mode.width + "x" + desktopMode.mode.height;

        PulpHero.exceptions.printlnToDescription("monitor:\n    ", this.uniqueName, (this.isPrimaryMonitor ? " (primary)" : ""));
        // w and h hold the last printed resolution so that consecutive modes of one size share a
        // line. For example 1920x1080@60, 1920x1080@144, 1280x720@60 print as "1920x1080 (60, 144
        // hz)" and "1280x720 (60 hz)". Only adjacent entries are merged.
        int w = 0;
        int h = 0;
        for (int i=0; i < this.modes.size; ++i) {
            DisplayModeInfo mode = this.modes.get(i);
            final boolean changedSize = (mode.mode.width != w || mode.mode.height != h);
            if (changedSize) {
                // Closes the previous resolution's line; the first mode has none to close, and the
                // last line is closed after the loop.
                if (i != 0) {
                    PulpHero.exceptions.printToDescription(" hz)\n");
                }
                PulpHero.exceptions.printToDescription(String.format("        %dx%d (", mode.mode.width, mode.mode.height));
                w = mode.mode.width;
                h = mode.mode.height;
            } else {
                PulpHero.exceptions.printToDescription(", ");
            }
            PulpHero.exceptions.printToDescription(Integer.toString(mode.mode.refreshRate));
        }
        PulpHero.exceptions.printToDescription(" hz)\n");
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getUniqueDisplayName() {
        return uniqueDisplayName;
    }

    /**
     * Only modes of exactly the requested size are considered, and null is returned if there are
     * none. An exact refresh match is taken and fixes the result. Otherwise the highest refresh
     * rate among size matches wins, so a refreshRate of 0 or below picks the fastest. Asking for
     * 75 among 60 and 144 returns 144.
     */
    public DisplayModeInfo getDisplayMode(int width, int height, int refreshRate) {
        DisplayModeInfo best = null;
        boolean perfectMatch = false;
        for (DisplayModeInfo mode : modes) {
            if (!perfectMatch) {
                com.badlogic.gdx.Graphics.DisplayMode m = mode.mode;
                if (m.width == width && m.height == height) {
                    if (refreshRate > 0 && m.refreshRate == refreshRate) {
                        best = mode;
                        perfectMatch = true;
                    } else if (best == null) {
                        best = mode;
                    } else if (best.mode.refreshRate < m.refreshRate) {
                        best = mode;
                    }
                }
            }
        }
        return best;
    }

    public DisplayModeInfo getDesktopDisplayMode() {
        return desktopMode;
    }

    private boolean equals(com.badlogic.gdx.Graphics.Monitor monitor) {
        return (monitor != null && this.monitor.name.equals(monitor.name) && this.monitor.virtualX == monitor.virtualX && this.monitor.virtualY == monitor.virtualY);
    }
}
