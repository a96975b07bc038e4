/*
 * Builds an editor for a string value, choosing the widget from the field's ObjectProperty
 * annotation. The reflective entry point reads and writes the field by reflection, requires a
 * non-empty value through EmptyInputValidator, and passes the annotation on. The last overload
 * hands off to the file picker, text area, drop-down or localization factory when the matching
 * array is non-empty, checked in that order. Otherwise it adds a label with an EditorTextField.
 * The int factory also uses this class for its text rows and passes no annotation.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.form.SimpleFormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.widget.EditorTextField;

import java.lang.reflect.Field;

public class StringPropertyFactory implements ObjectPropertyFactory<String, Actor> {

    /**
     * Delegates for annotated string fields. Each is created once per factory and reused for every
     * row it builds.
     */
    private final FilePickerPropertyFactory filePickerPropertyFactory = new FilePickerPropertyFactory();
    private final TextFieldPropertyFactory textFieldPropertyFactory = new TextFieldPropertyFactory();
    private final DropDownListPropertyFactory dropDownListPropertyFactory = new DropDownListPropertyFactory();
    private final LocalizationPropertyFactory localizationPropertyFactory = new LocalizationPropertyFactory();

    @Override
    public Actor addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
        ObjectProperty property = ObjectPropertyFactory.getAnnotation(field);
        String label = getLabelText(field, property);
        return addProperty(table, label, () -> {
            try {
                // The cast assumes a String field; a field of another type fails here with
                // ClassCastException when the row reads its value.
                return (String) field.get(object);
            } catch (IllegalAccessException e) {
                throw new GdxRuntimeException("Error assigning value to object property", e);
            }
        }, (value) -> {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new GdxRuntimeException("Error assigning value to object property", e);
            }
        }, new SimpleFormValidator.EmptyInputValidator("Can't be empty"), changeListener, property);
    }

    @Override
    public Actor addProperty(VisTable table, String name, Supplier<String> getter, Consumer<String> setter, InputValidator validator, Runnable changeListener) {
        // With no annotation, every call goes straight to the plain text field below.
        return addProperty(table, name, getter, setter, validator, changeListener, null);
    }

    public Actor addProperty(VisTable table, String name, Supplier<String> getter, Consumer<String> setter, InputValidator validator, Runnable changeListener,
                             ObjectProperty annotation) {

        // Only the first non-empty array counts. For example, a field marked both as file picker
        // and as text area gets the file picker, because that check runs first.
        if (annotation != null) {
            if (annotation.asFilePicker().length != 0) {
                return filePickerPropertyFactory.addProperty(table, name, getter, setter, validator, changeListener, annotation.asFilePicker());
            }
            if (annotation.asTextArea().length != 0) {
                return textFieldPropertyFactory.addProperty(table, name, getter, setter, validator, changeListener, annotation.asTextArea());
            }
            if (annotation.asDropDownList().length != 0) {
                return dropDownListPropertyFactory.addProperty(table, name, getter, setter, validator, changeListener, annotation.asDropDownList());
            }
            // The localization delegate takes no validator, so the validator given here does not
            // reach that widget.
            if (annotation.asLocaId().length != 0) {
                return localizationPropertyFactory.addProperty(table, name, getter, setter, changeListener, annotation.asLocaId());
            }
        }

        VisLabel label = new VisLabel(name);
        label.setAlignment(Align.left);
        // Plain fallback: the label takes a left cell with Padding on its right, and the text
        // field takes the next cell.
        table.add(label).padRight(Padding).left();

        EditorTextField editorTextField = new EditorTextField(validator,
                getter,
                (string) -> {
                    // The setter runs before the listener, so listeners see the stored value. A
                    // null listener is skipped.
                    setter.accept(string);
                    if (changeListener != null) changeListener.run();
                });
        // expandX gives the field the leftover width, and row() starts a new row for the next
        // property.
        table.add(editorTextField).left().expandX().row();
        return editorTextField;
    }

}
