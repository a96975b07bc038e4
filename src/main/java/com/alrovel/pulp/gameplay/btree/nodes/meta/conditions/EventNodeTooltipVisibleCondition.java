/*
 * Succeeds while the exploration UI reports the event tooltip as visible and fails otherwise; the
 * event argument is ignored.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.conditions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class EventNodeTooltipVisibleCondition extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        if (PulpHero.context.explorationScene.explorationUI.isEventTooltipVisible()) return success();
        return failure();
    }
}
