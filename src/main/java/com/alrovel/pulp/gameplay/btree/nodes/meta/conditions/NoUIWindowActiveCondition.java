/*
 * Fails if the journal, the level-up window or the event window is active, and succeeds only when
 * none of the three is.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.conditions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class NoUIWindowActiveCondition extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        // Each check returns early, and their order does not change the result.
        if (PulpHero.context.explorationScene.explorationUI.isJournalActive()) return failure();
        if (PulpHero.context.explorationScene.explorationUI.isLevelUpWindowActive()) return failure();
        if (PulpHero.context.explorationScene.explorationUI.isEventWindowActive()) return failure();
        return success();
    }
}
