package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

/**
 * Refreshes the enemy indicators, which show the hit chances from the hovered tile while
 * AlternateView is held.
 */
public class ShowHitchancesAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().getGameScene().gameUI.updateEnemyIndicators();
        // Always fails, so the handlers registered after this one still run.
        return failure();
    }
}
