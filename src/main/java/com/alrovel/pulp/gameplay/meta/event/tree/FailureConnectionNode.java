/*
 * Implemented by nodes that have a second, failure link, which EventTree numbers and relinks.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

public interface FailureConnectionNode {
    EventConnection getFailureConnection();
    void setFailureConnection(EventConnection connection);
}
