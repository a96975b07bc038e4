/*
 * Resolves a conditional fan node. Normally it marks the node successful and lets the node
 * evaluate its options against the tree parser. When the static debug flag is on, it skips
 * evaluation and instead builds one labelled button per option, so a tester can pick the branch by
 * hand.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.meta.event.tree.ConditionalFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.DefaultConditionalNode;
import com.alrovel.pulp.gameplay.meta.event.tree.PerkConditionalNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.TextOptionNode;
import com.alrovel.pulp.graphics.Graphics;

public class ConditionalFanNodeParser extends EventNodeParser<ConditionalFanNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        // In debug mode nothing is evaluated and the status stays Active, so the tree waits for a
        // choice from the buttons built in getNodeUI.
        if (inDebugMode) {
            return;
        }
        // The status becomes Success before node.evaluate runs.
        setStatus(EventNodeParserStatus.Success);
        node.evaluate(treeParser);
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        if (inDebugMode) {
            Table table = new VisTable();
            table.pad(5).padTop(10);

            TextButton.TextButtonStyle textButtonStyle = Graphics.assets.uiSkin.get("eventChoice", TextButton.TextButtonStyle.class);

            // Each option gets a new TextOptionNode carrying the option's parent and success
            // connection, so the button leads to that option's branch.
            for (int i = 0; i < node.getOptions().size; i++) {
                OptionNode optionNode = node.getOptions().get(i);
                TextOptionNode textOptionNode = new TextOptionNode();
                textOptionNode.setParent(optionNode.getParent());
                textOptionNode.setSuccessConnection(optionNode.getSuccessConnection());

                // A DefaultConditionalNode is labelled "Default Option". A PerkConditionalNode
                // gets its perk effect plus " Option", for example "Stealth Option" for a
                // perkEffect of "Stealth". Any other option keeps the TextOptionNode default text.
                if (optionNode instanceof DefaultConditionalNode) {
                    textOptionNode.text = "Default Option";
                }
                else if (optionNode instanceof PerkConditionalNode) {
                    PerkConditionalNode perkConditionalNode = (PerkConditionalNode) optionNode;
                    textOptionNode.text = perkConditionalNode.perkEffect + " Option";
                }
                StepNodeParser.addTextOptionNode(this, this.node, table, textOptionNode, textButtonStyle);
            }

            return table;
        }
        // Outside debug mode the node shows no UI.
        return null;
    }
}
