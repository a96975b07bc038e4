/*
 * Preview for a RandomFanNode. onActivate makes the node pick an option using the tree parser's
 * random source, and getNodeUI reports that pick as an index into the node's option list next to a
 * Continue button that sets Success. The displayed index only matches this activation if
 * onActivate has already run when the UI is built.
 */
package com.alrovel.pulp.editor.event.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.meta.event.tree.RandomFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;

public class PreviewRandomFanNodeParser extends EventNodeParser<RandomFanNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        // Uses the parser's random source rather than a new one, so the pick follows that source's
        // state.
        node.evaluate(treeParser.getRandom());
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {

        VisTable table = new VisTable();

        // Identity lookup: with options [x, y, z] and z picked the label reads "Option 2 was
        // selected."; an option not found in the list shows -1.
        String resultString = "Option " + node.getOptions().indexOf(node.getLastSelectionOption(), true) + " was selected.";
        VisLabel introText = new VisLabel(resultString);
        introText.setWrap(true);
        table.add(introText).pad(4, 4, 4, 4).padBottom(20).expandX().fillX().row();

        TextButton textButton = GameUIStyles.createEventProgressButton(EventChoiceButton.EventChoiceIcon.Continue);
        textButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The random choice is already made, so the click only confirms it with Success.
                setStatus(EventNodeParserStatus.Success);
            }

        });

        table.add(textButton).left().pad(4, 4, 4, 4).expandX().fillX().row();

        return table;

    }
}
