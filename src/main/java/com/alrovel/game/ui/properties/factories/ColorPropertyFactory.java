/*
 * Shows a Color field as a label plus a clickable swatch tinted with the current color; clicking
 * opens a color picker whose updates are written back through the consumer. The reflective
 * overload's consumer calls set on the Color already held by the field rather than replacing the
 * reference. One small white texture is created lazily on first use and shared by every swatch
 * this factory instance makes, and each swatch tints it with setColor.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.color.ColorPicker;
import com.kotcrab.vis.ui.widget.color.ColorPickerAdapter;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.properties.PropertiesDialog;

import java.lang.reflect.Field;

public class ColorPropertyFactory implements ObjectPropertyFactory<Color, VisImage> {
	/**
	 * Created on the first addProperty call and kept for the life of the factory; every swatch it
	 * builds draws from it.
	 */
	private Texture whiteTexture;

	@SuppressWarnings("SuspiciousNameCombination")
	private void createWhiteTexture () {
		// Create a small white pixmap
		Pixmap whitePixmap = new Pixmap(2, 2, Pixmap.Format.RGB888);
		whitePixmap.setColor(Color.WHITE);
		// On a 2x2 pixmap the rectangle outline covers every pixel, so the whole texture is white
		// and tints to exactly the swatch color.
		whitePixmap.drawRectangle(0, 0, 2, 2);

		// Load the texture
		whiteTexture = new Texture(whitePixmap);
		whiteTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

		whitePixmap.dispose();
	}

	@Override
	public VisImage addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
		ObjectProperty annotation = ObjectPropertyFactory.getAnnotation(field);
		String labelText = getLabelText(field, annotation);
		// The getter reads the field through accessFieldObject on every call; the setter copies
		// the picked channels into the existing Color, so anything else holding that instance sees
		// the change too.
		return addProperty(table, labelText,
				() -> ObjectPropertyFactory.accessFieldObject(object, field, Color.class),
				c -> ObjectPropertyFactory.accessFieldObject(object, field, Color.class).set(c),
				emptyValidator, changeListener);
	}

	@Override
	public VisImage addProperty(VisTable table, String labelText, Supplier<Color> supplier, Consumer<Color> consumer,
								   InputValidator validator, Runnable changeListener) {
		// Lazy creation means the first call builds the texture and later calls reuse it.
		if (whiteTexture == null) {
			createWhiteTexture();
		}

		VisLabel label = new VisLabel(labelText);
		label.setAlignment(Align.left);
		table.add(label).padRight(Padding).left();

		// A NinePatch over the whole white texture with no splits stretches to fill the cell;
		// propertyChanged re-applies the supplier's color when the property changes elsewhere.
		PropertiesDialog.PropertyImage colorShape = new PropertiesDialog.PropertyImage(
				new NinePatchDrawable(new NinePatch(whiteTexture))) {
			@Override
			public void propertyChanged() {
				setColor(supplier.get());
			}
		};

		// Initial tint, before any picker is opened.
		colorShape.setColor(supplier.get());
		colorShape.addListener(new ClickListener(Input.Buttons.LEFT) {
			public void clicked(InputEvent event, float x, float y) {
				// A new picker is built on every click, and its remove override disposes it once
				// it actually leaves the stage.
				ColorPicker picker = new ColorPicker(new ColorPickerAdapter() {
					@Override
					public void finished(Color newColor) {
						consumer.accept(newColor);
						colorShape.setColor(newColor);
						changeListener.run();
					}

					@Override
					public void changed(Color newColor) {
						// Live updates while picking are applied unless the new color equals
						// Color.BLACK; finished applies any color, black included.
						if(!newColor.equals(Color.BLACK)) {
							consumer.accept(newColor);
							colorShape.setColor(newColor);
							changeListener.run();
						}
					}
				}) {
					@Override
					public boolean remove () {
						boolean removed = super.remove();
						if (removed) {
							dispose();
						}
						return removed;
					}
				};
				// The picker starts from the object's current color; the table must be on a stage
				// at click time to host it.
				picker.setColor(supplier.get());
				table.getStage().addActor(picker.fadeIn());
			}
		});
		// The swatch is a fixed 24 pixels high and fills the remaining width of the row.
		table.add(colorShape).left().height(24).fillX().expandX().row();
		return colorShape;
	}
}
