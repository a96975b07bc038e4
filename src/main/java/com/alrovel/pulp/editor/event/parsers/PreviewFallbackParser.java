/*
 * Fallback preview for any EventNode that has no dedicated preview parser. Its lifecycle hooks are
 * empty. getNodeUI names the node's runtime class in a wrapped label and adds a Continue button
 * that sets Success, so a preview can still step over an unhandled node type instead of stopping
 * at it.
 */
package com.alrovel.pulp.editor.event.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;

public class PreviewFallbackParser extends EventNodeParser<EventNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {

    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        VisTable table = new VisTable();

        // getSimpleName gives the concrete subclass name, since node is typed only as the base
        // EventNode.
        VisLabel introText = new VisLabel("No parser found for node " + node.getClass().getSimpleName());
        introText.setWrap(true);
        // 4 padding on each side and 20 below, with the label stretched across the row so wrapping
        // uses the full width.
        table.add(introText).pad(4, 4, 4, 4).padBottom(20).expandX().fillX().row();

        TextButton textButton = GameUIStyles.createEventProgressButton(EventChoiceButton.EventChoiceIcon.Continue);
        textButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Success lets the preview carry on past the unhandled node.
                setStatus(EventNodeParserStatus.Success);
            }

        });

        table.add(textButton).left().pad(4, 4, 4, 4).expandX().fillX().row();

        return table;
    }

}
