/*
 * Gives each party member below the maximum level the same amount of experience as an achievement
 * reward, then plays level-up and XP feedback.
 */
package com.alrovel.pulp.game.progress.achievements.actions;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.progress.achievements.AchievementAction;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.character.CharacterQuoteActor;
import com.alrovel.pulp.graphics.Graphics;

public class XPAction extends AchievementAction {
    @JsonSerialize
    public int amount;

    @Override
    public boolean canReward() {
        return true;
    }

    @Override
    public void run() {
        // Outside encounters the party comes from the exploration player; during an encounter the
        // simulation's current party is used.
        Party party;
        if (PulpHero.context.sceneType != PulpHeroSceneType.Encounter) {
            party = Queries.exploration.getPlayer().party;
        } else {
            party = Queries.simulation.getCurrentParty();
        }

        // Holds the members for whom processExperienceGain returned true; if there are any, one is
        // picked at random for the level-up quote, and LevelUp plays once however many there are.
        Array<Entity> leveledUp = new Array<>(4);
        for (Entity entity : party.getMembers()) {
            // members at the maximum level gain no experience
            if (entity.level == Entity.MAX_LEVEL)
                continue;
            if (Queries.exploration.processExperienceGain(entity, amount))
                leveledUp.add(entity);
            // The XP indicator is shown only outside encounters, through the exploration scene's
            // UI.
            if (PulpHero.context.sceneType != PulpHeroSceneType.Encounter)
                PulpHeroSceneType.Exploration.getContext().explorationScene.explorationUI.showXPUpIndicator(entity);
        }
        if (leveledUp.size > 0) {
            Entity quoteEntity = PulpHero.volatileRandom.nextInArray(leveledUp);
            CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, quoteEntity, CharacterQuoteActor.CharacterQuoteType.LevelUp);

            PulpHero.sounds.getSound("ui", "LevelUp").play();
        }
        // GainXP plays on every run, even when every member is at the maximum level.
        PulpHero.sounds.getSound("ui", "GainXP").play();
        PulpHero.log.info("Increase party XP by {}", amount);
    }
}
