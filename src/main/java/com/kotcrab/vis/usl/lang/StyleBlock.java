/*
 * Plain data holder for a style block: its full name, a parent style reference, an inheritance
 * flag and a list of style identifiers.
 */
package com.kotcrab.vis.usl.lang;

import java.util.ArrayList;

public class StyleBlock {
	public String fullName;
	public StyleBlock extendsStyle;
	public boolean extendsInheritOnlyDefinedStyles;

	public ArrayList<StyleIdentifier> styles = new ArrayList<StyleIdentifier>();
}
