/*
 * Shows an enum field as a label plus a select box that lists, by name, the constants of the
 * current value's enum type. The enum class is taken from the supplier's current value, so that
 * value must be non-null when the row is built. Each selection is turned back into a constant with
 * Enum.valueOf and handed to the consumer, followed by the optional change callback.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.properties.PropertiesDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

public class EnumPropertyFactory<T extends Enum<T>> implements ObjectPropertyFactory<T, VisSelectBox<String>> {
	@Override
	public VisSelectBox<String> addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
		ObjectProperty annotation = ObjectPropertyFactory.getAnnotation(field);
		String labelText = getLabelText(field, annotation);
		return addProperty(table, labelText,
				() -> {
					try {
						// Unchecked cast; the field's actual value decides which constants the
						// select box lists.
						return (T) field.get(object);
					} catch (IllegalAccessException e) {
						throw new GdxRuntimeException("Error assigning value to object property", e);
					}
				},
				e -> {
					try {
						field.set(object, e);
					} catch (IllegalAccessException ex) {
						throw new GdxRuntimeException("Error assigning value to object property", ex);
					}
				},
				emptyValidator, changeListener);
	}

	@Override
	public VisSelectBox<String> addProperty(VisTable table, String labelText, Supplier<T> supplier, Consumer<T> consumer,
                                         InputValidator validator, Runnable changeListener) {
		VisLabel label = new VisLabel(labelText);
		label.setAlignment(Align.left);
		table.add(label).padRight(Padding).left();

		// getDeclaringClass rather than getClass, so a constant with its own body still yields the
		// enum type itself.
		Class<T> e = supplier.get().getDeclaringClass();

		// valueOf maps a selected name back to its constant; for constants LOW and HIGH the list
		// built next reads "[LOW, HIGH]", is stripped to "LOW, HIGH" and split into {"LOW",
		// "HIGH"}.
		Function<String, T> valueOf = name -> Enum.valueOf(e, name);
		// Arrays.toString gives "[A, B, C]": strip the brackets and split into names
		String[] values = Arrays.toString(e.getEnumConstants()).replaceAll("^.|.$", "").split(", ");

		PropertiesDialog.PropertySelectBox<String> selectBox = new PropertiesDialog.PropertySelectBox<String>() {
			@Override
			public void propertyChanged() {
				// Refreshes the selection from the object when the property changes elsewhere.
				setSelected(supplier.get().toString());
			}
		};
		selectBox.setItems(values);

		// Set before the ChangeListener is added, so this initial selection neither writes back
		// nor fires the callback.
		selectBox .setSelected(supplier.get().toString());
		table.add(selectBox).left().expandX().row();
		selectBox .addListener(new ChangeListener() {
			@Override
			public void changed (ChangeListener.ChangeEvent changeEvent, Actor actor) {
				// The selected string must equal a constant's name for valueOf to resolve it.
				T e = valueOf.apply(selectBox.getSelection().first());
				consumer.accept(e);
				if (changeListener != null) {
					changeListener.run();
				}
			}
		});
		return selectBox;
	}
}
