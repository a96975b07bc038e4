/*
 * Event node with no settings of its own that marks the end of an adventure; it carries only the
 * shared node state and links.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

public class FinishAdventureNode extends EventNode {
    @Override
    public String getName() {
        return "FinishAdventure";
    }

    @Override
    public EventNode getClone() {
        FinishAdventureNode node = new FinishAdventureNode();
        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.id = id;
        node.introNode = introNode;
        return node;
    }
}
