/*
 * Default exploration state. Mouse presses go to the questions for revisiting the current node or
 * moving to a neighbouring node, mouse moves go to the event tooltip question, and leaving this
 * node hides that tooltip.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.ExplorationGameEventNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.btree.nodes.meta.questions.MoveToNeighbouringNodeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.meta.questions.RevisitCurrentNodeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.meta.questions.ShowEventTooltipQuestion;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;

public class ExplorationDefaultNode extends ExplorationGameEventNode
{
    public ExplorationDefaultNode ()
    {
        addChildToEventType (new RevisitCurrentNodeQuestion (), MouseDownEvent.class);
        addChildToEventType (new MoveToNeighbouringNodeQuestion (), MouseDownEvent.class);
        addChildToEventType (new ShowEventTooltipQuestion (), MouseMoveEvent.class);
    }

    @Override
    public void activate (GameEventNode previous)
    {
    }

    @Override
    public void deactivate (GameEventNode next)
    {
        // Hiding the tooltip here stops one shown by ShowEventTooltipQuestion from staying on
        // screen after control passes to another node. activate needs no setup.
        PulpHero.context.explorationScene.explorationUI.hideEventTooltip ();
    }
}
