/*
 * Base for the options that hang under an OptionContainer. Each option keeps a reference to its
 * container so it can find its own position in that container's option list.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.options;

import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.OptionContainer;

@ObjectPropertyDialog
public abstract class OptionNode extends EventNode {
    /**
     * Set through setParent. getName and its subclass overrides read it without a null check.
     */
    protected OptionContainer parent;

    public void setParent(OptionContainer container) { this.parent = container; }
    public OptionContainer getParent() { return parent; }

    @Override
    public String getName() {
        // Yields "[index]", where the index comes from an identity search in the parent's options,
        // or -1 if this instance is absent.
        return "[" + parent.getOptions().indexOf(this, true) + "]";
    }
}
