/*
 * Lets a node expose and replace its outgoing success connection.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

public interface SuccessConnectionNode {
    EventConnection getSuccessConnection();
    void setSuccessConnection(EventConnection eventConnection);
}
