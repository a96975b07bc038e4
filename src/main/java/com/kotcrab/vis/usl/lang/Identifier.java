package com.kotcrab.vis.usl.lang;

/**
 * A named element of a style file; subclasses mark what the name stands for.
 */
public class Identifier {
	public String name;

	public Identifier (String name) {
		this.name = name;
	}
}
