/*
 * Base toolbar row that styles itself left-aligned with 2-unit vertical padding, then calls setup
 * from the constructor, before subclass field initializers run.
 */
package com.alrovel.pulp.editor;

import com.kotcrab.vis.ui.widget.VisTable;

public abstract class EditorButtonBar extends VisTable {

    protected EditorButtonBar() {
        super();
        left().padTop(2).padBottom(2);
        setBackground("select-box-list-bg");
        setup();
    }

    protected abstract void setup();

}
