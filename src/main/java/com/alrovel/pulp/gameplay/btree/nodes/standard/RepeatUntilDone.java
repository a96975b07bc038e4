/*
 * Decorator that drives its child to completion inside a single run call, re-running it while it
 * reports Running and returning the first other status.
 */
package com.alrovel.pulp.gameplay.btree.nodes.standard;

import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.btree.CloneableNode;
import com.alrovel.pulp.gameplay.btree.DecoratorNode;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class RepeatUntilDone extends DecoratorNode implements CloneableNode {
	private RepeatUntilDone() {
		super(null);
	}

	public RepeatUntilDone(Node childNode) {
		super(childNode);
	}

	@Override
	public NodeStatus run(GameEvent event) {
		boolean done = false;

		NodeStatus status = NodeStatus.Success;
		// The loop runs at least once, so the initial Success is always replaced; an AndNode child
		// of three instant successes finishes within one call instead of three.
		while (!done) {
			status = childNode.run(event);
			if (status != NodeStatus.Running) {
				done = true;
			}
		}

		return status;
	}

	@Override
	public Node getClone() {
		RepeatUntilDone node = new RepeatUntilDone();
		CloneableNode cloneableNode = (CloneableNode)childNode;
		node.setChildNode(cloneableNode.getClone());

		if (AI.recordDebugInfo) {
			node.setLastStatus(getLastStatus());
		}

		return node;
	}

	@Override
	public String toString() {
		return "Repeat Until Done";
	}
}
