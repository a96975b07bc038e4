/*
 * Command that invokes a CommandRunnable once and is finished from then on, until reverse clears
 * it.
 */
package com.alrovel.pulp.gameplay.commands;

public class RunnableCommand extends Command<CommandRunnable> {
	private boolean complete;

	public RunnableCommand(CommandRunnable runnable) {
		super(CommandRunnable.class);
		actor = runnable;
	}

	@Override
	protected void act(float deltaTime) {
		if (complete) return;
		actor.run();
		complete = true;
	}

	@Override
	public boolean isFinished() {
		return complete;
	}

	@Override
	public void finish() {
		// Skipping still runs the action if it has not run yet.
		act(0);
	}

	@Override
	public void reverse() {
		complete = false;
	}
}
