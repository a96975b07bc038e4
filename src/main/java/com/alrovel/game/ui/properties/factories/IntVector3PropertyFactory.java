/*
 * Shows an IntVector3 as three int rows, X, Y and Z, built through the int factory. The reflective
 * entry point obtains the vector via accessFieldObject. Each row then reads and assigns one
 * component of whatever vector the getter returns, changing it in place. The reflective path
 * passes no IntSpinner annotations, so its rows are text fields.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.Validators;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;

import java.lang.reflect.Field;

public class IntVector3PropertyFactory implements ObjectPropertyFactory<IntVector3, Actor> {

    IntPropertyFactory intPropertyBuilder = new IntPropertyFactory();

    @Override
    public Actor addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
        ObjectProperty property = ObjectPropertyFactory.getAnnotation(field);
        String label = getLabelText(field, property);
        return addProperty(table, label,
                () -> ObjectPropertyFactory.accessFieldObject(object, field, IntVector3.class),
                (value) -> ObjectPropertyFactory.accessFieldObject(object, field, IntVector3.class).set(value),
                emptyValidator, changeListener);
    }

    @Override
    public Actor addProperty(VisTable table, String name, Supplier<IntVector3> getter, Consumer<IntVector3> setter, InputValidator validator, Runnable changeListener) {
        // Null spinner annotations send every component row down the int factory's text-field
        // path.
        return addProperty(table, name, getter, setter, validator, changeListener, null);
    }

    /**
     * A non-empty spinner array turns all three rows into spinners that share the first entry's
     * min, max and step. For example, name "Pos" yields rows "Pos X: ", "Pos Y: " and "Pos Z: ".
     */
    public Actor addProperty(VisTable table, String name, Supplier<IntVector3> getter, Consumer<IntVector3> setter, InputValidator validator, Runnable changeListener,
                             ObjectProperty.IntSpinner[] spinner) {
        // X
        intPropertyBuilder.addProperty(table, name + " X: ",
                () -> getter.get().x,
                (value) -> getter.get().x = value,
                Validators.INTEGERS, changeListener,
                spinner);

        // Y
        intPropertyBuilder.addProperty(table, name + " Y: ",
                () -> getter.get().y,
                (value) -> getter.get().y = value,
                Validators.INTEGERS, changeListener,
                spinner);

        // Z
        intPropertyBuilder.addProperty(table, name + " Z: ",
                () -> getter.get().z,
                (value) -> getter.get().z = value,
                Validators.INTEGERS, changeListener
                , spinner);

        // Null is returned because the three rows sit directly in the table.
        return null;
    }

}
