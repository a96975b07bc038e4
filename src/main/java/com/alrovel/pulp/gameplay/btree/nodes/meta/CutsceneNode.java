/*
 * An exploration game-event node with no children and empty activate and deactivate, so entering
 * or leaving it does nothing by itself.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.ExplorationGameEventNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;

public class CutsceneNode extends ExplorationGameEventNode
{
    public CutsceneNode ()
    {
    }

    @Override
    public void activate (GameEventNode node)
    {
    }

    @Override
    public void deactivate (GameEventNode node)
    {
    }
}
