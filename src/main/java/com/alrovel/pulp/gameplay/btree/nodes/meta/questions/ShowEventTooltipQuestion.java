/*
 * Builds the event tooltip tree as one OrNode of two AndNode branches. The first shows the tooltip
 * when a new event node is entered. The second hides a visible tooltip once no node is hovered.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.questions;

import com.alrovel.pulp.gameplay.btree.nodes.meta.actions.HideEventNodeTooltipAction;
import com.alrovel.pulp.gameplay.btree.nodes.meta.actions.ShowEventNodeTooltipAction;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.EventNodeEnteredCondition;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.EventNodeHoveredCondition;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.EventNodeTooltipVisibleCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;

public class ShowEventTooltipQuestion extends AndNode {
    public ShowEventTooltipQuestion() {
        // The entered check succeeds once per change of node, so showing happens on entry rather
        // than on every call. Hiding needs both a visible tooltip and the NotNode-wrapped hover
        // check.
        addChild(new OrNode(
                new AndNode(
                        new EventNodeEnteredCondition(),
                        new ShowEventNodeTooltipAction()
                ),
                new AndNode(
                        new EventNodeTooltipVisibleCondition(),
                        new NotNode(new EventNodeHoveredCondition()),
                        new HideEventNodeTooltipAction()
                )
        ));
    }
}
