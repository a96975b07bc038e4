/*
 * Keeps the detected monitors and answers lookups over them: by unique name with fallback, the
 * primary monitor, and the largest desktop width and height.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.utils.Array;

public class GraphicsConfiguration {
    public final Array<MonitorInfo> monitors = new Array<>();

    public GraphicsConfiguration() {
    }

    public MonitorInfo getMonitorByUniqueName(String name) {
        // An exact name match returns at once; otherwise the result is the last primary monitor
        // seen, or the first monitor if none is primary, or null for an empty list.
        MonitorInfo best = null;
        for(MonitorInfo monitor : monitors) {
            if(monitor.uniqueName.equals(name)) {
                best = monitor;
                break;
            } else if(best == null || monitor.isPrimaryMonitor) {
                best = monitor;
            }
        }
        return best;
    }

    public MonitorInfo getPrimaryMonitor() {
        for(MonitorInfo monitor : monitors) {
            if(monitor.isPrimaryMonitor) {
                return monitor;
            }
        }
        // Thrown when no monitor is flagged primary, including an empty list.
        throw new IllegalStateException();
    }

    public int getMaxDesktopResolutionX() {
        // Returns 0 for an empty list; width and height maxima are taken separately, so they may
        // come from different monitors.
        int max = 0;
        for(MonitorInfo monitor : monitors) {
            DisplayModeInfo mode = monitor.getDesktopDisplayMode();
            max = Math.max(max, mode.mode.width);
        }
        return max;
    }

    public int getMaxDesktopResolutionY() {
        int max = 0;
        for(MonitorInfo monitor : monitors) {
            DisplayModeInfo mode = monitor.getDesktopDisplayMode();
            max = Math.max(max, mode.mode.height);
        }
        return max;
    }
}
