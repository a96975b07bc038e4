/*
 * Achievement reward that unlocks one character: canReward always allows it, and run passes
 * characterId to the current save slot's unlock method and logs the id.
 */
package com.alrovel.pulp.game.progress.achievements.actions;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.achievements.AchievementAction;

public class UnlockCharacterAction extends AchievementAction {
    @JsonSerialize
    public String characterId;

    @Override
    public boolean canReward() {
        return true;
    }

    @Override
    public void run() {
        PulpHero.currentSaveSlot.unlockCharacters(characterId);
        PulpHero.log.info("Character {} unlocked.", characterId);
    }
}
