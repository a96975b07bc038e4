/*
 * Game-flow node that routes mouse presses to a SelectEntityAtMouseQuestion built with the given
 * player number and mouse moves to a MouseTextResetAction; activating it draws nothing and changes
 * no state.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.MouseTextResetAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;

public class RealTimeUnselectedNode extends GameEventNode {

    public RealTimeUnselectedNode(int player) {
        addChildToEventType(new SelectEntityAtMouseQuestion(player), MouseDownEvent.class);
        addChildToEventType(new MouseTextResetAction(), MouseMoveEvent.class);
    }

    @Override
    public void activate(GameEventNode previousNode) {

    }
}
