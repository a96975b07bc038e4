/*
 * Actor type for RunnableCommand, whose act calls run once.
 */
package com.alrovel.pulp.gameplay.commands;

public interface CommandRunnable extends CommandActor {
	void run();
}
