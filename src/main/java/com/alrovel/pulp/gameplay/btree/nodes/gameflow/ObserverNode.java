/*
 * Declares a GameEventNode that registers no children and overrides nothing.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

public class ObserverNode extends GameEventNode {

}
