/*
 * Preview for a PScriptNode that names the script without running it. Both lifecycle hooks are
 * empty. getNodeUI shows a wrapped label quoting the node's scriptName and a Continue button whose
 * click sets Success, so stepping through a script node in the preview has no side effects from
 * the script itself.
 */
package com.alrovel.pulp.editor.event.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.meta.event.tree.PScriptNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;

public class PreviewPScriptNodeParser extends EventNodeParser<PScriptNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {

    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {

        VisTable table = new VisTable();

        // The script name is inserted between literal double quotes, so an empty name shows as "".
        VisLabel introText = new VisLabel("Live Version will execute script \"" + node.scriptName + "\" here.");
        introText.setWrap(true);
        // Padded 4 on each side and 20 below; stretched horizontally so the wrap width matches the
        // table.
        table.add(introText).pad(4, 4, 4, 4).padBottom(20).expandX().fillX().row();

        TextButton textButton = GameUIStyles.createEventProgressButton(EventChoiceButton.EventChoiceIcon.Continue);
        textButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicking is the only way the preview ends this node, always with Success.
                setStatus(EventNodeParserStatus.Success);
            }

        });

        table.add(textButton).left().pad(4, 4, 4, 4).expandX().fillX().row();

        return table;

    }

}
