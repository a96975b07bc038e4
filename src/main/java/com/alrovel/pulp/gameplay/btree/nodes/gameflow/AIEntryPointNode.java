/*
 * Entry point for an AI turn. While active, it feeds update events to a pause check and to the AI
 * thinking loop, shows the wait cursor and flags an action as being executed. deactivate restores
 * the arrow cursor and clears that flag. On activation it either starts the AI brain or, when no
 * units are alive, skips the turn at once.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.nodes.ai.AINewThinkingLoop;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.PauseAIQuestion;
import com.alrovel.pulp.gameplay.events.UpdateEvent;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.resources.Cursors;

public class AIEntryPointNode extends GameEventNode{


    AINewThinkingLoop aiLoop = new AINewThinkingLoop();

    public AIEntryPointNode() {
        // PauseAIQuestion is registered ahead of the thinking loop for the same UpdateEvent.
        addChildToEventType(new PauseAIQuestion(), UpdateEvent.class);
        addChildToEventType(aiLoop, UpdateEvent.class);


    }

    public void activate(GameEventNode previous)
    {
        // If the current party has no living units left, then move on to the next turn.
        int numberOfUnits = Queries.simulation.getNumberOfNonDeadMembers(Queries.simulation.getCurrentParty());
        Cursors.set(Cursors.WAIT);
        Queries.getTacticalSimulation().setActionBeingExecuted(true);

        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        if(numberOfUnits == 0)
        {
            // Sets the pause flag and moves the turn on; newTurn is not called in this branch.
            scene.ai.pauseAI = true;
            scene.simulation.moveToNextTurn();
            GameData.logger.info("No Unit's left. Moving on.");
        }
        else
        {
            // A paused AI keeps the wait cursor and action flag set but does not start its brain.
            if(!scene.ai.isAIPaused())
                aiLoop.newTurn();
        }


    }

    public void deactivate(GameEventNode next)
    {
        Cursors.set(Cursors.ARROW);
        Queries.getTacticalSimulation().setActionBeingExecuted(false);
    }
}
