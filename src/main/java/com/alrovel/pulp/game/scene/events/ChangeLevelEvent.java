/*
 * Event type for a level change: its reason as a Type value, the GameProgressState to move to, and
 * a deprecated file path.
 */
package com.alrovel.pulp.game.scene.events;

import com.badlogic.gdx.files.FileHandle;
import com.alrovel.game.event.Event;
import com.alrovel.pulp.game.progress.GameProgressState;

public class ChangeLevelEvent extends Event<ChangeLevelEvent> {
    public enum Type {
        EnterCombat, ReturnFromCombat, TeamDiedInCombat, ChangeMap
    }

    public ChangeLevelEvent() {
        super(ChangeLevelEvent.class);
    }

    @Deprecated
    public FileHandle targetLevelPath;

    public GameProgressState targetState;
    public Type type;
}
