/*
 * Picks one branch of a random fan. In normal play, onActivate lets the node evaluate itself with
 * the tree's random source and succeeds at once with no UI. In debug mode onActivate does nothing.
 * getNodeUI instead builds one button per option so a tester can pick the branch by hand.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.meta.event.tree.RandomFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.TextOptionNode;
import com.alrovel.pulp.graphics.Graphics;

public class RandomFanNodeParser extends EventNodeParser<RandomFanNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        // In debug mode the choice is left to the buttons built in getNodeUI, so the status stays
        // unset here.
        if (!inDebugMode) {
            node.evaluate(treeParser.getRandom());
            setStatus(EventNodeParserStatus.Success);
        }
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        if (inDebugMode) {
            Table table = new VisTable();
            table.pad(5f);
            table.padTop(10f);

            TextButton.TextButtonStyle style = Graphics.assets.uiSkin.get("eventChoice", TextButton.TextButtonStyle.class);

            for (int i = 0; i < node.getOptions().size; ++i) {
                OptionNode option = node.getOptions().get(i);
                TextOptionNode textOption = new TextOptionNode();
                textOption.setParent(option.getParent());
                textOption.setSuccessConnection(option.getSuccessConnection());
                textOption.text = "Option " + i;
                StepNodeParser.addTextOptionNode(this, node, table, textOption, style);
            }

            return table;
        } else {
            return null;
        }
    }
}
