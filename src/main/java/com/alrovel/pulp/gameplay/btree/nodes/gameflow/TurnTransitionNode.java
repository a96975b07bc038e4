/*
 * Plays a turn-change sound and shows the encounter UI's turn transition, handing it a callback to
 * run afterwards.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.TurnTransitionActor;

public class TurnTransitionNode extends GameEventNode {

    public Runnable postShowRunnable;
    public TurnTransitionActor.TransitionType transitionType;

    /**
     * Call before activate; both fields are read there and passed on unchanged.
     */
    public void set(Runnable postShowRunnable, TurnTransitionActor.TransitionType transitionType) {
        this.postShowRunnable = postShowRunnable;
        this.transitionType = transitionType;
    }

    @Override
    public void activate(GameEventNode previousNode) {
        // Player and Planning share the player sound; every other type, null included, plays the
        // enemy sound.
        if(transitionType == TurnTransitionActor.TransitionType.Player || transitionType == TurnTransitionActor.TransitionType.Planning) {
            PulpHero.sounds.getSound("ui","PlayerTurnTransition").play();
        } else {
            PulpHero.sounds.getSound("ui","EnemyTurnTransition").play();
        }

        ((EncounterUI) GameData.gameUI).showTurnTransition(transitionType, postShowRunnable);
    }

    /**
     * Empty: leaving this node clears nothing.
     */
    @Override
    public void deactivate(GameEventNode nextNode) {

    }
}
