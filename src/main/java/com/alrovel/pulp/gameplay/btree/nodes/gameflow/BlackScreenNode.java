/*
 * Sets up a node whose only child, a NextTurnQuestion, answers key-down events.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;

public class BlackScreenNode extends GameEventNode {

    public BlackScreenNode() {
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class);
    }

}
