/*
 * Leaf node that reports Success on every run; cloning creates a new instance and copies the last
 * status only when AI.recordDebugInfo is on.
 */
package com.alrovel.pulp.gameplay.btree.nodes.standard;

import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.btree.CloneableNode;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class SuccessNode extends Node implements CloneableNode {
	@Override
	public NodeStatus run(GameEvent event) {
		return success();
	}

	@Override
	public Node getClone() {
		Node node = new SuccessNode();

		if (AI.recordDebugInfo) {
			node.setLastStatus(getLastStatus());
		}

		return node;
	}

	@Override
	public String toString() {
		return "Success";
	}
}
