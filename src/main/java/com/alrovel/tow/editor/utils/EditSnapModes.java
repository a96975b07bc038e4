/*
 * Keeps the editor's current snap axis in static state for the whole editor, driven by a Y and a Z
 * toggle button and a matching pair of menu items. registerToWidgets finds all four widgets by id,
 * so they must be created first, and getAxis reports the result.
 */
package com.alrovel.tow.editor.utils;

import com.badlogic.gdx.checksum.CRC32;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.tow.editor.widgets.menus.EditorMenuItem;

public class EditSnapModes {

	public static enum Axis {
		Y, Z, None
	}

	private static Axis axis = Axis.None;

	public static final CRC32 IDB_SNAP_Y_AXIS = CRC32.calculateString("IDB_SNAP_Y_AXIS");
	public static final CRC32 IDM_SNAP_Y_AXIS = CRC32.calculateString("IDM_SNAP_Y_AXIS");
	public static final CRC32 IDB_SNAP_Z_AXIS = CRC32.calculateString("IDB_SNAP_Z_AXIS");
	public static final CRC32 IDM_SNAP_Z_AXIS = CRC32.calculateString("IDM_SNAP_Z_AXIS");

	public static void registerToWidgets() {
		EditorImageButton snapYButton = EditorImageButton.findById(IDB_SNAP_Y_AXIS);
		EditorImageButton snapZButton = EditorImageButton.findById(IDB_SNAP_Z_AXIS);
		EditorMenuItem snapYMenuItem = EditorMenuItem.findById(IDM_SNAP_Y_AXIS);
		EditorMenuItem snapZMenuItem = EditorMenuItem.findById(IDM_SNAP_Z_AXIS);

		snapYButton.onClick(e -> {
			// The button's checked state decides the axis, and the other button is unchecked so
			// only this one can stay checked.
			axis = snapYButton.isChecked() ? Axis.Y : Axis.None;
			snapZButton.setChecked(false);
		});

		snapZButton.onClick(e -> {
			axis = snapZButton.isChecked() ? Axis.Z : Axis.None;
			snapYButton.setChecked(false);
		});

		snapYMenuItem.onClick(e -> {
			snapZButton.setChecked(false);
			// Menu clicks toggle against the current axis: Y while Y is active goes to None,
			// anything else goes to Y, and the button is set to match.
			snapYButton.setChecked(axis != Axis.Y);
			axis = axis != Axis.Y ? Axis.Y : Axis.None;
		});

		snapZMenuItem.onClick(e -> {
			snapYButton.setChecked(false);
			snapZButton.setChecked(axis != Axis.Z);
			axis = axis != Axis.Z ? Axis.Z : Axis.None;
		});
	}

	public static Axis getAxis() {
		return axis;
	}

}
