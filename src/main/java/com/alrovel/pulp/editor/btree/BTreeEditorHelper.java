/*
 * Edits one behaviour tree and turns mouse and key input into selection, clipboard, reordering and
 * camera changes. Tree edits only set layoutNeedsRefresh, and the layout is rebuilt lazily by
 * getTreeLayout. Hit-testing and camera centring read the node bounds in currentTreeLayout. A
 * selected node is flagged by setting its last status to Success, and that flag is cleared with
 * null when another node is selected or the node is cut. File methods read and write the tree as
 * annotated JSON. They register every Node subclass from ClassCache whose name contains
 * "btree.nodes", and they require BTreeEditor.ui and BTreeEditor.configuration to be set first.
 */
package com.alrovel.pulp.editor.btree;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.system.ClassCache;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.gameplay.ai.debug.btree.BTreeLayoutFactory;
import com.alrovel.pulp.gameplay.btree.CloneableNode;
import com.alrovel.pulp.gameplay.btree.CompositeNode;
import com.alrovel.pulp.gameplay.btree.DecoratorNode;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.standard.Behaviour;
import com.alrovel.tow.editor.EditorFileOperations;

import java.awt.geom.Rectangle2D;

import org.abego.treelayout.TreeLayout;

public class BTreeEditorHelper extends InputAdapter {

    /**
     * Root of the tree being edited; null until openFile or newEmptyFile succeeds.
     */
    private Behaviour currentBehaviourTree;
    /**
     * Maps each node to its bounds in world coordinates; can be stale while layoutNeedsRefresh is
     * set.
     */
    private TreeLayout<Node> currentTreeLayout;
    private Node currentlySelectedNode = null;
    /**
     * After cutNode or copyNode, at most one of these two clipboards is non-null. The cut
     * clipboard holds the detached node itself.
     */
    private Node cutClipboard;
    /**
     * Holds the live copied node, not a snapshot. Cloning happens at paste time, so edits made to
     * the original after copying show up in later pastes.
     */
    private CloneableNode copyClipboard;
    private boolean layoutNeedsRefresh;

    private BitmapFont font;
    private OrthographicCamera camera;
    private Vector3 coords = new Vector3();
    private IntVector2 mouseDownPosition = new IntVector2();
    private IntVector2 mouseUpPosition = new IntVector2();
    /**
     * Double-click state. Times come from BTreeEditor.ui.renderTime in seconds, and two releases
     * count as a double-click only if they are at most doubleClickDeltaTime (0.5 s) apart.
     */
    private long mouseLeftClickCounter = 0;
    private float lastMouseLeftClickTime = 0f;
    private static final float doubleClickDeltaTime = 0.5f;
    /**
     * Target of saveFile; null for a new tree that has not been saved yet.
     */
    private FileHandle currentBehaviourFile;

    public BTreeEditorHelper(BitmapFont font, OrthographicCamera camera) {
        this.font = font;
        this.camera = camera;
    }

    /**
     * Returns null when no tree is loaded, and rebuilds the layout first if an edit flagged it.
     */
    public TreeLayout<Node> getTreeLayout() {
        if (currentBehaviourTree == null) return null;

        if (layoutNeedsRefresh) {
            refreshLayout();
        }

        return currentTreeLayout;
    }

    public Node getCurrentBehaviourTree() {
        return currentBehaviourTree;
    }

    private void refreshLayout() {
        layoutNeedsRefresh = false;
        currentTreeLayout = BTreeLayoutFactory.createLayoutTreeFromNode(currentBehaviourTree, font);
    }

    /**
     * Reads the last built layout without refreshing it and returns the first node whose box
     * contains the world point, or null.
     */
    public Node getNodeFromMousePosition(int x, int y) {
        if (currentTreeLayout == null) return null;

        for (Node node : currentTreeLayout.getNodeBounds().keySet()) {
            Rectangle2D.Double box = currentTreeLayout.getNodeBounds().get(node);
            if (box.contains(x, y))
                return node;
        }

        return null;
    }

    // Menu Actions
    public void deleteNode() {
        // Any Behaviour node, including the root, is protected. The removed node is discarded
        // rather than kept in a clipboard.
        if (currentlySelectedNode == null || currentlySelectedNode instanceof Behaviour) return ;

        Node parentNode = retrieveParentNodeOf(currentlySelectedNode);

        cutNodeFrom(currentlySelectedNode, parentNode);

        currentlySelectedNode = null;
    }

    public void cutNode() {
        // The root Behaviour can't be cut.
        if (currentlySelectedNode == null || currentlySelectedNode == currentBehaviourTree) return;

        Node parentNode = retrieveParentNodeOf(currentlySelectedNode);

        cutClipboard = cutNodeFrom(currentlySelectedNode, parentNode);
        // Clearing the copy clipboard makes pasteNode use the cut node, because pasteNode checks
        // the copy clipboard first.
        copyClipboard = null;

        currentlySelectedNode = null;
    }

    public void copyNode() {
        if (currentlySelectedNode == null) return;

        // Throws ClassCastException if the selected node does not implement CloneableNode.
        copyClipboard = (CloneableNode)currentlySelectedNode;
        cutClipboard = null;
    }

    public void pasteNode() {
        if (currentlySelectedNode == null) return;

        // The copy branch clones on every paste, so one copy can be pasted many times. A composite
        // target appends the node as its last child, while a decorator accepts it only when it has
        // no child. If the target is neither, nothing is added but the layout is still flagged.
        if (copyClipboard != null) {

            if (currentlySelectedNode instanceof CompositeNode) {
                CompositeNode compositeNode = (CompositeNode)currentlySelectedNode;
                compositeNode.addChild(copyClipboard.getClone());
            }
            else if (currentlySelectedNode instanceof DecoratorNode) {
                DecoratorNode decoratorNode = (DecoratorNode)currentlySelectedNode;
                if (decoratorNode.getChildNode() != null) {
                    BTreeEditor.log.info("Can't paste as this node already has a child.");
                    return;
                }

                decoratorNode.setChildNode(copyClipboard.getClone());
            }
            layoutNeedsRefresh = true;
        }
        else if (cutClipboard != null) {

            if (currentlySelectedNode instanceof CompositeNode) {
                CompositeNode compositeNode = (CompositeNode)currentlySelectedNode;
                compositeNode.addChild(cutClipboard);
            }
            else if (currentlySelectedNode instanceof DecoratorNode) {
                DecoratorNode decoratorNode = (DecoratorNode)currentlySelectedNode;
                if (decoratorNode.getChildNode() != null) {
                    BTreeEditor.log.info("Can't paste as this node already has a child.");
                    return;
                }

                decoratorNode.setChildNode(cutClipboard);
            }
            else {
                // Pasting onto a node that takes no children keeps the cut node in the clipboard
                // for another try.
                return;
            }
            // A cut node is pasted at most once, because it is a single instance that now lives in
            // the tree.
            cutClipboard = null;

            layoutNeedsRefresh = true;
        }
    }

    // removes the node from its parent and returns it
    private Node cutNodeFrom(Node nodeToCut, Node parentNode) {
        // For the root, parentNode is null and nothing is detached. Both callers pass the selected
        // node as nodeToCut, and the composite case removes currentlySelectedNode by identity.
        if (parentNode != null) {
            if (parentNode instanceof CompositeNode) {
                CompositeNode compositeNode = (CompositeNode)parentNode;
                Array<Node> children = compositeNode.getChildren();
                children.removeValue(currentlySelectedNode, true);
            }
            else if (parentNode instanceof DecoratorNode) {
                DecoratorNode decoratorNode = (DecoratorNode)parentNode;
                decoratorNode.setChildNode(null);
            }
            layoutNeedsRefresh = true;
        }

        // Clears the selection flag so the detached node does not keep looking selected after it
        // is pasted.
        nodeToCut.setLastStatus(null);
        return nodeToCut;
    }

    public void moveNodeLeft() {
        if (currentlySelectedNode == null) return;
        Node parent = retrieveParentNodeOf(currentlySelectedNode);

        // Only composite children can be reordered; for the root, parent is null and instanceof
        // fails. For example, a child at index 2 is removed and then reinserted at index 1, which
        // swaps it with its left sibling.
        if (parent instanceof CompositeNode) {
            CompositeNode compositeNode = (CompositeNode)parent;
            int index = compositeNode.getChildren().indexOf(currentlySelectedNode, true);
            if (index == 0) return;
            compositeNode.getChildren().removeValue(currentlySelectedNode, true);
            compositeNode.getChildren().insert(index - 1, currentlySelectedNode);
            layoutNeedsRefresh = true;
        }
    }

    public void moveNodeRight() {
        if (currentlySelectedNode == null) return;
        Node parent = retrieveParentNodeOf(currentlySelectedNode);

        if (parent instanceof CompositeNode) {
            CompositeNode compositeNode = (CompositeNode)parent;
            int index = compositeNode.getChildren().indexOf(currentlySelectedNode, true);
            // Stops at the last index; otherwise index + 1 is valid once the node has been removed
            // and the list is one shorter.
            if (index == compositeNode.getChildren().size - 1) return;
            compositeNode.getChildren().removeValue(currentlySelectedNode, true);
            compositeNode.getChildren().insert(index + 1, currentlySelectedNode);
            layoutNeedsRefresh = true;
        }
    }

    /**
     * A composite appends the node, a decorator takes it only when it has no child, and any other
     * selected node drops it. The layout is flagged in every case.
     */
    public void insertNode(Node node) {
        if (currentlySelectedNode == null) return;

        if(currentlySelectedNode instanceof CompositeNode) {
            CompositeNode compositeNode = (CompositeNode)currentlySelectedNode;
            compositeNode.addChild(node);
        }

        if (currentlySelectedNode instanceof DecoratorNode) {
            DecoratorNode decoratorNode = (DecoratorNode)currentlySelectedNode;
            if (decoratorNode.getChildNode() == null)
                decoratorNode.setChildNode(node);
            else
                BTreeEditor.log.info("DecoratorNode already has a child node. Can't insert node.");
        }

        layoutNeedsRefresh = true;
    }

    /**
     * Returns null for the root and for any node that is not in the tree.
     */
    private Node retrieveParentNodeOf(Node node) {
        if (currentBehaviourTree == node) return null;
        return recursivelyFindParentOf(node, currentBehaviourTree);
    }

    /**
     * Searches depth-first, comparing by identity. For a decorator with no child, the recursive
     * call gets null, matches neither branch, and returns null.
     */
    private Node recursivelyFindParentOf(Node toFind, Node searchNode) {
        if (searchNode instanceof CompositeNode) {
            CompositeNode compositeNode = (CompositeNode)searchNode;
            Array<Node> children = compositeNode.getChildren();

            for(int i = 0; i < children.size; i++) {
                Node childNode = children.get(i);
                if (childNode == toFind) return searchNode;

                Node result = recursivelyFindParentOf(toFind, childNode);
                if (result != null) return result;
            }
        }
        else if (searchNode instanceof DecoratorNode) {
            DecoratorNode decoratorNode = (DecoratorNode)searchNode;
            Node childNode = decoratorNode.getChildNode();
            if (childNode == toFind) return searchNode;

            Node result = recursivelyFindParentOf(toFind, childNode);
            if (result != null) return result;
        }

        return null;
    }

    public void openFile (FileHandle file) {
        Behaviour behaviour = loadBehaviourFromFile(file);
        // If loading fails, the current tree, file and selection stay unchanged.
        if (behaviour == null) return;

        currentBehaviourTree = behaviour;
        currentBehaviourTree.reset();
        currentlySelectedNode = null;

        // The layout is built before centerCamera, because centerCamera reads the root's box from
        // currentTreeLayout.
        refreshLayout();
        centerCamera();

        currentBehaviourFile = file;

        updateWindowTitle(false);

        // Both calls dereference the static BTreeEditor fields, so BTreeEditorUI must have been
        // constructed first.
        BTreeEditor.configuration.addRecentBehaviourFile(file.path());
        BTreeEditor.ui.refreshRecentList();
    }

    private Behaviour loadBehaviourFromFile(FileHandle file) {
        try {
            Behaviour behaviour = AnnotatedJson.read(file, Behaviour.class, json -> {
                // Registering the Node subclasses lets the reader build the concrete node types
                // stored in the file. Any exception is logged and turned into a null result.
                AnnotatedJson.registerSubclasses(json, Node.class, ClassCache.get(), filter -> filter.contains("btree.nodes"));
            });

            return behaviour;
        }
        catch (Exception e) {
            BTreeEditor.log.error("Error loading btree file", e);
        }

        return null;
    }

    /**
     * Reads a standalone subtree rooted at any Node type, without touching the editor state;
     * returns null on error.
     */
    public Node loadPrefabFromFile(FileHandle file) {
        try {
            Node node = AnnotatedJson.read(file, Node.class, json -> {
                AnnotatedJson.registerSubclasses(json, Node.class, ClassCache.get(), filter -> filter.contains("btree.nodes"));
            });

            return node;
        }
        catch (Exception e) {
            BTreeEditor.log.error("Error loading prefab file", e);
        }

        return null;
    }

    /**
     * Returns false when the tree has never been saved, so the caller can fall back to Save As.
     */
    public boolean saveFile() {
        if (currentBehaviourFile != null) {
            saveAsFile(currentBehaviourFile);
            return true;
        }
        return false;
    }

    public void saveAsFile (FileHandle file) {
        // saveNodeAsFile only logs write errors, so the path is recorded as current and recent
        // regardless.
        saveNodeAsFile(currentBehaviourTree, file);

        BTreeEditor.configuration.addRecentBehaviourFile(file.path());
        currentBehaviourFile = file;

        updateWindowTitle(false);
    }

    public void saveCurrentNodeAsPrefab() {
        if (currentlySelectedNode == null) return;

        // The callback reads currentlySelectedNode when the dialog is confirmed, not when it
        // opens, so the node saved is whatever is selected at that moment.
        EditorFileOperations.showSaveFileDialog(BTreeEditor.ui.stage, "./prototype/prefabs/", "node.json", new String[]{"json"},
            file -> BTreeEditor.bTreeEditorHelper.saveNodeAsFile(currentlySelectedNode, file));
    }

    private <T extends Node> void saveNodeAsFile(T node, FileHandle file) {
        try {
            // Uses Node.class as the declared type and registers the same subclasses as the two
            // readers.
            AnnotatedJson.write(file, node, Node.class, json -> {
                AnnotatedJson.registerSubclasses(json, Node.class, ClassCache.get(), filter -> filter.contains("btree.nodes"));
            });
        }
        catch (Exception e) {
            BTreeEditor.log.error("Error loading btree file", e);
        }
    }

    public void newEmptyFile () {
        Behaviour emptyBehaviour = new Behaviour();
        // Selects the new root straight away by giving it the Success flag, so insert and paste
        // can target it at once.
        emptyBehaviour.setLastStatus(Node.NodeStatus.Success);

        currentBehaviourTree = emptyBehaviour;
        currentlySelectedNode = emptyBehaviour;
        // With no file, saveFile returns false and the window title shows "Unnamed Behaviour"
        // until Save As is used.
        currentBehaviourFile = null;

        refreshLayout();
        centerCamera();

        updateWindowTitle(false);
    }





    public void resize (int width, int height) {
        // Matching the viewport to the window in pixels gives one world unit per pixel at zoom 1.
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.update();
    }

    private void centerCamera() {
        if (currentBehaviourTree == null) return;

        // Uses currentTreeLayout directly, which is set whenever currentBehaviourTree is, through
        // openFile or newEmptyFile.
        Rectangle2D.Double box = currentTreeLayout.getNodeBounds().get(currentBehaviourTree);

        camera.position.set((float)(box.x + box.width / 2), (float)(box.y + box.height / 2), 0);
        camera.zoom = 1;
        camera.update();
    }


    // InputProcessor:

    @Override
    public boolean scrolled (float amountX, float amount) {
        // Ignores the size of the scroll and only uses its sign. A scroll up from zoom 1 gives
        // 0.5, which magnifies the view, and a scroll down gives 2.
        if (amount < 0) {
            camera.zoom /= 2;
            camera.update();
        }
        if (amount > 0) {
            camera.zoom *= 2;
            camera.update();
        }

        return super.scrolled(amountX, amount);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Scaling by zoom keeps the content under the cursor. Y is added because screen y grows
        // downward while world y grows upward. A drag with any button pans.
        camera.position.x -= Gdx.input.getDeltaX()*camera.zoom;
        camera.position.y += Gdx.input.getDeltaY()*camera.zoom;
        camera.update();

        return true;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Records every press so touchUp can tell a click from a drag.
        mouseDownPosition.set(screenX, screenY);

        if (button == Input.Buttons.LEFT) {
            coords.set(screenX, screenY, 0);
            camera.unproject(coords);

            // The click is converted to world coordinates first, because node bounds live in world
            // space. Clicking empty space leaves the current selection unchanged.
            Node node = getNodeFromMousePosition((int)coords.x, (int)coords.y);
            if (node != null) {
                if (currentlySelectedNode != null)
                    currentlySelectedNode.setLastStatus(null);

                node.setLastStatus(Node.NodeStatus.Success);
                currentlySelectedNode = node;
            }
        }

        if (button == Input.Buttons.RIGHT) {
            coords.set(screenX, screenY, 0);
            // The insert menu is a stage actor, so the point goes through the stage camera rather
            // than the world camera.
            BTreeEditor.ui.stage.getCamera().unproject(coords);

            BTreeEditor.ui.showInsertMenu((int)coords.x, (int)coords.y);
        }

        // Returning true consumes every press, so processors added to the multiplexer after this
        // one never receive it.
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (button == Input.Buttons.LEFT) {


            // Only releases at the exact spot of the press count as clicks. For example, releases
            // at the same point at renderTime 1.0 and 1.3 make the counter 2, which opens the
            // properties window.
            if (mouseDownPosition.equals(screenX, screenY)) {
                float timeDiff = BTreeEditor.ui.renderTime - lastMouseLeftClickTime;

                if (timeDiff > doubleClickDeltaTime)
                    mouseLeftClickCounter = 1;
                else if (mouseUpPosition.equals(screenX, screenY))
                    mouseLeftClickCounter++;
                else
                    mouseLeftClickCounter = 1;

                // trigger!

                if (mouseLeftClickCounter > 1) {

                    if (currentlySelectedNode != null) {

                        coords.set(screenX, screenY, 0);
                        BTreeEditor.ui.stage.getCamera().unproject(coords);

                        // Subtracting the stage y from the window height turns it into a y
                        // measured from the top.
                        showNodeProperties((int) coords.x, Gdx.graphics.getHeight() - (int) coords.y);

                        // Resetting to 0 means a third quick click only brings the counter to 1,
                        // so it does not open a second window.
                        mouseLeftClickCounter = 0;
                    }
                }
            }

            // Stored for every left release, drags included, so the next click is compared against
            // this release.
            mouseUpPosition.set(screenX, screenY);
            lastMouseLeftClickTime = BTreeEditor.ui.renderTime;
        }

        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Adds a new window on every call. Pressing Enter or any change event inside it flags the
     * layout, so edited node text is measured again on the next getTreeLayout.
     */
    public void showNodeProperties (int x, int y) {
        ObjectPropertiesWindow properties = new ObjectPropertiesWindow(x, y, currentlySelectedNode);
        properties.addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (keycode == Input.Keys.ENTER)
                    layoutNeedsRefresh = true;

                return super.keyUp(event, keycode);
            }
        });

        properties.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                layoutNeedsRefresh = true;
            }
        });

        BTreeEditor.ui.stage.addActor(properties);

    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.D)
            deleteNode();

        // Only the left Control key enables the clipboard shortcuts, while D deletes with no
        // modifier. The method returns super's false, so keys are not consumed.
        if (keycode == Input.Keys.X && Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT))
            cutNode();

        if (keycode == Input.Keys.C && Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT))
            copyNode();

        if (keycode == Input.Keys.V && Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT))
            pasteNode();

        if (keycode == Input.Keys.RIGHT)
            moveNodeRight();

        if (keycode == Input.Keys.LEFT)
            moveNodeLeft();

        if (keycode == Input.Keys.R)
            centerCamera();


        return super.keyDown(keycode);
    }

    private void updateWindowTitle(boolean dirty) {
        // Every call shown passes false, so the unsaved-changes marker is never shown.
        String filePath = currentBehaviourFile != null ? currentBehaviourFile.path() : "Unnamed Behaviour";

        Gdx.graphics.setTitle("Behaviour Tree Editor - " + filePath +
                (dirty ? " *" : ""));
    }
}
