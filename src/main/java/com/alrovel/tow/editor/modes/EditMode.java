/*
 * Base class for editor modes. It gives every render and input hook an empty default, so each mode
 * overrides only the hooks it needs. It also holds the menu text, tooltip, key code and an id
 * derived from them. init hooks the mode up to the room layer view or the tile browser, depending
 * on which listener interfaces the subclass implements.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.state.TileBrowserListener;

public abstract class EditMode {


	private final String uiItemText;
	private final String uiItemTooltip;
	private final int uiItemKeycode;
	private final CRC32 uiUtemId;

	protected EditMode() {
		this(null, null, -1);
	}

	protected EditMode(String uiItemText, String uiItemTooltip, int uiItemKeycode) {
		this.uiItemText = uiItemText;
		this.uiItemTooltip = uiItemTooltip;
		this.uiItemKeycode = uiItemKeycode;
		// The id is the CRC32 of text, "_" and key code, e.g. "Decals_-1" for the decal edit mode;
		// every mode without text shares CRC32.Zero.
		this.uiUtemId = uiItemText == null ? CRC32.Zero : CRC32.calculateString(uiItemText  + "_" + uiItemKeycode);
	}

	public void init() {
		// A subclass is registered just by implementing the interface, so any subclass that
		// overrides init must call super.init(), as the modes here do.
		if(this instanceof LayerViewListener) {
			Editor.ui.widgets.roomLayerView.addListener((LayerViewListener) this);
		}
		if(this instanceof TileBrowserListener) {
			Editor.ui.widgets.tileBrowser.addListener((TileBrowserListener) this);
		}
	}

	public void renderSceneView(Batch batch) {

	}
	public void renderSceneView(ShapeRenderer shapes) {

	}
	public void renderUIView(OrthographicCamera sceneCamera, Batch batch) {

	}
	public void renderUIView(OrthographicCamera sceneCamera, ShapeRenderer shapes) {

	}
	public void reset() {

	}


	public void onKeyDown(int keyCode) {

	}

	public void onKeyUp(int keyCode) {

	}

	public void onKeyTyped(char character) {

	}

	public void onMouseDown(int screenX, int screenY, int button) {

	}

	public void onMouseUp(int screenX, int screenY, int button) {

	}

	public void onMouseDoubleClick(int screenX, int screenY) {

	}

	public void onMouseDragged(int screenX, int screenY, int button) {

	}

	public void onMouseMoved(int screenX, int screenY) {

	}

	public void onMouseSelectionBox(int fromScreenX, int fromScreenY, int toScreenX, int toScreenY) {

	}


	public void onScrolled(int direction) {

	}

	public void onEnterMode() {

	}

	public void onExitMode() {

	}

	public CRC32 getUiUtemId() {
		return uiUtemId;
	}

	public String getUiItemText() {
		return uiItemText;
	}

	public String getUiItemTooltip() {
		return uiItemTooltip;
	}

	public int getUiItemKeycode() {
		return uiItemKeycode;
	}



}
