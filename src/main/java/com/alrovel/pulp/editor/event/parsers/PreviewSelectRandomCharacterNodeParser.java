/*
 * Previews a random character-selection node in the editor. onActivate runs the inherited
 * selectCharacter, and getNodeUI then names node.getSelectedEntity() in a label above a Continue
 * button. getNodeUI depends on that order, since it reads the selection without making one.
 * Clicking Continue sets the status to Success.
 */
package com.alrovel.pulp.editor.event.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.SelectRandomCharacterNodeParser;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;

public class PreviewSelectRandomCharacterNodeParser extends SelectRandomCharacterNodeParser {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        selectCharacter(treeParser);
    }

    /**
     * This empty override replaces the parent's deactivation, so whatever the parent does on
     * deactivation is not run in the preview.
     */
    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        VisTable table = new VisTable();

        String resultString = "Character " + node.getSelectedEntity().name + " was selected.";

        VisLabel introText = new VisLabel(resultString);
        introText.setWrap(true);
        table.add(introText).pad(4).padBottom(20).expandX().fillX().row();

        TextButton textButton = GameUIStyles.createEventProgressButton(EventChoiceButton.EventChoiceIcon.Continue);
        textButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click only changes the status, and the label and selection stay as they are.
                setStatus(EventNodeParserStatus.Success);
            }
        });

        table.add(textButton).left().pad(4).expandX().fillX().row();
        return table;
    }
}
