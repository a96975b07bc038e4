/*
 * Reads and updates achievement progress stored in the current save slot. checkAllAchievements
 * tests each achievement's conditions, records newly met ones as unlocked and shows a popup for
 * them, while claimAchievement grants the reward for one that is unlocked but not yet claimed, so
 * unlocking must happen before claiming. unlockAndAdjustForAchievement only adds each condition's
 * amount to the game stat of that condition's type.
 */
package com.alrovel.pulp.gameplay.queries;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.game.progress.achievements.AchievementCondition;
import com.alrovel.pulp.game.progress.achievements.actions.UnlockAdventureAction;
import com.alrovel.pulp.gameplay.ui.achievements.AchievementPopup;
import com.alrovel.pulp.graphics.Graphics;

public class AchievementQueries extends BaseQueries{

    public int getGameStats(GameStatsType type) {
        return PulpHero.currentSaveSlot.getGameStat(type);
    }


    public void checkAllAchievements() {
        //Check if any achievement got unlocked.
        Achievement[] achievements = PulpHero.achievements.getAchievements();
        for(Achievement achievement : achievements) {
            // Testing the unlocked flag before setting it means each achievement is logged and
            // announced only the first time its conditions are found met for this save slot.
            if(achievement.areConditionsMet() && !PulpHero.currentSaveSlot.isAchievementUnlocked(achievement.id)) {
                PulpHero.currentSaveSlot.setAchievementUnlocked(achievement.id);
                PulpHero.log.info("----> ACHIEVEMENT {} UNLOCKED <-----", achievement.id);
                AchievementPopup popup;
                // Only the first action picks the popup: an adventure-unlocking first action gets
                // the adventure popup, while any other first action, or no actions at all, gets
                // the regular one.
                if(achievement.actions != null && achievement.actions[0] instanceof UnlockAdventureAction) {
                    popup = AchievementPopup.getAdventureIstance();
                } else {
                    popup = AchievementPopup.getInstance();
                }
                popup.setAchievement(achievement);
                // Popups are not shown in trailer mode.
                if(!PulpHero.isInTrailerMode) {
                    popup.show(Graphics.assets.uiStage);
                }
            }
        }
    }

    public void unlockAndAdjustForAchievement(Achievement achievement) {
        for(int i = 0; i<achievement.conditions.length; i++) {
            AchievementCondition condition = achievement.conditions[i];
            PulpHero.currentSaveSlot.adjustGameStat(condition.type, condition.amount);
        }
    }

    public void claimAchievement(String id) {
        Achievement achievement = PulpHero.achievements.getAchievement(id);
        if(achievement != null && PulpHero.currentSaveSlot.isAchievementUnlocked(id) && !PulpHero.currentSaveSlot.isAchievementClaimed(id)) {
            // If the reward can't be given yet, the claimed flag stays unset, so a later call can
            // try again.
            if (achievement.canReward()) {
                achievement.reward();
                PulpHero.currentSaveSlot.setAchievementClaimed(id);
            }
        }
    }

    public boolean isUnlocked(String id) {
        return PulpHero.currentSaveSlot.isAchievementUnlocked(id);
    }

    public boolean isClaimed(String id) {
        return PulpHero.currentSaveSlot.isAchievementClaimed(id);
    }
}
