package com.alrovel.pulp.gameplay;

/**
 * Tallies for one encounter: combat counters and elapsed time, all starting at zero.
 */
public class EncounterStats {

    public int damageDealt = 0;
    public int hits = 0;
    public int shots = 0;
    public int evades = 0;
    public int crits = 0;
    public int turns = 0;
    public float elapsedTime;
}
