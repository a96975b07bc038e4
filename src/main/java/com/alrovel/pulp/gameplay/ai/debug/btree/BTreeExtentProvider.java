/*
 * Tells the tree layout how large each node box is. The width follows the node's toString text
 * measured in the given font, and every box has the same fixed height.
 */
package com.alrovel.pulp.gameplay.ai.debug.btree;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.alrovel.pulp.gameplay.btree.Node;

import org.abego.treelayout.NodeExtentProvider;

public class BTreeExtentProvider implements NodeExtentProvider<Node> {

    private BitmapFont font;
    private GlyphLayout glyphLayout;

    public BTreeExtentProvider(BitmapFont font) {
        this.font = font;
        // One GlyphLayout is reused for every measurement. Its initial text is replaced by each
        // setText call.
        this.glyphLayout = new GlyphLayout(font, "Some Text");
    }


    public double getWidth(Node node) {

        glyphLayout.setText(font, node.toString());
        // Adds 10 units of padding to the text width, with a floor of 60. Text 30 wide gives a
        // 60-wide box; text 80 wide gives 90.
        return Math.max(glyphLayout.width + 10, 60);
    }


    public double getHeight(Node treeNode) {
        return 40;
    }
}
