/*
 * Behaviour-tree sequence that runs its children in order, advancing one child per run call. It
 * fails when a child fails and succeeds once the last child succeeds, while currentNodeIndex holds
 * that progress until reset.
 */
package com.alrovel.pulp.gameplay.btree.nodes.standard;

import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.btree.CloneableNode;
import com.alrovel.pulp.gameplay.btree.CompositeNode;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class AndNode extends CompositeNode implements CloneableNode {
	private int currentNodeIndex = 0;

	public AndNode() {

	}

	public AndNode(Node... nodes) {
		children.addAll(nodes);
	}

	@Override
	public NodeStatus run(GameEvent event) {

		// The index must lie within children, so after the last child succeeds the node needs a
		// reset before it runs again; a failed child is not skipped and would be re-run on the
		// next call.
		Node currentNode = children.get(currentNodeIndex);
		NodeStatus nodeStatus = currentNode.run(event);

		if (nodeStatus == NodeStatus.Running) {
			return running();
		}

		if (nodeStatus == NodeStatus.Failure) {
			return failure();
		}

		if (nodeStatus == NodeStatus.Success) {
			// With three children that each succeed at once, successive calls return Running,
			// Running, then Success.
			currentNodeIndex++;

			if (currentNodeIndex == children.size) {
				return success();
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
		AndNode andNode = new AndNode();
		for (Node childNode : children) {
			CloneableNode cloneableNode = (CloneableNode)childNode;
			andNode.addChild(cloneableNode.getClone());
		}

		if (AI.recordDebugInfo) {
			andNode.setLastStatus(getLastStatus());
		}

		return andNode;
	}

	@Override
	public String toString() {
		return "Sequence";
	}
}
