package com.alrovel.pulp.gameplay.commands;

/**
 * Any class can be given to a command as its actor by implementing this empty interface.
 */
public interface CommandActor {
	// this is for making the generic type declaration nice
	// instead of calling it an Object
}
