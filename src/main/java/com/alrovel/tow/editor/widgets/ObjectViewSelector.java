/*
 * Builds a modal popup at a fixed position, titled with the listener's sprite name, that shows one
 * image button per view of that sprite in a single row. A click reports the view's zero-based
 * position in iteration order to the listener, then closes the window; Escape closes it without a
 * report.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSpriteView;
import com.alrovel.pulp.graphics.Graphics;

public class ObjectViewSelector extends VisWindow
{
	/**
	 * getSprite is called three times during construction, so it should return the same sprite
	 * each time.
	 */
	public interface Listener
	{
		VoxelSprite getSprite ();
		void onSelectViewIndex (int viewIndex);
	}

	//-----------------------------------------------------------------------------

	public ObjectViewSelector (float x, float y, final Listener listener)
	{
		super(listener.getSprite().getName());

		setPosition(x, y);

		closeOnEscape();
		setModal(true);
		setMovable(false);

		VisTable viewsTable = new VisTable();

		VoxelSprite obj = listener.getSprite();

		IntVector2 gridSize = obj.getGridSize(new IntVector2());

		int viewIndex = 0;
		Iterable<VoxelSpriteView> views = listener.getSprite().getViews();
		for (final VoxelSpriteView view : views) {

			TextureRegion viewRegion = view.getColorIndexMapTexture(new TextureRegion(),
				Graphics.assets.editorObjectTextures);
			TintedImageButton imageButton = new TintedImageButton(viewRegion, 2);

			// Centres each region in a grid-sized cell; a 32-wide grid and a 21-wide region give 5
			// on each side after integer division.
			int xpad = (gridSize.x - viewRegion.getRegionWidth()) / 2;
			int ypad = (gridSize.y - viewRegion.getRegionHeight()) / 2;

			imageButton.padLeft(xpad).padRight(xpad);
			imageButton.padTop(ypad).padBottom(ypad);

			final int index = viewIndex;
			imageButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					listener.onSelectViewIndex(index);
					close();
				}
			});
			viewsTable.add(imageButton);

			viewIndex++;
		}

		add(viewsTable);

		// Two grid widths per view: three views on a 32-wide grid give 192.
		setWidth(gridSize.x * 2 * viewIndex);

		needsLayout();
	}
}
