/*
 * Shows a boolean field of an object as a labelled checkbox row in a properties table and writes
 * each click back to the object. The reflective overload wraps the field in a supplier and a
 * consumer and hands them to the generic overload, which builds the widget. The supplier is read
 * when the box is built and again whenever the box is told the property changed. The consumer,
 * followed by the optional change callback, runs on each click.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.properties.PropertiesDialog;

import java.lang.reflect.Field;

public class BooleanPropertyFactory implements ObjectPropertyFactory<Boolean, VisCheckBox> {
	@Override
	public VisCheckBox addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
		ObjectProperty annotation = ObjectPropertyFactory.getAnnotation(field);
		String labelText = getLabelText(field, annotation);
		return addProperty(table, labelText,
				() -> {
					try {
						// getBoolean needs a primitive boolean field; an access failure becomes an
						// unchecked GdxRuntimeException so the lambda still fits Supplier.
						return field.getBoolean(object);
					} catch (IllegalAccessException e) {
						throw new GdxRuntimeException("Error assigning value to object property", e);
					}
				},
				b -> {
					try {
						// set unboxes the Boolean from the checkbox into the primitive field.
						field.set(object, b);
					} catch (IllegalAccessException e) {
						throw new GdxRuntimeException("Error assigning value to object property", e);
					}
				},
				emptyValidator, changeListener);
	}

	@Override
	public VisCheckBox addProperty(VisTable table, String labelText, Supplier<Boolean> supplier, Consumer<Boolean> consumer,
								   InputValidator validator, Runnable changeListener) {
		PropertiesDialog.PropertyCheckBox checkBox = new PropertiesDialog.PropertyCheckBox(labelText, supplier.get()) {
			@Override
			public void propertyChanged() {
				// propertyChanged re-reads the supplier, so a change made to the object elsewhere
				// shows in the box instead of the last clicked state.
				setChecked(supplier.get());
			}
		};
		table.add(checkBox).left().expandX().row();

		// Added after construction, so it runs after the checkbox's own click handling, and
		// isChecked already holds the toggled state passed to the consumer.
		checkBox.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				consumer.accept(checkBox.isChecked());
				// changeListener may be null; the value has already been written either way.
				if (changeListener != null) {
					changeListener.run();
				}
			}
		});

		return checkBox;
	}

	@Override
	public String getLabelText(Field field, ObjectProperty annotation) {
		// An empty label in the annotation falls back to the field name, e.g. a field named
		// visible with label "" is shown as "visible".
		return annotation.label().equals("") ? field.getName() : annotation.label();
	}
}
