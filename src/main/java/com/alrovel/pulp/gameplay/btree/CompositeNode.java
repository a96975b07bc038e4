/*
 * Groups several child nodes under one node. An agent set on the composite is pushed down to every
 * child. searchForType walks the whole subtree beneath it, descending through both composite and
 * decorator children, to collect nodes of a given type.
 */
package com.alrovel.pulp.gameplay.btree;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

public abstract class CompositeNode extends Node {

    @JsonSerialize(array = @JsonArray(Node.class))
    protected Array<Node> children = new Array<>();

    public void addChild(Node n)
    {
        children.add(n);
    }

    public Array<Node> getChildren()
    {
        return children;
    }


    public void setAgent(Object newAgent)
    {
        super.setAgent(newAgent);
        for(Node child : children)
        {
            child.setAgent(newAgent);
        }
    }


    /**
     * Appends matches in pre-order, so a child is added before anything below it. The composite
     * itself is never tested, and container is appended to rather than cleared, so repeated calls
     * accumulate duplicates.
     */
    public void searchForType(Class<? extends Node> clazz, Array<Node> container)
    {
        for(Node child : children)
        {

            if(clazz.isAssignableFrom(child.getClass()))
            {
                container.add(child);
            }

            // A node class can extend only one of CompositeNode and DecoratorNode, so at most one
            // of these two recursions fires for a given child.
            if(child instanceof CompositeNode)
            {
                CompositeNode compositeNode = (CompositeNode)child;
                compositeNode.searchForType(clazz, container);
            }

            if(child instanceof DecoratorNode)
            {
                DecoratorNode decoratorNode = (DecoratorNode)child;
                decoratorNode.searchForType(clazz, container);
            }

        }
    }

}
