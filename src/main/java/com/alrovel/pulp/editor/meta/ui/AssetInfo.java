/*
 * A dark, padded panel of three left-aligned labels showing an asset's name, a mouse X/Y position
 * and a distance, each rewritten in full by its setter.
 */
package com.alrovel.pulp.editor.meta.ui;

import com.badlogic.gdx.graphics.Color;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.editor.meta.MetaDataEditor;

public class AssetInfo extends VisTable {
    private VisLabel assetName = new VisLabel("Name: ");
    private VisLabel mousePosition;
    private VisLabel mouseDistance;

    public AssetInfo() {
        add(assetName).left().row();
        mousePosition = new VisLabel("X: Y:");
        add(mousePosition).left().row();
        mouseDistance = new VisLabel("Distance: 0");
        add(mouseDistance).left().row();

        // The white rectangle drawable is tinted by the table's color, which turns it into the
        // dark grey background.
        setBackground(MetaDataEditor.uiStyles.genericWhiteRect);
        setColor(new Color(0.2f,0.2f,0.2f,1f));

        pad(5);
    }

    public void setAssetName(String name) {
        this.assetName.setText("Name: " + name);
    }

    /**
     * Both setters take ints, so callers round or truncate positions before display.
     */
    public void setMousePosition(int x, int y) {
        mousePosition.setText("X: " + x + " Y: " + y);
    }

    public void setMouseDistance(int dist) {
        mouseDistance.setText("Distance: " + dist);
    }
}
