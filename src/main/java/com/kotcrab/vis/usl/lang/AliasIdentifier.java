/*
 * Identifier subtype that only passes its name to the parent constructor.
 */
package com.kotcrab.vis.usl.lang;

public class AliasIdentifier extends Identifier {
	public AliasIdentifier (String name) {
		super(name);
	}
}
