/*
 * Decorator that runs its child once per call and reports Success whatever the child returned,
 * Running included.
 */
package com.alrovel.pulp.gameplay.btree.nodes.standard;

import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.btree.CloneableNode;
import com.alrovel.pulp.gameplay.btree.DecoratorNode;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class SucceederNode extends DecoratorNode implements CloneableNode {
	private SucceederNode() {
	}

	public SucceederNode(Node childNode) {
		super(childNode);
	}

	@Override
	public NodeStatus run(GameEvent event) {
		childNode.run(event);
		return success();
	}

	@Override
	public Node getClone() {
		// The private constructor leaves the child unset; the cloned child, which must implement
		// CloneableNode, is attached here.
		SucceederNode node = new SucceederNode();
		CloneableNode cloneableNode = (CloneableNode)childNode;
		node.setChildNode(cloneableNode.getClone());

		if (AI.recordDebugInfo) {
			node.setLastStatus(getLastStatus());
		}

		return node;
	}

	@Override
	public String toString() {
		return "Succeeder";
	}
}
