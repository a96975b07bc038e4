/*
 * On activation, looks up the current exploration node, reports the start of its event through
 * robolytics and opens the event window for that node. It has no children and no deactivate
 * override.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.ExplorationGameEventNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.queries.Queries;

public class InEventNode extends ExplorationGameEventNode
{
    @Override
    public void activate (GameEventNode previous)
    {
        ExplorationNode explorationNode = Queries.exploration.getCurrentExplorationNode ();
        PulpHero.robolytics.beginEvent (explorationNode.getEvent ());
        PulpHero.context.explorationScene.explorationUI.showEventWindow (explorationNode);
    }
}
