/*
 * Base for nodes that own an ordered list of option nodes drawn stacked below the container.
 * Position changes, moves and hit tests cover the options too. addOption, removeOption and the
 * reorder methods all call refresh to lay the stack out again. The container's success link stands
 * for the link of the option last selected, so a graph walk follows whichever option was chosen.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;

public abstract class OptionContainer extends EventNode {
    @JsonSerialize(array = @JsonArray(OptionNode.class))
    protected Array<OptionNode> options = new Array<>();

    /**
     * Set from outside through setLastSelectedOption; not serialized.
     */
    private OptionNode lastSelectedOption;

    public OptionContainer() { }

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x,y);
        int heightMod = bounds.dims.y;
        for (int i = 0; i < options.size; i++) {
            EventNode node = options.get(i);
            node.setPosition(x, y - heightMod);
            heightMod += node.bounds.dims.y;
        }
    }

    @Override
    public void moveBy(int x, int y) {
        super.moveBy(x,y);
        for (int i = 0; i < options.size; i++) {
            EventNode node = options.get(i);
            node.moveBy(x,y);
        }
    }

    @Override
    public boolean isInside(int x, int y) {
        if (super.isInside(x,y)) return true;

        for (int i = 0; i < options.size; i++) {
            EventNode node = options.get(i);
            if (node.isInside(x,y)) return true;
        }

        return false;
    }

    /**
     * Prefers the container's own bounds, then checks options in list order; returns null when
     * neither holds the point.
     */
    public EventNode getOptionAt(int x, int y) {
        if (super.isInside(x,y)) return this;
        else {
            for (int i = 0; i < options.size; i++) {
                EventNode option = options.get(i);
                if (option.isInside(x,y)) return option;
            }
        }
        return null;
    }

    /**
     * Lays the options out again from the container's current origin.
     */
    public void refresh() {
        setPosition(bounds.orig.x, bounds.orig.y);
    }

    /**
     * Silently ignores option types the subclass rejects. An accepted option gets this container
     * as its parent and the stack is laid out again.
     */
    public void addOption(OptionNode node) {
        if (!isTypeSupported(node.getClass())) return;
        options.add(node);
        node.setParent(this);
        refresh();
    }

    /**
     * Removes by identity and clears the option's parent.
     */
    public void removeOption(OptionNode node) {
        options.removeValue(node, true);
        node.setParent(null);
        refresh();
    }

    public Array<OptionNode> getOptions() {
        return options;
    }

    public OptionNode getLastSelectionOption() {
        return lastSelectedOption;
    }

    public void setLastSelectedOption(OptionNode node) {
        lastSelectedOption = node;
    }

    /**
     * Returns early for the first option; otherwise swaps it with its predecessor and relays out.
     */
    public void moveOptionNodeUp(OptionNode node) {
        int index = options.indexOf(node, true);
        if (index == 0) return;
        options.swap(index, index - 1);
        refresh();
    }

    /**
     * Returns early for the last option; otherwise swaps it with its successor.
     */
    public void moveOptionNodeDown(OptionNode node) {
        int index = options.indexOf(node, true);
        if (index == options.size-1) return;
        options.swap(index, index + 1);
        refresh();
    }

    public abstract boolean isTypeSupported(Class type);

    /**
     * Without options, this returns the container's own link. With options, it returns the last
     * selected option's link, or null before any selection.
     */
    @Override
    public EventConnection getSuccessConnection() {
        if (options.size == 0) return super.getSuccessConnection();

        if (lastSelectedOption != null) {
            return lastSelectedOption.getSuccessConnection();
        } else {
            return null;
        }
    }

    /**
     * Each option is cloned by its own getClone, so clones carry link indices only.
     */
    protected Array<OptionNode> getClonedOptions() {
        Array<OptionNode> nodes = new Array<>();
        for (OptionNode option : options) {
            nodes.add((OptionNode)option.getClone());
        }
        return nodes;
    }

}
