package com.alrovel.pulp.gameplay.commands;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.lang.ClassUtils;
import com.alrovel.pulp.gameplay.TimeLine;
import com.alrovel.pulp.gameplay.signal.Signal;

/**
 * Command -- A command is a pattern that
 * provides an object wrapper for method
 * calls. When implementing a new command you need to define the
 * primitive command as well as how to undo the the command.
 */
@JsonSerializable(dynamic = true)
public abstract class Command<T extends CommandActor> {
	/**
	 * Whether or not the actor has started executing this command
	 */
	protected boolean started;
	/**
	 * When the actor started executing this command on the global timeline (0 indicates that hasn't been started)
	 * */
	private float executionBegin = 0;
	/**
	 * When the actor finished executing this command on the global timeline (0 indicates that hasn't finished)
	 * */
	private float executionEnd;
	/**
	 * Reference to the GlobalTimeline this action is being executed on.
	 * Null by default, and only set when executed by an actor
	 * */
	private TimeLine timeLine;
	/**
	 * The duration of the command's execution
	 * */
	protected float executionTime;
	public T actor;

	/**
	 * Restricts the actor type this command can be assigned to
	 * Usually is defined by the generic of the command
	 */
	private Class<?> actorClassType;

	public static boolean printDebugInfo = false;

	public Signal<Command<T>> startedSignal = new Signal<>();
	public Signal<Command<T>> finishedSignal = new Signal<>();

	/**
	 * Basic constructor
	 */
	@Deprecated
	public Command() {
		this(null);
	}

	/**
	 * Useful constructor
	 */
	@SuppressWarnings("unchecked")
	public Command(Class<? extends CommandActor> actorClassType) {
		// With no explicit type, the allowed actor type comes from the subclass's first generic
		// argument. If that cannot be resolved, it falls back to CommandActor, which accepts any
		// actor.
		if (actorClassType == null) {
			actorClassType = (Class<? extends CommandActor>) ClassUtils.getClassOfGenericType(getClass(), 0);
			if (actorClassType == null) {
				// Falling back to the base CommandActor type
				actorClassType = CommandActor.class;
			}
		}

		this.actorClassType = actorClassType;
	}

	/**
	 * Updates this command on behalf of the CommandActor executing it
	 *
	 * @param deltaTime The lifecycle (delta-time) of the environment on the given frame
	 */
	public void update(float deltaTime) {
		// The first update stamps the start time and fires startedSignal. A timeline must be set
		// before this point.
		if (!started) {
			started = true;
			executionBegin = getTimeLine().getSimulationTime();
			startedSignal.dispatch(this);
		}

		// Once finished, further updates do nothing. executionTime only grows on updates that call
		// act.
		if (!isFinished()) {
			executionTime += deltaTime;
			act(deltaTime);

			// The end stamp and finishedSignal come on the same update in which act completes the
			// command.
			if (isFinished()) {
				executionEnd = getTimeLine().getSimulationTime();
				finishedSignal.dispatch(this);
			}
		}
	}

	/**
	 * Sets the actor that will execute this command
	 * @param actor The given actor to execute the command
	 */
	public void setActor(T actor) {
		this.actor = actor;
	}

	/**
	 * Returns the actor that executes this command
	 * @return The actor that executes this command
	 */
	public T getActor() {
		return actor;
	}

	/**
	 * Can this command be executed by the provided actor
	 * @param actor The provided actor
	 * @param <U> Any CommandActor subclass type
	 * @return whether or not the actors type is assignable from this command
	 */
	public <U extends CommandActor> boolean isAssignableActorType(U actor) {
		// The actor must not be null, since its class is read.
		return actorClassType.isAssignableFrom(actor.getClass());
	}

	public void setTimeLine(TimeLine timeLine) {
		this.timeLine = timeLine;
	}

	public TimeLine getTimeLine() {
		return timeLine;
	}

	public float getExecutionBegin() {
		return executionBegin;
	}

	public float getExecutionEnd() {
		return executionEnd;
	}

	public float getExecutionTime() {
		return executionTime;
	}

	public float getDuration() {
		// An end of 0 means not yet finished, so the time accumulated so far is returned. Example:
		// begin 2.0 and end 5.5 give 3.5.
		if (executionEnd == 0) {
			return executionTime;
		}
		return executionEnd - executionBegin;
	}

	public boolean isUntouched() {
		// A command that started at simulation time 0 also counts as untouched.
		return executionBegin == 0;
	}


	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 *
	 * @param deltaTime The lifecycle (delta-time) of the environment on the given frame
	 */
	protected abstract void act(float deltaTime);

	/**
	 * Skips this command without running it; dispatches the started signal
	 * if it has not been started yet
	 */
	public void finish() {
		// Does not call act, stamp executionEnd or fire finishedSignal.
		if (!started) {
			started = true;
			startedSignal.dispatch(this);
		}

		if (executionEnd != 0) {
			executionTime = executionEnd - executionBegin;
		}
	}

	public void reverse() {
		// Only the accumulated time is cleared. started stays true, so the next update does not
		// fire startedSignal again.
		executionTime = 0;
	}

	public void interrupt() {
	}

	public void resume() {
	}

	public void branch() {
	}

	/**
	 * @return Whether this command has finished
	 */
	public  abstract boolean isFinished();
}
