/*
 * Callback through which MonitorInfo obtains a monitor's desktop mode during its construction.
 */
package com.alrovel.pulp.graphics;

public interface MonitorQueries
{
    DisplayModeInfo getDesktopDisplayMode(MonitorInfo monitorInfo);
}
