/*
 * Runs a node's script through the tactical simulation's command queue and reports Success only
 * when the whole script has played. The script is parsed into a SequenceCommand. A wait cursor is
 * placed in front of it, and a closing command behind it that restores the arrow and sets the
 * status. The parsing and queueing are handed to PulpHeroSceneType.forType for the Event scene
 * type.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.meta.event.tree.PScriptNode;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.resources.Cursors;

public class PScriptNodeParser extends EventNodeParser<PScriptNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        final String script = node.getScript();
        PulpHeroSceneType.forType(PulpHeroSceneType.Event, (context) -> {
            SequenceCommand scriptCommand = Queries.getTacticalSimulation().pScriptParser.parse(null, script);

            // Prepending puts the wait cursor on screen before any script command runs.
            scriptCommand.prependCommand(new RunnableCommand(() -> Cursors.set(Cursors.WAIT)));
            // Appended last, so the arrow returns and the node completes only after every script
            // command has run.
            scriptCommand.addCommand(new RunnableCommand(() -> {
                Cursors.set(Cursors.ARROW);
                setStatus(EventNodeParserStatus.Success);
            }));

            Queries.getTacticalSimulation().enqueueCommand(scriptCommand);
        });
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        // The script drives the scene itself, so the node shows an empty table.
        return new Table();
    }
}
