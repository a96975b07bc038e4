/*
 * A drop-down for a MetaDataEnum. It lists every constant of the stored enum's class and writes
 * the chosen constant back into enumData.anEnum when the selection changes.
 */
package com.alrovel.pulp.editor.meta.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.assets.meta.MetaDataEnum;

import java.util.Arrays;

public class MetaDataEnumWidget extends VisTable {

    public MetaDataEnumWidget(MetaDataEnum enumData) {
        // The constant list is built from the array's text form. For example "[A, B]" has its
        // first and last characters stripped to "A, B" and is then split into {"A", "B"}. This
        // matches valueOf below only while each constant's toString returns its name.
        String temp = Arrays.toString(enumData.anEnum.getClass().getEnumConstants()).replaceAll("^.|.$", "");
        String[] values = temp.split(", ");

        VisSelectBox<String> selectBox = new VisSelectBox<>();
        selectBox.setItems(values);
        selectBox.setSelected(enumData.anEnum.toString());
        add(selectBox).left().expandX().row();
        selectBox.addListener(new ChangeListener() {

            @Override
            public void changed (ChangeEvent changeEvent, Actor actor) {
                // The selected string is turned back into a constant of the same enum class,
                // replacing the held value in place.
                enumData.anEnum = Enum.valueOf(enumData.anEnum.getClass(), selectBox.getSelection().first());
            }
        });
    }
}
