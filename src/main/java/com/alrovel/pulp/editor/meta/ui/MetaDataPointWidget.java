/*
 * Two labelled spinners, X and Y on separate rows, that read and write metaDataPoint.point's
 * fields in place through getter and setter lambdas.
 */
package com.alrovel.pulp.editor.meta.ui;

import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.game.ui.widget.EditorIntSpinner;

public class MetaDataPointWidget extends VisTable {
    public MetaDataPointWidget(MetaDataPoint metaDataPoint) {
        EditorIntSpinner xValue = new EditorIntSpinner(() -> metaDataPoint.point.x, value -> {
            metaDataPoint.point.x = value;
        });
        add(new VisLabel("X: "));
        add(xValue).row();

        EditorIntSpinner yValue = new EditorIntSpinner(() -> metaDataPoint.point.y, value -> {
            metaDataPoint.point.y = value;
        });
        add(new VisLabel("Y: "));
        add(yValue).row();
    }
}
