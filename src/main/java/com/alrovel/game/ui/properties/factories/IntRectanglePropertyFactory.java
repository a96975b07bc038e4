/*
 * Shows an IntRectangle as four int rows, X, Y, Width and Height, each built by the int factory.
 * The reflective entry point fetches the rectangle through accessFieldObject and forwards the
 * field's IntSpinner annotations. Because the same array reaches every row, all four rows become
 * spinners, or all four become text fields. Each row reads and assigns one component of the
 * rectangle the getter returns, so an edit changes that object in place.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.Validators;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;

import java.lang.reflect.Field;

public class IntRectanglePropertyFactory implements ObjectPropertyFactory<IntRectangle, Actor> {

    /**
     * One int factory instance builds every component row.
     */
    IntPropertyFactory intPropertyBuilder = new IntPropertyFactory();

    @Override
    public Actor addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
        ObjectProperty property = ObjectPropertyFactory.getAnnotation(field);
        String label = getLabelText(field, property);
        // The same array reaches all four rows, so one min, max and step applies to x, y, width
        // and height alike.
        ObjectProperty.IntSpinner[] spinnerArr = property.asIntSpinner();
        return addProperty(table, label,
                () -> ObjectPropertyFactory.accessFieldObject(object, field, IntRectangle.class),
                (value) -> ObjectPropertyFactory.accessFieldObject(object, field, IntRectangle.class).set(value),
                emptyValidator, changeListener, spinnerArr);
    }

    @Override
    public Actor addProperty(VisTable table, String name, Supplier<IntRectangle> getter, Consumer<IntRectangle> setter, InputValidator validator, Runnable changeListener) {
        return addProperty(table, name, getter, setter, validator, changeListener, null);
    }

    /**
     * Name prefixes each label. For example, "Bounds" gives rows labelled "Bounds X: " through
     * "Bounds Height: ". The x and y come from orig, and width and height come from dims. Each row
     * reads the getter again on every access.
     */
    public Actor addProperty(VisTable table, String name, Supplier<IntRectangle> getter, Consumer<IntRectangle> setter, InputValidator validator, Runnable changeListener,
                             ObjectProperty.IntSpinner[] annotation) {
        // X
        intPropertyBuilder.addProperty(table, name + " X: ",
                () -> getter.get().orig.x,
                (value) -> getter.get().orig.x = value,
                Validators.INTEGERS, changeListener, annotation);

        // Y
        intPropertyBuilder.addProperty(table, name + " Y: ",
                () -> getter.get().orig.y,
                (value) -> getter.get().orig.y = value,
                Validators.INTEGERS, changeListener, annotation);

        // Width
        intPropertyBuilder.addProperty(table, name + " Width: ",
                () -> getter.get().dims.x,
                (value) -> getter.get().dims.x = value,
                Validators.INTEGERS, changeListener, annotation);

        // Height
        intPropertyBuilder.addProperty(table, name + " Height: ",
                () -> getter.get().dims.y,
                (value) -> getter.get().dims.y = value,
                Validators.INTEGERS, changeListener, annotation);

        // Callers get null rather than an actor, because the four rows are added straight into the
        // table.
        return null;
    }
}
