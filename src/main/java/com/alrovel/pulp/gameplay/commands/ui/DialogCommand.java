/*
 * Command that shows one dialog line and waits for it to close. Once the dialog UI is Idle, it
 * sets the speaker, name and text and queues a camera pan to the dialog's position. It then
 * completes on a later step, when the UI is Idle again.
 */
package com.alrovel.pulp.gameplay.commands.ui;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.DialogUI;
import com.alrovel.pulp.gameplay.utils.CameraPanner;

public class DialogCommand extends Command<DialogUI> {
    private boolean completed;
    private boolean textSet;
    public final CommandActor source;
    public final String name;
    public final String text;

    public DialogCommand(DialogUI actor, CommandActor source, String name, String text) {
        setActor(actor);
        this.source = source;
        this.name = name;
        this.text = text;
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        // textSet splits the command into two phases, so the text is pushed only once per run.
        if (!textSet && actor.getState() == DialogUI.DialogState.Idle) {

            actor.setText(source, name, text);
            textSet = true;

            IntVector2 tmp = new IntVector2();
            actor.getPosition(tmp);

            TacticalSimulation simulation = Queries.getTacticalSimulation();
            CameraPanner panner = simulation.getGameScene().panner;
            // The lambda captures tmp, so the queued pan uses the position read just above
            // whenever that command runs.
            simulation.enqueueCommand(new RunnableCommand(() -> panner.moveToIfOutsideDeadzone(tmp.x, tmp.y,
                    CameraPanner.defaultMovementFollow, 0.3f))
            );
            // Returning here defers the Idle check to a later step, which gives the UI a chance to
            // leave Idle first.
            return;
        }

        if (actor.getState() == DialogUI.DialogState.Idle)
            completed = true;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        textSet = false;
    }

    @Override
    public void finish() {
        super.finish();
        // This runs one more act step. It marks completion only if the text was already set and
        // the UI reports Idle.
        act(0f);
    }

    @Override
    public String toString() {
        return "DIALOG";
    }
}
