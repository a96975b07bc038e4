/*
 * Draws horizontal and vertical lines along grid cells, solid or dashed, turning cell units into
 * pixels with the cell size set by setGrid (1 by 1 until then).
 */
package com.alrovel.tow.editor.utils;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class EditorShapes {

	private int gridWidth = 1, gridHeight = 1;

	public void setGrid(int gridWidth, int gridHeight) {
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
	}

	public void drawHLine(ShapeRenderer renderer, int ox, int oy, int width, int dots) {
		if (dots > 0) {
			// A dash of length dots starts every 4 pixels, e.g. ox=0, width=2, gridWidth=8 gives
			// dashes at x=0, 4, 8 and 12.
			for (int x = ox * gridWidth; x < (ox + width) * gridWidth; x += 4) {
				renderer.line(x, oy * gridHeight, x + dots, oy * gridHeight);
			}
		} else {
			renderer.line(ox * gridWidth, oy * gridHeight, (ox + width) * gridWidth, oy * gridHeight);
		}
	}

	public void drawVLine(ShapeRenderer renderer, int ox, int oy, int height, int dots) {
		if (dots > 0) {
			for (int y = oy * gridHeight; y < (oy + height) * gridHeight; y += 4) {
				renderer.line(ox * gridWidth, y, ox * gridWidth, y + dots);
			}
		} else {
			renderer.line(ox * gridWidth, oy * gridHeight, ox * gridWidth, (oy + height) * gridHeight);
		}
	}
}
