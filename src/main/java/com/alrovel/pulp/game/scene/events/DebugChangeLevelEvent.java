/*
 * Event carrying a level file handle and a LevelScreenTarget, both public fields that stay null
 * until the sender sets them.
 */
package com.alrovel.pulp.game.scene.events;

import com.badlogic.gdx.files.FileHandle;
import com.alrovel.game.event.Event;
import com.alrovel.pulp.game.screens.LevelScreenTarget;

public class DebugChangeLevelEvent extends Event<DebugChangeLevelEvent> {
    public DebugChangeLevelEvent() {
        super(DebugChangeLevelEvent.class);
    }

    public FileHandle path;
    public LevelScreenTarget target;
}
