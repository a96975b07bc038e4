/*
 * Pairs an AIJob from getClone with a state name and a marker name. toString returns the state
 * name, so lists display it.
 */
package com.alrovel.pulp.gameplay.ai.debug;

import com.alrovel.pulp.gameplay.ai.AIJob;

public class AIJobSnapshot {
    public AIJob jobSnapshot;
    public String stateName;
    public String markerName;

    public AIJobSnapshot(String stateName, String markerName, AIJob jobSnapshot) {
        this.stateName = stateName;
        this.jobSnapshot = jobSnapshot;
        this.markerName = markerName;
    }

    @Override
    public String toString() {
        return stateName;
    }
}
