/*
 * Names the environments a reverb configuration can be tagged with.
 */
package com.alrovel.pulp.audio;

public enum AudioEnvironmentType {
    StoneTemple,
    OrnamentTemple,
    DesertOutdoor,
    OasisOutdoor,
    Sewers,
    CultistTemple,
    MineShaft,
    UndeadTemple,
    Bunker
}
