/*
 * Builds the tree that leads to the event window. Event-scene loading must have finished and any
 * travelling sequence must be done, and the show-window action comes last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.questions;

import com.alrovel.pulp.gameplay.btree.nodes.meta.actions.ShowEventWindowAction;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.EventSceneFinishedLoadingCondition;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.FinishedTravellingSequenceCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class WaitForTravelQuestion extends AndNode {
    public WaitForTravelQuestion() {
        // This condition subscribes to scene events in its constructor, so building this tree
        // registers that observer.
        addChild(new EventSceneFinishedLoadingCondition());
        addChild(new FinishedTravellingSequenceCondition());
        addChild(new ShowEventWindowAction());
    }
}
