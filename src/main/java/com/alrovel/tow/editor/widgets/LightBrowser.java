/*
 * Builds a scrollable, single-selection tree in the owner table, with every light shape type
 * except None listed under a non-selectable "lights" root, and turns tree selection changes into
 * callbacks. The tree's change listener reads the selected node's label text back into a
 * ShapeType. It then tells each registered listener the PointLight type and that shape, or the
 * None shape when nothing usable is selected. The class registers itself for edit-mode events but
 * does nothing when one arrives.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.ui.TreeTools;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTree;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.state.EditModeStateListener;
import com.alrovel.tow.level.LightLayer;

public class LightBrowser implements EditModeStateListener {

    private VisTree tree;
    /**
     * Last node the change listener saw as selected; clearSelection resets it so getSelectedNode
     * returns null afterwards.
     */
    private Tree.Node selectedNode;
    private ListenerTable<BiConsumer<LightLayer.Type, LightLayer.ShapeType>> selectionListeners = new ListenerTable<>();

    public LightBrowser(Table owner) {
        VisTable container = new VisTable();
        container.top().left();

        VisScrollPane scrollPane = new VisScrollPane(container);
        scrollPane.setFlickScroll(false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(false, false);

        owner.add(scrollPane).expand().fill().left().top();

        tree = new VisTree();
        tree.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // With an empty selection getLastSelected can be null, and both checks then fall
                // through to the None notification below.
                selectedNode = (Tree.Node) tree.getSelection().getLastSelected();
                if (selectedNode != null && !tree.getSelection().isEmpty()) {
                    VisLabel label = (VisLabel)selectedNode.getActor();
                    if (label != null) {
                        String labelText = label.getText().toString();
                        // Parsing works only because resetResourceView names each child label with
                        // shapeType.name(). A label whose text is not an enum constant, such as
                        // the root's "lights", would make valueOf throw IllegalArgumentException,
                        // which is why the root is made non-selectable.
                        selectLightType(LightLayer.Type.PointLight, LightLayer.ShapeType.valueOf(labelText));
                        return;
                    }
                }
                // Reached when the selection is empty or the node has no actor, so listeners learn
                // that no shape is chosen.
                selectLightType(LightLayer.Type.PointLight, LightLayer.ShapeType.None);
            }
        });

        tree.addListener(TreeTools.createNodeClickListener(tree, Functions.NOOP_RUNNABLE));

        // Must run after the tree is created, because it clears and refills that tree before it is
        // placed in the container.
        resetResourceView();
        container.add(tree).expand().fill();

        EditModes.addListener(this);
    }

    public void clearSelection() {
        tree.getSelection().clear();
        selectedNode = null;
    }

    public Tree.Node getSelectedNode() {
        return selectedNode;
    }

    public void resetResourceView() {
        tree.clearChildren();
        // Single selection keeps getLastSelected equal to the only selected node, which the change
        // listener relies on.
        tree.getSelection().setMultiple(false);

        Tree.Node node = new Tree.Node(new VisLabel("lights")) { };
        node.setSelectable(false);
        node.setExpanded(true);
        tree.add(node);

        for (LightLayer.ShapeType shapeType : LightLayer.ShapeType.values()) {
            if (shapeType != LightLayer.ShapeType.None) {
                VisLabel shapeNode = new VisLabel(shapeType.name());
                Tree.Node child = new Tree.Node(shapeNode) { };
                node.add(child);
            }
        }
    }

    public void onSelectLightType(BiConsumer<LightLayer.Type, LightLayer.ShapeType> onSelectLight) {
        selectionListeners.add(onSelectLight);
    }

    /**
     * Fans one selection out to every listener added through onSelectLightType, in the table's
     * order.
     */
    private void selectLightType(LightLayer.Type type, LightLayer.ShapeType shapeType) {
        selectionListeners.forEach(l -> l.accept(type, shapeType));
    }

    @Override
    public void onEditModeEntered(EditModes editMode, EditModes previousMode) {
    }
}
