/*
 * Builds a TreeLayout for a behaviour tree. It copies the node hierarchy into a layout tree,
 * starting at the given root and walking composite and decorator children recursively. It then
 * pairs that tree with font-based node sizes and fixed spacing. The result is what
 * BTreeDebugHelper stores and BTreeDebugRenderer draws.
 */
package com.alrovel.pulp.gameplay.ai.debug.btree;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.btree.CompositeNode;
import com.alrovel.pulp.gameplay.btree.DecoratorNode;
import com.alrovel.pulp.gameplay.btree.Node;

import org.abego.treelayout.Configuration;
import org.abego.treelayout.TreeLayout;
import org.abego.treelayout.util.DefaultConfiguration;
import org.abego.treelayout.util.DefaultTreeForTreeLayout;

public class BTreeLayoutFactory {

    public static TreeLayout<Node> createLayoutTreeFromNode(Node node, BitmapFont font) {

        DefaultTreeForTreeLayout<Node> tree = new DefaultTreeForTreeLayout<Node>(node);
        traverseAddChildren(node, tree);

        // Levels are 40 units apart and sibling boxes 20 units apart. The root is placed at the
        // bottom in the layout's y-down coordinates, so the y-up debug camera shows it at the top.
        DefaultConfiguration<Node> configuration = new DefaultConfiguration<Node>(40, 20, Configuration.Location.Bottom);
        return new TreeLayout<Node>(tree, new BTreeExtentProvider(font), configuration);
    }


    /**
     * Mirrors the behaviour tree into the layout tree depth-first. Composite nodes add all their
     * children in array order. A decorator adds its single child, or nothing when that child is
     * null. Any other node is treated as a leaf.
     */
    private static void traverseAddChildren(Node parent, DefaultTreeForTreeLayout<Node> tree) {

        if (parent instanceof CompositeNode) {
            CompositeNode compositeNode = (CompositeNode) parent;
            Array<Node> children = compositeNode.getChildren();
            for (int i = 0; i < children.size; i++) {
                Node childNode = children.get(i);
                tree.addChild(parent, childNode);
                traverseAddChildren(childNode, tree);
            }
        } else if (parent instanceof DecoratorNode) {
            DecoratorNode decoratorNode = (DecoratorNode) parent;
            Node childNode = decoratorNode.getChildNode();
            if (childNode == null)
                return;
            tree.addChild(parent, childNode);
            traverseAddChildren(childNode, tree);
        }
    }
}
