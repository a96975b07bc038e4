/*
 * Builds the editor preview for a recruiter node: a fixed bracketed label over a Continue button,
 * with no recruiter data read from the node. Clicking the button sets this parser's status to
 * Success, and activating and deactivating do no work.
 */
package com.alrovel.pulp.editor.event.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.meta.event.tree.RecruiterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;

public class PreviewRecruiterNodeParser extends EventNodeParser<RecruiterNode> {

    public PreviewRecruiterNodeParser() {

    }

    /**
     * Nothing is prepared on activation, so getNodeUI can be called straight away.
     */
    @Override
    public void onActivate(EventTreeParser treeParser) {
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(final EventTreeParser treeParser) {
        VisTable table = new VisTable();
        VisLabel introText = new VisLabel("[Recruiter Screen]");
        introText.setWrap(true);
        // The 20-pixel bottom pad separates the label from the button row below it.
        table.add(introText).pad(4).padBottom(20).expandX().fillX().row();

        TextButton textButton = GameUIStyles.createEventProgressButton(EventChoiceButton.EventChoiceIcon.Continue);
        textButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Success, not Finished, is set here whatever the node's connections are.
                setStatus(EventNodeParserStatus.Success);
            }
        });

        table.add(textButton).left().pad(4).expandX().fillX().row();
        return table;
    }
}
