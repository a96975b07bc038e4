/*
 * Adds a labelled, scrollable text editor for a string bound by a getter and setter. The editor is
 * a PropertiesDialog.PropertyTextField seeded with the getter's value. Its propertyChanged
 * override reloads the text from the getter, and a ChangeListener pushes each edit back through
 * the setter and then the change listener. The editor creates its own scroll pane, and the pane is
 * what goes into the table, while the editor itself is returned. The string factory reaches this
 * class for fields with a non-empty asTextArea array.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.form.SimpleFormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.properties.PropertiesDialog;

import java.lang.reflect.Field;

public class TextFieldPropertyFactory implements ObjectPropertyFactory<String, VisTextField> {

    @Override
    public VisTextField addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
        ObjectProperty property = ObjectPropertyFactory.getAnnotation(field);
        String label = getLabelText(field, property);
        // The field's asTextArea array is passed on so its first entry can size the pane. The
        // field must hold a String for the cast below.
        return addProperty(table, label, () -> {
            try {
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
        }, new SimpleFormValidator.EmptyInputValidator("Can't be empty"), changeListener, property.asTextArea());
    }

    @Override
    public VisTextField addProperty(VisTable table, String name, Supplier<String> getter, Consumer<String> setter, InputValidator validator, Runnable changeListener) {
        // A null annotation leaves the pane at its own size.
        return addProperty(table, name, getter, setter, validator, changeListener, null);
    }

    public VisTextField addProperty(VisTable table, String name, final Supplier<String> getter, final Consumer<String> setter, InputValidator validator, Runnable changeListener,
                                    ObjectProperty.TextArea[] annotation) {

        VisLabel label = new VisLabel(name);
        label.setAlignment(Align.left);
        // top() keeps the label at the upper edge of the row beside the taller pane.
        table.add(label).padRight(Padding).left().top();

        // The initial text is read only once, here. Later changes to the bound value appear only
        // when propertyChanged runs and reads the getter again.
        final PropertiesDialog.PropertyTextField editor = new PropertiesDialog.PropertyTextField(getter.get()) {
            @Override
            public void propertyChanged() {
                setText(getter.get());
            }
        };

        // The scroll pane wraps the editor, so the table receives the pane below. The editor is
        // still returned, so callers can reach its text.
        ScrollPane scrollPane = editor.createCompatibleScrollPane();

        editor.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Every change event copies the full current text to the setter, so the bound
                // value follows each edit as it happens. The change listener then runs if it is
                // non-null.
                setter.accept(editor.getText());
                if (changeListener != null) changeListener.run();
            }
        });

        // Width and height come from the first TextArea entry. Without an entry the pane keeps its
        // own size.
        if (annotation != null && annotation.length > 0) {
            // Example: an entry with width 300 and height 120 fixes the pane at 300 by 120.
            table.add(scrollPane).left().width(annotation[0].width()).height(annotation[0].height()).row();
        } else {
            table.add(scrollPane).left().row();
        }
        // The editor, not the scroll pane, is returned, which matches the VisTextField result
        // type.
        return editor;
    }

}
