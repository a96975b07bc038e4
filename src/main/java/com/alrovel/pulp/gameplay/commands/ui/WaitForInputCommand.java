/*
 * Command with no actor that finishes once the tactical simulation's game scene stops showing the
 * dialog UI. It polls the scene's showDialogUI flag on each act step.
 */
package com.alrovel.pulp.gameplay.commands.ui;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.queries.Queries;

public class WaitForInputCommand extends Command<TacticalSimulation> {

    private boolean completed;

    public WaitForInputCommand() {
        setActor(null);
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // Completion is latched: once the flag is seen false, later steps return early even if the
        // dialog UI reopens, until reverse clears it.
        if (!scene.showDialogUI) completed = true;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
    }

    @Override
    public void finish() {
        super.finish();
        act(0f);
    }

    @Override
    public String toString() {
        return "WAITFORINPUT";
    }
}
