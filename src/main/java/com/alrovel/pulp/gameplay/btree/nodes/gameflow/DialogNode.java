/*
 * Runs the dialog state. While active it shows the dialog UI with reset text and an arrow cursor,
 * lets game events through, and hands mouse clicks and key presses to a finish-dialog question.
 * Leaving hides the UI and blocks events again.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.FinishDialogQuestion;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.resources.Cursors;

public class DialogNode extends GameEventNode {

    public DialogNode() {
        addChildToEventType(new FinishDialogQuestion(), MouseDownEvent.class);
        addChildToEventType(new FinishDialogQuestion(), KeyDownEvent.class);
    }

    @Override
    public void activate(GameEventNode previous) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        // Show UI
        scene.showDialogUI = true;
        // Blocking is lifted on entry and set on exit without saving the prior value, so events
        // end up blocked after any dialog.
        scene.simulation.setBlockGameEvents(false);

        // Reset dialog text (for new dialog)
        scene.dialogUI.reset();

        Cursors.set(Cursors.ARROW);
    }

    @Override
    public void deactivate(GameEventNode next) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        scene.showDialogUI = false;
        scene.simulation.setBlockGameEvents(true);
    }
}
