/*
 * Image button bound to one edit mode that sends both its own clicks and clicks on that mode's
 * menu item to a single callback. The callback receives the mode plus false for a button click or
 * true for a menu click.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.alrovel.game.ui.widget.EditorTooltips;
import com.alrovel.tow.editor.EditorUIStyleLibrary;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.widgets.menus.EditorMenuItem;

public class EditModeButton extends VisImageButton implements EditorMenuItem.OnClickListener {

	private EditModes editMode;
	private BiConsumer<EditModes, Boolean> onClick;

	public EditModeButton(EditModes editMode, EditorUIStyleLibrary.ButtonDrawables drawables,
						  BiConsumer<EditModes, Boolean> onClick) {
		super(drawables.up, drawables.down, drawables.checked);

		EditorTooltips.build(this, drawables.toolTip);

		this.editMode = editMode;
		this.onClick = onClick;

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onClick.accept(editMode, false);
			}
		});

		// None is skipped, so no mode instance or menu item is looked up for it.
		if (editMode != EditModes.None) {
			// The menu item id comes from the mode's instance, so the matching item must already
			// exist when this button is built.
			EditorMenuItem menuItem = EditorMenuItem.findById(EditModes.getInstance(editMode).getUiUtemId());
			menuItem.onClick(this);
		}
	}

	public EditModes editMode() {
		return editMode;
	}

	@Override
	public void clicked(EditorMenuItem item) {
		this.onClick.accept(editMode, true);
	}
}
