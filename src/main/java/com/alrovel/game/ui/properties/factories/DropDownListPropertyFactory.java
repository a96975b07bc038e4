/*
 * Shows a String field as a label plus a drop-down whose entries come from a static registry of
 * list suppliers keyed by list type. The reflective overload passes the field's DropDownList
 * annotation, which picks the list type and whether a " None" entry stands for null. The
 * six-argument overload passes no annotation, giving the empty None list. The mapping between null
 * and " None" sits in the supplier and consumer wrapped around the EditorDropDownList, and the
 * change callback runs after each write.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.form.SimpleFormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.widget.EditorDropDownList;

import java.lang.reflect.Field;

public class DropDownListPropertyFactory implements ObjectPropertyFactory<String, EditorDropDownList> {
	@Override
	public EditorDropDownList addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
		ObjectProperty annotation = ObjectPropertyFactory.getAnnotation(field);
		String labelText = getLabelText(field, annotation);
		return addProperty(table, labelText,
				() -> {
					try {
						return (String) field.get(object);
					} catch (IllegalAccessException e) {
						throw new GdxRuntimeException("Error assigning value to object property", e);
					}
				},
				s -> {
					try {
						field.set(object, s);
					} catch (IllegalAccessException e) {
						throw new GdxRuntimeException("Error assigning value to object property", e);
					}
				},
				new SimpleFormValidator.EmptyInputValidator("Can't be empty"), changeListener, annotation.asDropDownList());

	}

	@Override
	public EditorDropDownList addProperty(VisTable table, String labelText, Supplier<String> supplier, Consumer<String> consumer,
										  InputValidator validator, Runnable changeListener) {
		return addProperty(table, labelText, supplier, consumer, validator, changeListener, null);
	}

	public EditorDropDownList addProperty(VisTable table, String labelText, Supplier<String> supplier, Consumer<String> consumer,
							   InputValidator validator, Runnable changeListener, ObjectProperty.DropDownList[] annotation) {
		VisLabel label = new VisLabel(labelText);
		label.setAlignment(Align.left);
		table.add(label).padRight(Padding).left();
		// A null annotation array means the None list without a None option. Otherwise it must
		// hold at least one element, and only the first is used.
		DropDownSuppliers.ListType type = annotation != null ? annotation[0].listType() : DropDownSuppliers.ListType.None;
		boolean addNoneOption = annotation != null && annotation[0].addNoneOption();
		// The list is fetched once, here, so entries a supplier would return later do not appear
		// in this drop-down.
		String[] list = DropDownSuppliers.getList(type);
		// Prepend a " None" entry that maps to a null value
		if (addNoneOption) {
			// Example: a list ["A", "B"] becomes [" None", "A", "B"].
			String[] newList = new String[list.length + 1];
			newList[0] = " None";
			for (int i = 0; i < list.length; i++) {
				newList[i + 1] = list[i];
			}
			list = newList;
		}
		EditorDropDownList dropDownList = new EditorDropDownList(list,
				() -> {
					String value = supplier.get();
					// A null field value is shown as " None" only when that option exists;
					// otherwise null is passed through unchanged.
					if (value == null && addNoneOption) {
						return " None";
					} else {
						return value;
					}
				},
				(String s) -> {
					// With the option on, both a null selection and " None" store null; with it
					// off, every string, " None" included, is stored as is.
					if (addNoneOption && (s == null || s.equals(" None"))) {
						consumer.accept(null);
					} else {
						consumer.accept(s);
					}
					// Optional callback, run after every write.
					if (changeListener != null) {
						changeListener.run();
					}
				});
		table.add(dropDownList).left().expandX().row();
		return dropDownList;
	}

	/**
	 * A process-wide registry shared by every drop-down; suppliers run on each getList call, so
	 * they can return current data.
	 */
	public static class DropDownSuppliers {
		public enum ListType {
			Generators,
			Perks,
			PerkEventEffects,
			EventEffects,
			CharacterIds,
			Events,
			EventLocations,
			EventLocationGroups,
			Languages,
			Adventures,
			AreaEffectGroups,
			None
		}

		/**
		 * Only None is registered up front; every other type needs an addSupplier call before a
		 * drop-down of that type is built, because getList calls get on whatever the map returns.
		 */
		private static ObjectMap<ListType, Supplier<String[]>> suppliers = new ObjectMap<ListType, Supplier<String[]>>();

		static {
			suppliers.put(ListType.None, () -> new String[]{});
		}

		public static void addSupplier(ListType id, Supplier<String[]> listSupplier) {
			// Registering a type again replaces its earlier supplier.
			suppliers.put(id, listSupplier);
		}

		public static String[] getList(ListType id) {
			return suppliers.get(id).get();
		}

		public static Supplier<String[]> getSupplier(ListType id) {
			// ObjectMap returns null for a type that has no registered supplier.
			return suppliers.get(id);
		}
	}

}
