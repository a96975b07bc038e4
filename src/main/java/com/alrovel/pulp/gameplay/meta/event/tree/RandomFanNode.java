/*
 * Picks one of its random options by weighted chance and records the pick as the last selected
 * option, so control leaves through options rather than a success link. Cloning copies layout,
 * identity and cloned options.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.RandomOptionNode;
import com.alrovel.pulp.gameplay.random.LootTable;

public class RandomFanNode extends OptionContainer {

    /**
     * Each option's successChance is its weight in the loot table; the cast assumes every option
     * is a RandomOptionNode, the only type isTypeSupported accepts.
     */
    public void evaluate(RandomNumbers random) {
        // Select a random option out of this fan node
        LootTable<RandomOptionNode> randomTable = new LootTable<>(false, random);
        for (int i = 0; i < getOptions().size; ++i) {
            RandomOptionNode node = (RandomOptionNode) getOptions().get(i);
            randomTable.addDrop(node, node.successChance);
        }
        setLastSelectedOption(randomTable.evaluate());
    }

    @Override
    public void setSuccessConnection(EventConnection successConnection) {
        // The argument is ignored and null is stored, so this node never keeps a success
        // connection set through this method.
        super.setSuccessConnection(null);   // Doesn't have a success connection
    }

    @Override
    public boolean isTypeSupported(Class type) {
        if (type == RandomOptionNode.class) return true;
        return false;
    }

    @Override
    public String getName() {
        return "Random Fan";
    }

    @Override
    public EventNode getClone() {
        RandomFanNode node = new RandomFanNode();

        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.id = id;
        node.introNode = introNode;
        Array<OptionNode> nodes = getClonedOptions();
        for (OptionNode option : nodes) node.addOption(option);
        return node;
    }
}
