/*
 * Defines the input mode with no unit selected. A mouse press can select an entity of the given
 * allegiance, keys or UI buttons can end the turn, and mouse moves reset the mouse text.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.MouseTextResetAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;

public class NormalUnselectedNode extends GameEventNode {
    public NormalUnselectedNode(int selectableAllegiance) {
        addChildToEventType(new SelectEntityAtMouseQuestion(selectableAllegiance), MouseDownEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new MouseTextResetAction(), MouseMoveEvent.class);
    }

    @Override
    public void activate(GameEventNode previousNode) {
        // Entering this node turns off the black-screen flag in GameData. There is no deactivate
        // override, so nothing is cleared on leaving.
        GameData.showBlackScreen = false;
    }
}
