/*
 * Behaviour-tree selector that tries its children in order, one child per run call. It succeeds as
 * soon as a child succeeds and fails only after every child has failed, with currentNodeIndex
 * keeping the position between calls until reset.
 */
package com.alrovel.pulp.gameplay.btree.nodes.standard;

import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.btree.CloneableNode;
import com.alrovel.pulp.gameplay.btree.CompositeNode;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class OrNode extends CompositeNode implements CloneableNode {
	private int currentNodeIndex = 0;

	public OrNode() {

	}

	public OrNode(Node... nodes) {
		children.addAll(nodes);
	}

	@Override
	public NodeStatus run(GameEvent event) {

		// After the last child fails the index equals children.size, so the node must be reset
		// before running again.
		Node currentNode = children.get(currentNodeIndex);
		NodeStatus nodeStatus = currentNode.run(event);

		if (nodeStatus == NodeStatus.Running) {
			return running();
		}

		if (nodeStatus == NodeStatus.Success) {
			return success();
		}

		if (nodeStatus == NodeStatus.Failure) {
			// Children A failing and B succeeding give Running on the first call and Success on
			// the second.
			currentNodeIndex++;

			if (currentNodeIndex == children.size) {
				return failure();
			}

			return running();
		}

		return null;
	}

	@Override
	public void reset() {
		super.reset();
		currentNodeIndex = 0;
		for (Node node : children) {
			node.reset();
		}
	}

	@Override
	public Node getClone() {
		OrNode orNode = new OrNode();
		for (Node childNode : children) {
			CloneableNode cloneableNode = (CloneableNode)childNode;
			orNode.addChild(cloneableNode.getClone());
		}

		if (AI.recordDebugInfo) {
			orNode.setLastStatus(getLastStatus());
		}

		return orNode;
	}

	@Override
	public String toString() {
		return "Try";
	}
}
