/*
 * Fallback option of a conditional fan, chosen when no other condition holds; its clone copies
 * bounds, an assigned connection and the ID.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;

public class DefaultConditionalNode extends OptionNode {

    @Override
    public String getName() {
        // The index is found by identity in the parent's option list, e.g. "[2]: Default" for the
        // third option, or "[-1]: Default" if it is not in the list.
        return "[" + parent.getOptions().indexOf(this, true) + "]: Default";
    }

    @Override
    public EventNode getClone() {
        DefaultConditionalNode node = new DefaultConditionalNode();

        node.bounds.set(bounds);

        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }

        node.id = id;

        return node;
    }
}
