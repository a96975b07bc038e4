/*
 * Decorator that swaps its child's Success and Failure and reports any other status, such as
 * Running, as Running.
 */
package com.alrovel.pulp.gameplay.btree.nodes.standard;

import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.btree.CloneableNode;
import com.alrovel.pulp.gameplay.btree.DecoratorNode;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class NotNode extends DecoratorNode implements CloneableNode {
	/**
	 * Leaves the child null, so setChildNode must be called before run, as getClone does.
	 */
	public NotNode() {
		super(null);
	}

	public NotNode(Node childNode) {
		super(childNode);
	}

	@Override
	public NodeStatus run(GameEvent event) {
		NodeStatus status = childNode.run(event);
		if (status == NodeStatus.Success) {
			return failure();
		}
		else if (status == NodeStatus.Failure) {
			return success();
		}
		else {
			return running();
		}
	}

	@Override
	public Node getClone() {
		NotNode notNode = new NotNode();
		// The child must implement CloneableNode, otherwise this cast throws ClassCastException;
		// debug status is copied only when AI.recordDebugInfo is set.
		CloneableNode cloneableNode = (CloneableNode)childNode;
		notNode.setChildNode(cloneableNode.getClone());

		if (AI.recordDebugInfo) {
			notNode.setLastStatus(getLastStatus());
		}

		return notNode;
	}

	@Override
	public String toString() {
		return "Invert";
	}
}
