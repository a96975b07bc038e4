/*
 * Wraps exactly one child node, forwarding reset and the agent to it, and lets searchForType look
 * through it into the rest of the tree. It mirrors CompositeNode's search for the single-child
 * case.
 */
package com.alrovel.pulp.gameplay.btree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

public abstract class DecoratorNode extends Node {

    @JsonSerialize
    protected Node childNode;

    /**
     * Leaves childNode null. It has to be filled through setChildNode before reset, setAgent or
     * searchForType, since each of these dereferences it.
     */
    protected DecoratorNode()
    {

    }

    public DecoratorNode(Node node)
    {
        childNode = node;
    }

    @Override
    public void reset() {
        // Clears this node's own last status first, then the child's, so one reset call propagates
        // down a chain of decorators.
        super.reset();
        childNode.reset();
    }

    public Node getChildNode()
    {
        return childNode;
    }

    public void setChildNode(Node node)
    {
        childNode = node;
    }

    public void setAgent(Object newAgent)
    {
        super.setAgent(newAgent);
        childNode.setAgent(newAgent);
    }

    public void searchForType(Class<? extends Node> clazz, Array<Node> container)
    {
        // As in CompositeNode, only the child and what lies below it are tested, never this
        // decorator itself.
        if(clazz.isAssignableFrom(childNode.getClass()))
        {
            container.add(childNode);
        }

        if(childNode instanceof CompositeNode)
        {
            CompositeNode compositeNode = (CompositeNode)childNode;
            compositeNode.searchForType(clazz, container);
        }

        if(childNode instanceof DecoratorNode)
        {
            DecoratorNode decoratorNode = (DecoratorNode)childNode;
            decoratorNode.searchForType(clazz, container);
        }
    }

}
