/*
 * Callbacks for node switches, with empty defaults so implementers override only what they need.
 */
package com.alrovel.pulp.gameplay;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;

public interface SimulationListener {

    default void onActivate(GameEventNode node) {}

    default void onDeactivate(GameEventNode node) {}

}
