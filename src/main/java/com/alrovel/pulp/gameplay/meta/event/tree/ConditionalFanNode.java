/*
 * Event tree node that picks one of its options by evaluation: evaluate records the first option
 * whose condition holds, or else a default option, as the last selected option. It accepts only
 * PerkConditionalNode and DefaultConditionalNode options, and its clone receives cloned copies of
 * the options.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.meta.event.tree.options.ConditionalOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;

public class ConditionalFanNode extends OptionContainer {

    public void evaluate(EventTreeParser parser) {

        // Options are tried in list order; every non-default one is cast to ConditionalOptionNode,
        // so any other type there throws ClassCastException.
        for (int i = 0; i < getOptions().size; i++) {
            if (!(getOptions().get(i) instanceof DefaultConditionalNode)) {

                ConditionalOptionNode node = (ConditionalOptionNode) getOptions().get(i);
                if (node.isConditionMet(parser)) {
                    setLastSelectedOption((OptionNode) node);
                    return;
                }
            }
        }

        // Reached only when no condition holds; the first default option wins, and with none the
        // previously selected option is left as it was.
        for (int i = 0; i < getOptions().size; i++) {
            if (getOptions().get(i) instanceof DefaultConditionalNode) {
                setLastSelectedOption(getOptions().get(i));
                return;
            }
        }
    }

    @Override
    public boolean isTypeSupported(Class type) {

        return type == PerkConditionalNode.class
            || type == DefaultConditionalNode.class;
    }

    @Override
    public String getName() {
        return "Conditional Fan";
    }

    @Override
    public EventNode getClone() {
        ConditionalFanNode node = new ConditionalFanNode();

        node.bounds.set(bounds);

        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }

        node.id = id;
        node.introNode = introNode;

        Array<OptionNode> nodes = getClonedOptions();
        for (OptionNode option : nodes) {
            node.addOption(option);
        }

        return node;
    }
}
