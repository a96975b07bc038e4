/*
 * Sequence that restarts itself from its own finished signal, either indefinitely or until it has
 * completed loopCount passes.
 */
package com.alrovel.pulp.gameplay.commands;

public class LoopCommandSequence<T extends CommandActor> extends SequenceCommand<T> {
	private int currentLoopCount = 0;
	private int loopCount;
	private boolean loopIndefinitely = false;

	public LoopCommandSequence(T actor, Command<? extends CommandActor> ... commandsArg) {
		this(actor, 0, true, commandsArg);
	}

	public LoopCommandSequence(T actor, int loopCount, Command<? extends CommandActor>... commandsArg) {
		this(actor, loopCount, false, commandsArg);
	}

	private LoopCommandSequence(T actor, int loopCount, boolean loopIndefinitely, Command<? extends CommandActor>... commandsArg) {
		super(actor, commandsArg);

		this.loopCount = loopCount;
		this.loopIndefinitely = loopIndefinitely;

		this.finishedSignal.add((signal, object) -> {
			if (loopIndefinitely) {
				reverse();
			} else {
				// With loopCount 3 the first two completions restart the sequence and the third
				// leaves it finished; a loopCount of 0 or 1 gives a single pass.
				currentLoopCount++;
				if (currentLoopCount < loopCount) {
					// Restart the sequence without resetting the loop counter
					super.reverse();
				}
			}
		});
	}

	@Override
	public void reverse() {
		super.reverse();
		currentLoopCount = 0;
	}

	@Override
	public void finish() {
		super.finish();
		// Setting the counter one below loopCount makes the next completion the last, so no
		// restart follows it.
		currentLoopCount = loopCount - 1;
	}
}
