/*
 * Succeeds for a button-down event whose button matches the one fixed at construction. run passes
 * the event to the inherited map helper together with UIButtonDownEvent.class and isButton, and
 * isButton does the comparison on the typed event.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class UIButtonDownCondition extends Node
{
    private final GameUIEvents.Buttons button;

    public UIButtonDownCondition(GameUIEvents.Buttons button)
    {
        this.button = button;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        return map(event, UIButtonDownEvent.class, this::isButton);
    }

    private NodeStatus isButton(UIButtonDownEvent event)
    {
        return event.isButton(button) ? NodeStatus.Success : NodeStatus.Failure;
    }
}
