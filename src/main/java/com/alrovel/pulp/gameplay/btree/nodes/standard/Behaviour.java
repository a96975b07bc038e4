/*
 * Named selector that runs exactly like OrNode, adding a display name and a suspend flag that this
 * class only stores and reports.
 */
package com.alrovel.pulp.gameplay.btree.nodes.standard;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.btree.CloneableNode;
import com.alrovel.pulp.gameplay.btree.Node;

public class Behaviour extends OrNode {
	/**
	 * Only the name carries the property and serialization annotations; the suspend flag has none.
	 */
	@ObjectProperty
	@JsonSerialize
	private String name = "Empty Behaviour";
	private boolean suspendBehaviour = false;

	public Behaviour() {
	}

	public Behaviour(String name) {
		this.name = name;
	}

	@Override
	public Node getClone() {
		// The clone keeps the name and clones every child, each of which must implement
		// CloneableNode for the cast to succeed, but its suspend flag starts false.
		Behaviour behaviour = new Behaviour(name);
		for (Node childNode : children) {
			CloneableNode cloneableNode = (CloneableNode)childNode;
			behaviour.addChild(cloneableNode.getClone());
		}

		if (AI.recordDebugInfo) {
			behaviour.setLastStatus(getLastStatus());
		}

		return behaviour;
	}

	public String getName() {
		return name;
	}

	public void setSuspendBehaviour(boolean suspendBehaviour) {
		this.suspendBehaviour = suspendBehaviour;
	}

	public boolean isBehaviourSuspended() {
		return suspendBehaviour;
	}

	@Override
	public String toString() {
		return name + " [" + super.toString() + "]";
	}
}
