/*
 * Adds a label and an EditorLocalizationTextField to a table for a string bound by a getter and
 * setter. The overload that takes LocaId annotations builds the row. The string factory reaches it
 * when a field carries at least one LocaId entry.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.widget.EditorLocalizationTextField;

import java.lang.reflect.Field;

public class LocalizationPropertyFactory implements ObjectPropertyFactory<String, EditorLocalizationTextField> {

    @Override
    public EditorLocalizationTextField addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
        return null;
    }

    @Override
    public EditorLocalizationTextField addProperty(VisTable table, String name, Supplier<String> getter, Consumer<String> setter, InputValidator validator, Runnable changeListener) {
        return null;
    }

    /**
     * annotation must hold at least one entry, because annotation[0] is read unchecked. Only that
     * first entry configures the field.
     */
    public EditorLocalizationTextField addProperty(VisTable table, String name, Supplier<String> getter, Consumer<String> setter, Runnable changeListener, ObjectProperty.LocaId[] annotation) {
        VisLabel label = new VisLabel(name);
        label.setAlignment(Align.left);
        // top() pins the label to the upper edge of the row instead of centering it beside the
        // field.
        table.add(label).padRight(Padding).left().top();

        EditorLocalizationTextField editorLocalizationTextField =
                new EditorLocalizationTextField(annotation[0], getter, setter);

        // expandX gives the field the spare width, and row() closes the line so the next property
        // starts below.
        table.add(editorLocalizationTextField).left().expandX().row();

        return editorLocalizationTextField;
    }

}
