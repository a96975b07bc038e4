/*
 * Lays out a right-aligned row of twelve image buttons for room layer operations, each tagged with
 * a CRC32 identifier built from its constant's name. The identifiers are public static fields, so
 * any code comparing a button's identifier can use them. The bar only creates and places the
 * buttons and attaches no handlers of its own.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.checksum.CRC32;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.tow.editor.Editor;

public class RoomLayerButtonBar extends VisTable 
{
	/**
	 * Each identifier is computed once, when the class loads, from a string equal to the
	 * constant's own name. Renaming a constant without changing its string keeps the old
	 * identifier.
	 */
	public static final CRC32 IDB_LAYER_MOVE_UP =			CRC32.calculateString("IDB_LAYER_MOVE_UP");
	public static final CRC32 IDB_LAYER_MOVE_DOWN = 		CRC32.calculateString("IDB_LAYER_MOVE_DOWN");
	public static final CRC32 IDB_LAYER_COPY = 				CRC32.calculateString("IDB_LAYER_COPY");
	public static final CRC32 IDB_LAYER_DELETE = 			CRC32.calculateString("IDB_LAYER_DELETE");
	public static final CRC32 IDB_LAYER_ADD_TILES = 		CRC32.calculateString("IDB_LAYER_ADD_TILES");
	public static final CRC32 IDB_LAYER_ADD_OBJECTS = 		CRC32.calculateString("IDB_LAYER_ADD_OBJECTS");
	public static final CRC32 IDB_LAYER_ADD_DECALS = 		CRC32.calculateString("IDB_LAYER_ADD_DECALS");
	public static final CRC32 IDB_LAYER_ADD_SPRITES = 		CRC32.calculateString("IDB_LAYER_ADD_SPRITES");
	public static final CRC32 IDB_LAYER_ADD_EFFECT_SPRITES = CRC32.calculateString("IDB_LAYER_ADD_EFFECT_SPRITES");
	public static final CRC32 IDB_LAYER_ADD_LIGHTS = 		CRC32.calculateString("IDB_LAYER_ADD_LIGHTS");
	public static final CRC32 IDB_LAYER_REFRESH_VIEW = 		CRC32.calculateString("IDB_LAYER_REFRESH_VIEW");
	public static final CRC32 IDB_CLEAR_LAYER = 			CRC32.calculateString("IDB_CLEAR_LAYER");

	//-----------------------------------------------------------------------------

	public RoomLayerButtonBar ()
	{
		// Adds 2 units above and below the row and packs the cells against the right edge.
		right().padTop(2).padBottom(2);
		setBackground("select-box-list-bg");

		// Button order is move up, move down, copy, delete and clear, then the add group, then
		// refresh. Every cell, including the last, has 2 units of right padding.
		add(new EditorImageButton(IDB_LAYER_MOVE_UP, 			Editor.uiStyles.buttonsLayerMoveUp)).padRight(2);
		add(new EditorImageButton(IDB_LAYER_MOVE_DOWN, 			Editor.uiStyles.buttonsLayerMoveDown)).padRight(2);
		add(new EditorImageButton(IDB_LAYER_COPY, 				Editor.uiStyles.buttonsLayerCopy)).padRight(2);
		add(new EditorImageButton(IDB_LAYER_DELETE, 			Editor.uiStyles.buttonsLayerDelete)).padRight(2);
		// Clear sits with the editing buttons here even though its constant is declared last.
		add(new EditorImageButton(IDB_CLEAR_LAYER, 				Editor.uiStyles.buttonsLayerClear)).padRight(2);

		// The add group follows the same order as its constants: tiles, objects, decals, sprites,
		// effect sprites and lights.
		add(new EditorImageButton(IDB_LAYER_ADD_TILES, 			Editor.uiStyles.buttonsLayerAddTiles)).padRight(2);
		add(new EditorImageButton(IDB_LAYER_ADD_OBJECTS, 		Editor.uiStyles.buttonsLayerAddObjects)).padRight(2);
		add(new EditorImageButton(IDB_LAYER_ADD_DECALS, 		Editor.uiStyles.buttonsLayerAddDecals)).padRight(2);
		add(new EditorImageButton(IDB_LAYER_ADD_SPRITES, 		Editor.uiStyles.buttonsLayerAddSprites)).padRight(2);
		add(new EditorImageButton(IDB_LAYER_ADD_EFFECT_SPRITES, Editor.uiStyles.buttonsLayerAddEffectSprites)).padRight(2);
		add(new EditorImageButton(IDB_LAYER_ADD_LIGHTS, 		Editor.uiStyles.buttonsLayerAddLights)).padRight(2);

		// Refresh is placed last, after the add group, and is separate from both groups.
		add(new EditorImageButton(IDB_LAYER_REFRESH_VIEW, 		Editor.uiStyles.buttonsLayerRefreshView)).padRight(2);
	}
}
