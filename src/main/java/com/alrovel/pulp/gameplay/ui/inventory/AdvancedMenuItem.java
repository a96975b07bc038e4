/*
 * Draws a VisUI menu item whose submenu arrow switches to a separate hover image, taken from a
 * style subclass that adds that one drawable.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.kotcrab.vis.ui.widget.MenuItem;

public class AdvancedMenuItem extends MenuItem {

	private MenuItemStyleAdvanced styleAdvanced;
	
	public AdvancedMenuItem(String text, Drawable subMenu, MenuItemStyleAdvanced style) {
		super(text, subMenu, style);
		this.styleAdvanced = style;
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		// Checked on every draw, so the icon follows the pointer frame by frame; a disabled item
		// or one without a submenu keeps whichever icon it last had.
		if (!isDisabled() && getSubMenu() != null && isOver()) {
			getSubMenuIconCell().getActor().setDrawable(styleAdvanced.subMenuOver);
		} else if (!isDisabled() && getSubMenu() != null && !isOver()) {
			getSubMenuIconCell().getActor().setDrawable(styleAdvanced.subMenu);
		}
		super.draw(batch, parentAlpha);
	}
	
	public static class MenuItemStyleAdvanced extends MenuItemStyle {
		public Drawable subMenuOver;
	}
	
}
