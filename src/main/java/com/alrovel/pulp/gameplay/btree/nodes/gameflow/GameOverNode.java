/*
 * Game-flow state with no questions, so run() handles no events.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

public class GameOverNode extends GameEventNode {
}
