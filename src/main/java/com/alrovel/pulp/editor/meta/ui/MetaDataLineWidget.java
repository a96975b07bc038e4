/*
 * Shows a MetaDataLine as one row per point, each with X and Y spinners. The spinners read and
 * write that IntVector2's fields directly through lambdas.
 */
package com.alrovel.pulp.editor.meta.ui;

import com.badlogic.gdx.math.IntVector2;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.assets.meta.MetaDataLine;
import com.alrovel.game.ui.widget.EditorIntSpinner;

public class MetaDataLineWidget extends VisTable {
    public MetaDataLineWidget(MetaDataLine metaDataLine) {

        // The rows are fixed when the widget is built; points added to or removed from the line
        // later appear only once a new widget is made.
        for(IntVector2 point : metaDataLine.points) {
            addPointWidget(point);
            row();
        }
    }

    private void addPointWidget(IntVector2 point) {
        // The getter and setter lambdas capture the point object itself, so edits change the
        // line's own points rather than copies.
        EditorIntSpinner xValue = new EditorIntSpinner(() -> point.x, value -> point.x = value);
        add(new VisLabel("X: "));
        add(xValue).width(100);
        EditorIntSpinner yValue = new EditorIntSpinner(() -> point.y, value -> point.y = value);
        add(new VisLabel("Y: "));
        add(yValue).width(100);
    }
}
