/*
 * Exploration state while travelling. Update events go to WaitForTravelQuestion, and the public
 * travellingSequence field, null at first, holds a SequenceCommand.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.ExplorationGameEventNode;
import com.alrovel.pulp.gameplay.btree.nodes.meta.questions.WaitForTravelQuestion;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.events.UpdateEvent;

public class TravellingNode extends ExplorationGameEventNode
{
    public SequenceCommand travellingSequence = null;

    public TravellingNode ()
    {
        addChildToEventType (new WaitForTravelQuestion (), UpdateEvent.class);

    }
}
