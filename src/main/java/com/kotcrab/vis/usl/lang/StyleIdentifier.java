package com.kotcrab.vis.usl.lang;

/**
 * Names one style of a StyleBlock.
 */
public class StyleIdentifier extends Identifier {
	public StyleIdentifier (String name) {
		super(name);
	}
}
