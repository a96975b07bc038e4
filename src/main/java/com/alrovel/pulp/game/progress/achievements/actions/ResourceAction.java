/*
 * Achievement reward that holds a resource type and amount: canReward always allows it, and run
 * only logs them without changing any game state.
 */
package com.alrovel.pulp.game.progress.achievements.actions;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.achievements.AchievementAction;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;

public class ResourceAction extends AchievementAction {
    @JsonSerialize
    ResourceType type;
    @JsonSerialize
    int amount;

    @Override
    public boolean canReward() {
        return true;
    }

    @Override
    public void run() {
        PulpHero.log.info("Resource {} amount of {} added", type, amount);
    }
}
