/*
 * Places effect sprites on the selected effect sprite layer. A browser selection or a copy from
 * the edit mode sets the sprite and builds a preview instance. Mouse moves keep the preview under
 * the cursor, and each left release adds a new sprite at the preview's top-left. A right release
 * clears the sprite and, when this mode is current, returns to the edit mode. effectSprite and
 * previewInstance are set together and cleared together, so the render and mouse code can use the
 * preview whenever a sprite is set.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.EffectSpriteBlendMode;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.EffectSpriteLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public class EffectSpriteLayerAddMode extends EditMode implements LayerViewListener {
	private EffectSpriteLayer effectSpriteLayer;
	private EffectSprite2D effectSprite;
	private EffectSpriteInstance previewInstance;
	private IntVector2 previewOffset = new IntVector2();
	private final TextureRegion renderRegion = new TextureRegion();
	private final IntVector2 tmpIVec2 = new IntVector2();
	EffectSpriteLayerAddMode() {
		// A right-click copy in the edit mode loads that sprite, with a new preview built from the
		// copied instance and centred on its size.
		EffectSpriteLayerEditMode.onCopyHighlight((sprite, instance) -> {
			effectSprite = sprite;
			previewInstance = new EffectSpriteInstance((EffectSpriteInstance) instance);
			previewOffset.set(previewInstance.getDimensions().x / 2, previewInstance.getDimensions().y / 2);
		});
	}

	@Override public void init() {
		super.init();
		Editor.ui.widgets.effectSpriteBrowser.onSelectSprite(this::activeSprite);
	}

	@Override
	public void onLayerSelected(Room room, RoomLayer layer) {
		effectSpriteLayer = layer instanceof  EffectSpriteLayer ? (EffectSpriteLayer)layer : null;
	}
	private void activeSprite(EffectSprite2D sprite) {
		effectSprite = sprite;
		previewInstance = null;
		if(sprite != null) {
			Graphics.assets.getEffectSpriteTextureRegion(renderRegion, sprite);
			previewOffset.set(renderRegion.getRegionWidth() / 2, renderRegion.getRegionHeight() / 2);
			// The preview takes the selected layer's blend mode, or Additive when no effect sprite
			// layer is selected.
			EffectSpriteBlendMode blendMode =
					effectSpriteLayer != null ? effectSpriteLayer.getLayerData().blendMode :
					EffectSpriteBlendMode.Additive;
			// The preview starts at the origin with the texture's full size and is shown at every
			// time of day.
			previewInstance = new EffectSpriteInstance(sprite, IntVector2.ZERO, new IntVector2(renderRegion.getRegionWidth(), renderRegion.getRegionHeight()), blendMode, TimeOfDay.Always);

		} else {
			// A null sprite, from the browser or a right-click, clears the browser and leaves add
			// mode only if it is current.
			Editor.ui.widgets.effectSpriteBrowser.clearSelection();
			EditModes.switchToIfCurrent(EditModes.EffectSpriteLayerEdit, EditModes.EffectSpriteLayerAdd);
		}
	}


	@Override
	public void reset() {
		effectSpriteLayer = null;
		effectSprite = null;
		previewInstance = null;
	}

	@Override
	public void renderSceneView(Batch batch) {
		if(effectSpriteLayer != null && effectSprite != null) {
			Graphics.assets.getEffectSpriteTextureRegion(renderRegion, effectSprite);
			// The preview position is the cursor, so the draw subtracts previewOffset to centre
			// the sprite on it.
			previewInstance.getPosition(tmpIVec2);
			IntVector2 dimensions = previewInstance.getDimensions();
			batch.setColor(1, 0, 0, 1);
			batch.draw(renderRegion, tmpIVec2.x - previewOffset.x, tmpIVec2.y - previewOffset.y, dimensions.x, dimensions.y);
		}
	}





	@Override public void onMouseUp(int screenX, int screenY, int button) {
		if(effectSpriteLayer == null) {
			return;
		}
		if(button == Input.Buttons.LEFT && effectSprite != null) {
			previewInstance.getPosition(tmpIVec2);
			// Turns the cursor-centred position into the top-left corner that is stored.
			tmpIVec2.sub(previewOffset.x, previewOffset.y);
			if(effectSprite != null) {
				// Each placement gets its own data built from the preview's JSON, so later clicks
				// don't share it; only the position is replaced.
				EffectSpriteInstanceData placementInstance = new EffectSpriteInstanceData(previewInstance.getJsonData());
				placementInstance.position.set(tmpIVec2);
				effectSpriteLayer.addSprite(GraphicsScenes.Default, effectSprite, placementInstance);
			}
		} else if(button == Input.Buttons.RIGHT) {
			activeSprite(null);
		}
	}

	@Override public void onMouseMoved(int screenX, int screenY) {


		if(effectSpriteLayer == null || previewInstance == null) {
			return;
		}
		// The cursor ray is intersected with the z = 0 plane, and the int casts drop the fractions
		// (toward zero).
		Vector3 out = PulpHero.context.scene.view.unproject(new Vector3(), screenX, screenY, new Plane(Vector3.Z, 0));
		IntVector3 pos = new IntVector3((int)out.x, (int)out.y, (int)out.z);
		previewInstance.setPosition(pos.x, pos.y);
		previewInstance.setHeight(pos.z);
	}
}
