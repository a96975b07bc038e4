/*
 * Declares a single operation that returns a Node copy of the implementing object.
 */
package com.alrovel.pulp.gameplay.btree;

public interface CloneableNode {

    Node getClone();
}
