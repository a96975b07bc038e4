/*
 * Interface for commands that hold child commands, letting an actor be pushed down through nested
 * containers.
 */
package com.alrovel.pulp.gameplay.commands;

import com.alrovel.pulp.gameplay.CommandList;

/**
 * Command Container. Used for treating
 * composite commands as a leaf (Composite Pattern).
 */
public interface CommandContainer {
	CommandList getChildren();

	/**
	 * By default only the children receive the actor; ParallelCommand overrides this to assign the
	 * actor to itself as well.
	 */
	default <U extends CommandActor> void setActor(U actor, boolean setChildren) {
		if (setChildren) {
			setChildActors(actor);
		}
	}

	void addCommand(Command<? extends CommandActor> command);

	@SuppressWarnings("unchecked")
	default <U extends CommandActor> void setChildActors(U actor) {
		CommandList commands = getChildren();
		for (int i = 0; i < commands.size; i++) {
			// Nested containers recurse with setChildren true; plain commands take the actor only
			// if their actor type accepts it and otherwise keep their current actor.
			Command command = commands.get(i);

			if (command instanceof CommandContainer) {
				((CommandContainer) command).setActor(actor, true);
			} else if (command.isAssignableActorType(actor)) {
				command.setActor(actor);
			}
		}
	}

	default boolean filledAtRuntime() {
		return false;
	}
}
