/*
 * Lets an option node report, from the running tree parser, whether its condition holds.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.options;

import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;

public interface ConditionalOptionNode {
    boolean isConditionMet(EventTreeParser treeParser);
}
