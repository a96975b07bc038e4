/*
 * Shows a Float field as a label plus an EditorFloatSpinner whose range, step and precision come
 * from a FloatSpinner annotation or from defaults. The reflective overload goes through the
 * six-argument overload, which passes an empty annotation array. So on that path the defaults
 * apply: the full finite float range, step 0.01 and two decimals. Each value from the spinner goes
 * to the consumer and then to the change callback.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.Validators;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.spinner.Spinner;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.widget.EditorFloatSpinner;

import java.lang.reflect.Field;

public class FloatSpinnerPropertyFactory implements ObjectPropertyFactory<Float, Spinner> {
	@Override
	public Spinner addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
		ObjectProperty annotation = ObjectPropertyFactory.getAnnotation(field);
		String labelText = getLabelText(field, annotation);
		// The field's own FloatSpinner annotation is not read on this path; its settings take
		// effect only when a caller passes it to the seven-argument overload, as
		// FloatPropertyFactory does.
		return addProperty(table, labelText,
				() -> {
					try {
						// field.get boxes a primitive float, so both float and Float fields can be
						// read.
						return (Float) field.get(object);
					} catch (IllegalAccessException e) {
						throw new GdxRuntimeException("Error assigning value to object property", e);
					}
				},
				f -> {
					try {
						field.set(object, f);
					} catch (IllegalAccessException e) {
						throw new GdxRuntimeException("Error assigning value to object property", e);
					}
				},
				Validators.FLOATS, changeListener);

	}

	@Override
	public Spinner addProperty(VisTable table, String labelText, Supplier<Float> supplier, Consumer<Float> consumer,
							InputValidator validator, Runnable changeListener) {
		// The array is empty rather than null, since the overload below reads its length directly.
		return addProperty(table, labelText, supplier, consumer, validator, changeListener, new ObjectProperty.FloatSpinner[0]);
	}

	/**
	 * Accepts any Table, so it can be called with a plain Table as well as a VisTable. Only the
	 * first annotation is read; an empty array, as the six-argument overload passes, gives the
	 * FloatSpinner defaults.
	 */
	public Spinner addProperty(Table table, String labelText, Supplier<Float> supplier, Consumer<Float> consumer,
							InputValidator validator, Runnable changeListener, ObjectProperty.FloatSpinner[] annotation) {
		VisLabel label = new VisLabel(labelText);
		label.setAlignment(Align.left);
		table.add(label).padRight(Padding).left();
		// Only the first annotation counts; -Float.MAX_VALUE is the most negative finite float, so
		// the default range spans all finite values.
		boolean given = annotation.length > 0;
		EditorFloatSpinner field = new EditorFloatSpinner(
				given ? annotation[0].min() : -Float.MAX_VALUE,
				given ? annotation[0].max() : Float.MAX_VALUE,
				given ? annotation[0].step() : 0.01f,
				given ? annotation[0].precision() : 2,
				supplier,
				(Float value) -> {
					consumer.accept(value);
					// Runs without a null check, so callers on this path need a non-null
					// changeListener.
					changeListener.run();
				});
		// The spinner fills and expands across the remaining width, then the row ends.
		table.add(field).left().fillX().expandX().row();
		return field;
	}
}
