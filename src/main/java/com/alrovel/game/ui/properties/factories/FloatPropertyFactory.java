/*
 * Shows a Float field either as a numeric spinner or as a text field, depending on whether a
 * FloatSpinner annotation is present. Both paths delegate to other factories held as fields. The
 * text path converts between float and string around a StringPropertyFactory row. The reflective
 * overload passes the field's FloatSpinner annotation along with the FLOATS validator.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.Validators;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;

import java.lang.reflect.Field;

public class FloatPropertyFactory implements ObjectPropertyFactory<Float, Actor> {

	/**
	 * The two delegates are created once per instance and reused for every row this factory
	 * builds.
	 */
	private StringPropertyFactory stringPropertyBuilder = new StringPropertyFactory();
	private FloatSpinnerPropertyFactory floatSpinnerPropertyBuilder = new FloatSpinnerPropertyFactory();

	@Override
	public Actor addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
		ObjectProperty annotation = ObjectPropertyFactory.getAnnotation(field);
		String labelText = getLabelText(field, annotation);
		return addProperty(table, labelText,
				() -> {
					try {
						// field.get boxes a primitive float, so both float and Float fields can be
						// read through this cast.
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
				Validators.FLOATS, changeListener, annotation.asFloatSpinner());
	}

	@Override
	public Actor addProperty(VisTable table, String labelText, Supplier<Float> supplier, Consumer<Float> consumer,
                                         InputValidator validator, Runnable changeListener) {
		// No annotation is passed, so this overload always produces the text-field form.
		return addProperty(table, labelText, supplier, consumer, validator, changeListener, null);
	}

	public Actor addProperty(VisTable table, String labelText, Supplier<Float> supplier, Consumer<Float> consumer,
						InputValidator validator, Runnable changeListener, ObjectProperty.FloatSpinner[] annotation) {
		// Any non-empty FloatSpinner array selects the spinner; null or empty falls back to text.
		if (annotation != null && annotation.length != 0) {
			return floatSpinnerPropertyBuilder.addProperty(table, labelText, supplier, consumer, validator, changeListener, annotation);
		} else {
			// The supplier must return non-null, since the value is unboxed for Float.toString;
			// 1.5f is shown as "1.5".
			return stringPropertyBuilder.addProperty(table, labelText, ()-> Float.toString(supplier.get()),
					(String s) -> {
						try {
							// Text that does not parse, such as "1.5x", leaves the object
							// unchanged and is only logged to stderr.
							consumer.accept(Float.valueOf(s));
						} catch (NumberFormatException e) {
							System.err.println("caught NumberFormatException: " + e.getMessage());
						}
					}, validator, changeListener);
		}
	}
}
