/*
 * Sequence whose child commands are supplied by a callback when the sequence starts, rather than
 * at construction.
 */
package com.alrovel.pulp.gameplay.commands;

public class LazyEvaluateSequence<T extends CommandActor> extends SequenceCommand<T> {

	private LazyEvaluateSequence(T actor, Command<? extends CommandActor>... commandsArg) {
		super(actor, commandsArg);
	}

	public LazyEvaluateSequence(
			T actor,
			LazyEvaluation<T> evaluation
	) {
		super(actor);
		// Command.update and Command.finish dispatch startedSignal before any act, so the
		// evaluation fills the sequence before its children are needed.
		this.startedSignal.add((signal, object) -> {
			evaluation.evaluate(this);
			// Propagate the timeline to the commands added by the evaluation
			setTimeLine(getTimeLine());
		});
	}

	@Override
	public boolean filledAtRuntime() {
		return true;
	}

	public interface LazyEvaluation<T extends CommandActor> {
		void evaluate(SequenceCommand<T> sequenceCommand);
	}
}
