/*
 * Keeps one player's game-event nodes as pairs, one node for turn-based play and one for real-time
 * play, and hands back the node that matches the current turn mode. Default nodes come from the
 * constructor, while selected and unselected nodes stay null until their setters are called. In
 * Event mode, both the selected and unselected getters return the shared observer node instead.
 */
package com.alrovel.pulp.gameplay.logic;

import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;

public class Turn {

    private Player owner;

    private GameEventNode defaultNodeTurnBased;
    private GameEventNode defaultNodeRealTime;
    /**
     * The unselected and selected pairs are only filled by setUnselectedNode and setSelectedNode,
     * so their getters return null before those calls.
     */
    private GameEventNode unselectedTurnBasedNode;
    private GameEventNode unselectedRealTimeNode;
    private GameEventNode selectedTurnBasedNode;
    private GameEventNode selectedRealTimeNode;


    public static enum TurnMode {
        RealTime,
        TurnBased,
        Event
    }
    /**
     * New turns start turn-based, so getDefaultNode returns the turn-based default until
     * setTurnMode is called.
     */
    private TurnMode turnMode = TurnMode.TurnBased;


    public Turn(Player owner,
             GameEventNode defaultNodeTurnBased,
             GameEventNode defaultNodeRealTime) {
        this.owner = owner;
        this.defaultNodeTurnBased = defaultNodeTurnBased;
        this.defaultNodeRealTime = defaultNodeRealTime;

        // bind the turn to the owner
        owner.turn = this;

    }

    public void setSelectedNode(GameEventNode selectedTurnBased,
                                  GameEventNode selectedRealTime) {
        this.selectedTurnBasedNode = selectedTurnBased;
        this.selectedRealTimeNode = selectedRealTime;
    }

    public void setUnselectedNode(GameEventNode unselectedTurnBased,
                                  GameEventNode unselectedRealTime) {
        this.unselectedTurnBasedNode = unselectedTurnBased;
        this.unselectedRealTimeNode = unselectedRealTime;
    }



    public Player getOwner() {
        return owner;
    }

    public TurnMode getTurnMode() {
        return turnMode;
    }

    public void setTurnMode(TurnMode turnMode) {
        this.turnMode = turnMode;
    }


    public GameEventNode getDefaultNode() {
        // Every mode other than TurnBased, Event included, gets the real-time default node.
        return turnMode == TurnMode.TurnBased ? defaultNodeTurnBased : defaultNodeRealTime;
    }


    public GameEventNode getUnselectedNode() {
        if (turnMode == TurnMode.TurnBased)
            return unselectedTurnBasedNode;
        else if (turnMode == TurnMode.RealTime) {
            return unselectedRealTimeNode;
        }
        else if (turnMode == TurnMode.Event) {
            // Event mode ignores the stored nodes, so changing them has no effect here until the
            // mode switches back.
            return GameEventNodes.observer;
        }
        return null;
    }


    public GameEventNode getSelectedNode() {
        if (turnMode == TurnMode.TurnBased)
            return selectedTurnBasedNode;
        else if (turnMode == TurnMode.RealTime) {
            return selectedRealTimeNode;
        }
        else if (turnMode == TurnMode.Event) {
            return GameEventNodes.observer;
        }
        return null;
    }

}
