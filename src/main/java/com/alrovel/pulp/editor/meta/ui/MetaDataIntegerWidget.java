/*
 * An integer spinner bound to a MetaDataInteger. It starts at the stored value and copies the
 * spinner's value back on every text change.
 */
package com.alrovel.pulp.editor.meta.ui;

import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.spinner.IntSpinnerModel;
import com.kotcrab.vis.ui.widget.spinner.Spinner;
import com.alrovel.game.assets.meta.MetaDataInteger;

public class MetaDataIntegerWidget extends VisTable{

    public MetaDataIntegerWidget(MetaDataInteger metaDataInteger) {
        // Range is 0 to Integer.MAX_VALUE in steps of 1. super.textChanged() runs first so
        // getValue() already reflects the new text.
        IntSpinnerModel intModel = new IntSpinnerModel(metaDataInteger.integer, 0, Integer.MAX_VALUE, 1) {
            @Override
            public void textChanged() {
                super.textChanged();
                metaDataInteger.integer = getValue();
            }
        };
        Spinner selector = new Spinner("", intModel);
        add(selector);
    }
}
