/*
 * Previews a character-selection node in the editor by running the inherited selection on
 * activation and then showing which character was picked. onActivate must come before getNodeUI,
 * since the label text is read from node.getSelectedEntity(). A Continue button under the message
 * sets the status to Success. Deactivation is left to the parent class.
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
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.SelectCharacterNodeParser;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;

public class PreviewSelectCharacterNodeParser extends SelectCharacterNodeParser {

    public PreviewSelectCharacterNodeParser() {
        super();
    }

    @Override
    public void onActivate(EventTreeParser treeParser) {
        // Runs the parent's selection with this tree parser, and getNodeUI later names its result.
        selectCharacter(treeParser);
    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        VisTable table = new VisTable();

        // The name is read once at build time, so a later change of selection does not update this
        // label.
        String resultString = "Character " + node.getSelectedEntity().name + " was selected.";

        VisLabel introText = new VisLabel(resultString);
        introText.setWrap(true);
        table.add(introText).pad(4).padBottom(20).expandX().fillX().row();

        TextButton textButton = GameUIStyles.createEventProgressButton(EventChoiceButton.EventChoiceIcon.Continue);
        textButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setStatus(EventNodeParserStatus.Success);
            }
        });

        table.add(textButton).left().pad(4).expandX().fillX().row();
        return table;
    }
}
