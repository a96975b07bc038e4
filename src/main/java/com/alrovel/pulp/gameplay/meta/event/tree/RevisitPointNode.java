package com.alrovel.pulp.gameplay.meta.event.tree;

public class RevisitPointNode extends EventNode {
    @Override
    public String getName() {
        return "Revisit Point";
    }

    @Override
    public EventNode getClone() {
        // Only bounds and a connected success link are copied; id and introNode keep the new
        // node's defaults.
        RevisitPointNode node = new RevisitPointNode();

        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        return node;
    }
}
