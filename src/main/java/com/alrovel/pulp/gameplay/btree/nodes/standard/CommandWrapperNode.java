/*
 * Leaf node that waits on a Command: the first run calls the subclass's activate, which can supply
 * a command through setCommand, and later runs report Running until that command finishes. With no
 * command it fails.
 */
package com.alrovel.pulp.gameplay.btree.nodes.standard;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.CloneableNode;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public abstract class CommandWrapperNode extends Node implements CloneableNode {
	private Command command;
	private boolean activated;

	public void setCommand(Command command) {
		this.command = command;
		// Setting the command also enqueues it in the tactical simulation; run only polls
		// isFinished.
		Queries.getTacticalSimulation().enqueueCommand(command);
	}

	public abstract void activate();

	@Override
	public NodeStatus run(GameEvent event) {

		if (!activated) {
			activate();
			activated = true;
		}

		if (command == null) {
			GameData.logger.info("No command in CommandWrapper => Failure()");
			return failure();
		}

		if (command.isFinished()) {
			return success();
		}

		return running();
	}

	@Override
	public void reset() {
		super.reset();
		// Clearing both fields makes the next run call activate again.
		activated = false;
		command = null;
	}
}
