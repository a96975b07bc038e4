package com.alrovel.pulp.gameplay.commands;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.CommandList;
import com.alrovel.pulp.gameplay.TimeLine;
import com.alrovel.pulp.gameplay.signal.Signal;

/**
 * SequenceCommand executes a fixed list of commands, sequentially
 */
public class SequenceCommand<T extends CommandActor> extends Command<T> implements CommandContainer {

	//==========[Enums]===================================================================

	/**
	 * Strict policy keeps advancing through the remaining commands while interrupted
	 * Relaxed policy only runs the current command until it finishes
	 */
	public enum InterruptMode {
		Strict,
		Relaxed
	}

	/**
	 * Execution mode indicates whether the sequence runs normally or interrupted
	 */
	public enum ExecutionMode {
		Normal,
		Interrupted
	}

	//==========[Variables]===============================================================

	/** Command queue */
	@JsonSerialize(array = @JsonArray(array = CommandList.class, value = Command.class))
	protected CommandList commands;

	/** Index of current command */
	private int index;

	/** Process complete flag */
	private boolean completedNormal;
	private boolean completedInterrupted;

	/** Interrupt mode */
	protected InterruptMode interruptMode = InterruptMode.Relaxed;
	private ExecutionMode executionMode = ExecutionMode.Normal;

	//==========[Buildout]================================================================

	/**
	 * Constructor with actor and varargs
	 * @param actor command actor
	 * @param commandsArg vararg list of commands
	 */
	@SafeVarargs
	public SequenceCommand(T actor, Command<? extends CommandActor>... commandsArg) {
		// The class token comes from the actor's runtime type; a null actor passes null to the
		// superclass.
		super(actor != null ? (Class<T>)actor.getClass() : null);
		this.commands = new CommandList();
		setActor(actor);

		for(Command<? extends CommandActor> command : commandsArg) {
			addCommand(command);
		}

		// On start, re-applying the timeline through the setTimeLine override hands it to every
		// child, including commands added after construction.
		startedSignal.add(this::prepare);
	}

	private void prepare(Signal<Command<T>> signal, Command obj) {
		// Setting the same timeline again is what copies it down to the children.
		setTimeLine(getTimeLine());
	}

	//==========[Logic]===================================================================

	/**
	 * Adds a command to the end of the list
	 * @param command the command to add
	 */
	public void addCommand(Command command) {
		commands.add(command);
	}

	/**
	 * Prepend a command
	 * @param command command to prepend
	 */
	public void prependCommand(Command command) {
		commands.insert(0, command);
	}

	@Override
	protected void act(float deltaTime) {
		if (executionMode == ExecutionMode.Normal) {
			actNormal(deltaTime);
		} else if (executionMode == ExecutionMode.Interrupted) {
			actInterrupted(deltaTime);
		}
	}

	private void actNormal(float deltaTime) {
		// Reset every frame; it becomes true only on the frame the last command finishes.
		completedNormal = false;

		//nothing to execute
		if (commands.size == 0) {
			PulpHero.log.error("SequenceCommand with size 0 executed, are you sure about this?");
			completedNormal = true;
			return;
		}

		//if the first frame, start the first command
		if(index < 0)
			index = 0;

		// Only the current command is updated per frame; the next one first runs on the frame
		// after this one finishes.
		Command command = commands.get(index);
		command.update(deltaTime);
		if(command.isFinished()) {
			index++;
			if(index >= commands.size) {
				// Index stays on the last command so interrupt, resume and branch still address a
				// valid element. E.g. with 3 commands, finishing index 2 gives 3, clamped back to
				// 2.
				index = commands.size - 1;
				completedNormal = true;
			}
		}
	}

	private void actInterrupted(float deltaTime) {
		//for interrupted mode, advance through commands only if mode is strict
		if (interruptMode == InterruptMode.Relaxed) {
			// Relaxed completion only means the current command finished; the index never advances
			// here.
			completedInterrupted = false;
			Command command = commands.get(index);
			command.update(deltaTime);
			if (command.isFinished()) {
				completedInterrupted = true;
			}
		} else if (interruptMode == InterruptMode.Strict) {
			Command command = commands.get(index);
			command.update(deltaTime);
			if (command.isFinished()) {
				index++;
				if (index >= commands.size) {
					index = commands.size - 1;
					completedInterrupted = true;
				}
			}
		}
	}

	@Override
	public void reverse() {
		super.reverse();

		if(index >= commands.size)
			index = commands.size - 1;

		// Reverses children from the current index down to 0, last first; commands after the index
		// are left untouched.
		do {
			Command command = commands.get(index--);
			command.reverse();
		} while(index >= 0);

		index = 0;
		completedNormal = false;
	}

	public void reverseForwardOrder() {
		super.reverse();

		index = 0;

		// Unlike reverse(), every child is reversed, first to last, whatever the current index.
		do {
			Command command = commands.get(index++);
			command.reverse();
		} while(index < commands.size);

		index = 0;
		completedNormal = false;
	}

	@Override
	public void interrupt() {
		// The mode switch comes first and clears completedInterrupted before the child is told.
		setExecutionMode(ExecutionMode.Interrupted);
		Command command = commands.get(index);
		command.interrupt();
	}

	@Override
	public void resume() {
		setExecutionMode(ExecutionMode.Normal);
		Command command = commands.get(index);
		command.resume();
	}

	@Override
	public void finish() {
		super.finish();

		if(index >= commands.size)
			index = commands.size - 1;

		// Finishes the current command and all later ones in order; earlier commands are not
		// touched. The sequence then reports complete on its last index.
		do {
			Command command = commands.get(index++);
			command.finish();
		} while(index < commands.size);

		index = commands.size - 1;
		completedNormal = true;
	}

	@Override
	public void branch() {
		//branch the current command
		final Command command = commands.get(index);
		command.branch();

		//drop all commands after the current one
		while (commands.size > (index + 1)) {
			commands.pop();
		}
	}

	@Override
	public boolean isFinished() {
		if (executionMode == ExecutionMode.Normal) {
			return completedNormal;
		} else if (executionMode == ExecutionMode.Interrupted){
			return completedInterrupted;
		}
		// Reached only when executionMode is neither value, i.e. null.
		return true;
	}

	public void setInterruptMode(InterruptMode interruptMode) {
		this.interruptMode = interruptMode;
	}

	public void setExecutionMode(ExecutionMode mode) {
		// Only a real change resets the flag of the mode being entered; setting the same mode
		// again keeps progress.
		if (executionMode != mode) {
			executionMode = mode;
			if (mode == ExecutionMode.Normal) {
				completedNormal = false;
			} else if (mode == ExecutionMode.Interrupted) {
				completedInterrupted = false;
			}
		}
	}

	//==========[Getters and Setters]=====================================================

	@Override
	public CommandList getChildren() {
		return commands;
	}

	@Override
	public void setTimeLine(TimeLine timeLine) {
		super.setTimeLine(timeLine);
		for (int i = 0; i < commands.size; i++) {
			Command command = commands.get(i);
			command.setTimeLine(timeLine);
		}
	}

	@Override
	public <U extends CommandActor> void setActor(U actor, boolean setChildren) {
		if(isAssignableActorType(actor)) {
			// The actor is applied here only when its type matches; children are updated
			// independently of that check.
			setActor((T)actor); //the cast is safe
		}

		if(setChildren) {
			setChildActors(actor);
		}
	}

	//==========[Boilerplate]=============================================================

	@Override
	public String toString() {
		return "SEQ"+commands.toString();
	}

}
