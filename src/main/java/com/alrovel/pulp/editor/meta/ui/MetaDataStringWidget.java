/*
 * A single text field bound to a MetaDataString through a getter and a setter lambda, so typing
 * writes straight into its string field.
 */
package com.alrovel.pulp.editor.meta.ui;

import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.assets.meta.MetaDataString;
import com.alrovel.game.ui.widget.EditorTextField;

public class MetaDataStringWidget extends VisTable {

    private MetaDataString metaDataString;

    public MetaDataStringWidget(MetaDataString metaDataString) {
        this.metaDataString = metaDataString;

        EditorTextField textField = new EditorTextField(() -> metaDataString.string, text-> metaDataString.string = text);
        add(textField);

    }
}
