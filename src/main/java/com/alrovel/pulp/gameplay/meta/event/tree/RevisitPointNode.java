/*
 * Marks a point in the event tree with no data of its own beyond the base node fields.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

public class RevisitPointNode extends EventNode {
    @Override
    public String getName() {
        return "Revisit Point";
    }

    @Override
    public EventNode getClone() {
        // Id, introNode, bounds and a connected success link are copied.
        RevisitPointNode node = new RevisitPointNode();

        node.id = id;
        node.introNode = introNode;

        node.bounds.set(bounds);
        // A success connection with toIndex -1 points nowhere and is left off the clone.
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        return node;
    }
}
