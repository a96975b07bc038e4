/*
 * Polls the game scene on each act call and finishes once its on-init scripts report done; it has
 * no actor, and reverse simply re-arms the wait.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.queries.Queries;

public class WaitForOnInitScriptsCommand extends Command<TacticalSimulation> {

    private boolean completed;

    public WaitForOnInitScriptsCommand() {
        this.setActor(null);
    }

    @Override
    protected void act(float delta) {
        if (completed) return;
        
        GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
        // The scene is fetched on each call through Queries rather than stored, so the check
        // follows whatever scene the tactical simulation currently holds.
        if (gameScene.areOnInitScriptsFinished()) {
            completed = true;
        }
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
        act(0);
    }
    
    @Override
    public String toString() { return "WAITFORONINIT"; }
}
