/*
 * Container command that updates all its children on every frame and counts as finished once all
 * of them report finished. Timeline, reverse, finish, interrupt and resume calls are forwarded to
 * the children. The completed flag, recomputed by each act, is what isFinished reports.
 */
package com.alrovel.pulp.gameplay.commands;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.CommandList;
import com.alrovel.pulp.gameplay.TimeLine;

/** Parallel Command. Can be used for letting a set of commands execute at the same time */
public class ParallelCommand<T extends CommandActor> extends Command<T> implements CommandContainer {
	@JsonSerialize(array = @JsonArray(array = CommandList.class, value = Command.class))
	protected CommandList commands = new CommandList();
	private boolean completed;

	public ParallelCommand() {
		super(null);
	}

	@SafeVarargs
	public ParallelCommand(T actor, Command<? extends CommandActor>... commandsArg) {
		// A non-null actor narrows the accepted actor type to its runtime class; null falls back
		// to the generic type lookup in Command.
		super(actor != null? actor.getClass() : null);

		setActor(actor);
		for(Command<? extends CommandActor> command : commandsArg) {
			commands.add(command);
		}
	}

	@Override
	public void addCommand(Command<? extends CommandActor> command) {
		commands.add(command);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void act(float deltaTime) {
		completed = true;
		// Finished children are still updated, but Command.update skips act for them. With no
		// children, completed stays true and the container finishes on its first act. Children
		// done at frames 1 and 3 finish the container at frame 3.
		for (int i = 0; i < commands.size; i++) {
			Command command = commands.get(i);
			command.update(deltaTime);
			if (!command.isFinished()) {
				completed = false;
			}
		}
	}

	@Override
	public void setActor(T actor) {
		super.setActor(actor);
	}

	@Override
	public void reverse() {
		super.reverse();
		for (int i = 0; i < commands.size; i++) {
			Command command = commands.get(i);
			command.reverse();
		}

		completed = false;
	}

	@Override
	public void finish() {
		// Only the children are told to finish; completed is recomputed by the next act.
		for (int i = 0; i < commands.size; i++) {
			Command command = commands.get(i);
			command.finish();
		}
	}

	@Override
	public void interrupt() {
		for (int i = 0; i < commands.size; i++) {
			Command command = commands.get(i);
			command.interrupt();
		}
	}

	@Override
	public void resume() {
		for (int i = 0; i < commands.size; i++) {
			Command command = commands.get(i);
			command.resume();
		}
	}

	@Override
	public boolean isFinished() {
		return completed;
	}

	@Override
	public CommandList getChildren() {
		return commands;
	}

	@Override
	public void setTimeLine(TimeLine timeLine) {
		// Children read simulation time from their timeline on their first update, so they need it
		// before the container first acts.
		super.setTimeLine(timeLine);

		for (int i = 0; i < commands.size; i++) {
			Command command = commands.get(i);
			command.setTimeLine(timeLine);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <U extends CommandActor> void setActor(U actor, boolean setChildren) {
		if (isAssignableActorType(actor)) {
			setActor((T)actor);
		}

		if (setChildren) {
			setChildActors(actor);
		}
	}

	@Override
	public String toString() {
		return "PRL " + commands.toString();
	}
}
