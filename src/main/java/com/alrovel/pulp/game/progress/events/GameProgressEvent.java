/*
 * Event carrying the settings for a game progress change: level change type, generator names,
 * formation, drop zone, sector start type, seed, combat mode and difficulty.
 */
package com.alrovel.pulp.game.progress.events;

import com.alrovel.game.event.Event;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.meta.adventure.SectorConfiguration;

public class GameProgressEvent extends Event<GameProgressEvent> {
    public GameProgressState currentState;
    public ChangeLevelEvent.Type type;
    public String generatorName;
    public String coreGeneratorName;
    public String formationId;
    public CollisionLayerData.DropZoneType dropZoneLevel;
    /**
     * Defaults to the Start sector configuration unless set.
     */
    public SectorConfiguration.SectorConfigurationType startType = SectorConfiguration.SectorConfigurationType.Start;
    @Deprecated
    public String levelPath;
    public long[] seed;
    /**
     * Defaults to the Default combat mode unless set.
     */
    public TacticalSimulation.CombatMode combatMode = TacticalSimulation.CombatMode.Default;
    public int difficulty;

    /**
     * Passes its own class to the Event superclass constructor.
     */
    public GameProgressEvent() {
        super(GameProgressEvent.class);
    }
}
