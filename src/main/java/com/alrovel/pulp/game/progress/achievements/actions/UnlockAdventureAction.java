/*
 * Achievement reward that unlocks one adventure: canReward always allows it, and run passes
 * adventureId to the current save slot's unlock method and logs the id.
 */
package com.alrovel.pulp.game.progress.achievements.actions;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.achievements.AchievementAction;

public class UnlockAdventureAction extends AchievementAction {
    @JsonSerialize
    public String adventureId;

    @Override
    public boolean canReward() {
        return true;
    }

    @Override
    public void run() {
        PulpHero.currentSaveSlot.unlockAdventures(adventureId);
        PulpHero.log.info("Adventure {} unlocked.", adventureId);
    }
}
