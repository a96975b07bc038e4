/*
 * Greys out the default graphics scene by the sum of alphas from registered suppliers, such as
 * menu windows. update adds the alphas, scales the sum by 1.05, clamps it to 0..1, and blends the
 * scene toward the desaturate palette by that amount. It skips scene rendering above 0.98 unless
 * the override supplier returns true, and signals camera user input on or off only when the value
 * crosses 0.98.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.function.BooleanSupplier;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.screens.events.LevelScreenConfigurationEvent;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;

public class DesaturateSceneStack {

	@FunctionalInterface
	public interface AlphaSupplier {
		float getAlpha ();
	}

	private ColorRampPalette desaturatePalette;
	private ColorRampPalette defaultDesaturatePalette;

	private final Array<AlphaSupplier> suppliers = new Array<>();
	/**
	 * Defaults to false, so near-full desaturation skips rendering; clearSuppliers restores this
	 * default.
	 */
	private BooleanSupplier blockRenderOverrideSupplier = () -> { return false; };
	
	private float lastUpdateAlpha = 0f;

	public DesaturateSceneStack () {
		desaturatePalette = Graphics.assets.palettes.find("pulp001MapDesaturated");
		defaultDesaturatePalette = desaturatePalette;
	}
	
	public DesaturateSceneStack (String paletteName) {
		desaturatePalette = Graphics.assets.palettes.find(paletteName);
		defaultDesaturatePalette = desaturatePalette;
	}

	public void addSupplier (AlphaSupplier supplier) {
		suppliers.add(supplier);
	}

	public void clearSuppliers () {
		suppliers.clear();
		blockRenderOverrideSupplier = () -> { return false; };
	}
	
	public void setBlockRenderOverride (BooleanSupplier supplier) {
		blockRenderOverrideSupplier = supplier;
	}

	public void setDesaturatePalette (ColorRampPalette palette) {
		desaturatePalette = palette;
	}
	
	public void resetDesaturatePalette () {
		desaturatePalette = defaultDesaturatePalette;
	}

	public void update () {
		GraphicsScenes.forScene(GraphicsScenes.Default, scene -> {
			float accumAlpha = 0f;
			boolean doNotBlock = blockRenderOverrideSupplier.getAsBoolean();
			
			for (AlphaSupplier supplier : suppliers) {
				accumAlpha += supplier.getAlpha();
			}
			
			// Example: suppliers returning 0.5 and 0.45 sum to 0.95, which scales to 0.9975, so
			// rendering is skipped; a single 0.3 gives 0.315.
			accumAlpha = MathUtils.clamp(accumAlpha * 1.05f, 0f, 1f);

			// skip rendering the scene once it is (almost) fully desaturated
			GraphicsScenes.Default.setSkipRender(accumAlpha > 0.98f && !doNotBlock);
			
			scene.setGlobalBlendPalette(desaturatePalette, accumAlpha);
			
			updateUserCameraInputEnabled(accumAlpha);
			
			lastUpdateAlpha = accumAlpha;
		});
	}
	
	private void updateUserCameraInputEnabled (float alpha) {
		boolean enabled = alpha <= 0.98f;
		// lastUpdateAlpha starts at 0, so no event is sent until the alpha first rises above 0.98,
		// and another is sent when it falls back to 0.98 or below.
		boolean lastUpdateEnabled = lastUpdateAlpha <= 0.98f;
		if (enabled != lastUpdateEnabled) {
			PulpHero.events.signal(e -> {
				e.type = LevelScreenConfigurationEvent.Type.CameraUserInput;
				e.enabled = enabled;
			}, LevelScreenConfigurationEvent.class, EventHandler.SignalMode.IMMEDIATE);
		}
	}
}
