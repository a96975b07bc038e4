/*
 * Interactive input handling for a node-graph editor over an event tree. Mouse and key events
 * become camera zoom and pan, node dragging, shift-drag success connections, space-click deletion,
 * double-click property display, right-click insertion, cloning, option reordering, and file open,
 * save and step-through. The callbacks share state: mouseMoved records the world-space cursor in
 * lastMousePosition and the node under it in currentlyHoveredNode, and touchDown, touchDragged and
 * keyDown read both. A right-click stores lastInsertPosition for a later insertNodeAtMouse, and
 * every touchUp resets editorMode to Default. Most tree operations dereference currentEventTree,
 * which stays null until newEmptyFile or openFile runs.
 */
package com.alrovel.pulp.editor.event;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.ArrayUtils;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventTree;
import com.alrovel.pulp.gameplay.meta.event.tree.OptionContainer;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.tow.editor.EditorFileOperations;

public class EventEditorHelper extends InputAdapter {

    /**
     * Only Dragging and ConnectingSuccess are ever assigned here, and only ConnectingSuccess
     * changes how touchDragged and touchUp behave.
     */
    public enum EditorMode {
        Dragging,
        ConnectingSuccess,
        ConnectingFailure,
        Default
    }

    private EditorMode editorMode = EditorMode.Default;

    private EventTree currentEventTree;
    private ExplorationEvent currentEvent;
    private FileHandle currentFileHandle;
    private FileHandle lastOpenedFolder;

    private OrthographicCamera camera;

    /**
     * Screen-space pixel position of the latest press.
     */
    private IntVector2 mouseDownPosition = new IntVector2();
    /**
     * Despite the name, holds the screen position of the previous left click over a node;
     * touchDown uses it to require that both clicks of a double-click hit the same pixel.
     */
    private IntVector2 mouseUpPosition = new IntVector2();
    /**
     * World-space cursor position truncated to int, refreshed by mouseMoved and by drags, and used
     * for every hover and node lookup.
     */
    private IntVector2 lastMousePosition = new IntVector2();
    /**
     * World-space point of the last right-click; insertNodeAtMouse and ctrl+D cloning place nodes
     * here.
     */
    private IntVector2 lastInsertPosition = new IntVector2();

    private long mouseLeftClickCounter = 0;
    /**
     * Value of the UI's accumulated renderTime at the last left click over a node, in seconds.
     */
    private float lastMouseLeftClickTime = 0.0f;
    private static final float doubleClickDeltaTime = 0.5f;
    /**
     * Scratch vector reused for every unproject call so no vector is allocated per event.
     */
    private Vector3 coords = new Vector3();
    /**
     * Screen position of the previous pan step; touchDown seeds it so the first drag delta is
     * measured from the press point.
     */
    private IntVector2 lastScreenCoords = new IntVector2();

    private EventNode fromNode;
    private EventNode currentlyHoveredNode;

    private BitmapFont font;
    private GlyphLayout glyphLayout;
    /**
     * renderTime of the last space press, used to detect a double tap within 0.2 s.
     */
    private float lastSpaceTapTime;


    public EventEditorHelper(BitmapFont font, OrthographicCamera camera) {
        this.camera = camera;
        this.font = font;
        glyphLayout = new GlyphLayout(font, "Some Text");
        // Default folder for the open dialog until a file is opened or saved; it is resolved
        // relative to the working directory.
        lastOpenedFolder = new FileHandle("../../../assets/config/events/");
    }

    public EventTree getCurrentEventTree() {
        return currentEventTree;
    }

    public ExplorationEvent getCurrentEvent() {
        return currentEvent;
    }

    /**
     * Adds the node with whatever position and size it already has, unlike insertNodeAtMouse.
     */
    public void insertNode(EventNode node) {
        currentEventTree.addEventNode(node);
        glyphLayout.setText(font, node.getName());
    }

    /**
     * Option nodes are only accepted when dropped on a container that supports their class; they
     * are silently dropped otherwise, and so is any option dropped on empty space or a
     * non-container. Any other node becomes a top-level node at the right-click point.
     */
    public void insertNodeAtMouse(EventNode node) {
        IntVector2 insertPoint = lastInsertPosition;
        EventNode insertedOverNode = getNodeFromMousePosition(insertPoint.x, insertPoint.y, false);
        // check if clicked over an option container
        if (insertedOverNode != null && insertedOverNode instanceof OptionContainer &&
                node instanceof OptionNode) {
            OptionContainer optionContainer = (OptionContainer) insertedOverNode;
            if (!optionContainer.isTypeSupported(node.getClass())) return;
            optionContainer.addOption((OptionNode) node);
        } else if (!(node instanceof OptionNode)) {
            node.bounds.orig.set(insertPoint.x, insertPoint.y);
            currentEventTree.addEventNode(node);
        } else {
            return;
        }

        /* setup node stuff */
        glyphLayout.setText(font, node.getName());
        // Both accepted cases end with a fixed 150 by 40 size.
        node.bounds.dims.y = 40;
        node.bounds.dims.x = 150;
    }

    public void newEmptyFile() {
        currentEvent = new ExplorationEvent();
        currentEvent.eventTree = new EventTree();
        currentEventTree = currentEvent.eventTree;
        // With no file handle, saveFile returns false until a Save As supplies one.
        currentFileHandle = null;

    }

    public void openFile(FileHandle fileHandle) {
        currentFileHandle = fileHandle;
        currentEvent = ExplorationEvent.readFromJson(fileHandle);
        currentEventTree = currentEvent.eventTree;
        EventEditor.configuration.addRecentEventTreeFile(fileHandle.path());
        EventEditor.ui.refreshRecentList();
        // Later ctrl+O dialogs start in this folder.
        lastOpenedFolder = fileHandle.parent();
        updateWindowTitle();
    }

    public void saveAsFile(FileHandle fileHandle) {
        ExplorationEvent.writeToJson(currentEvent, fileHandle);
        EventEditor.configuration.addRecentEventTreeFile(fileHandle.path());
        EventEditor.ui.refreshRecentList();
        currentFileHandle = fileHandle;
        lastOpenedFolder = fileHandle.parent();
        updateWindowTitle();
    }

    /**
     * Returns false without writing when the tree has never been saved, so the caller must fall
     * back to a Save As dialog.
     */
    public boolean saveFile() {
        if (currentFileHandle != null) {
            saveAsFile(currentFileHandle);
            return true;
        }
        return false;
    }

    private void updateWindowTitle() {
        String fileName = (currentFileHandle != null) ?
                currentFileHandle.path() : "Unnamed Event Tree";
        Gdx.graphics.setTitle("Event Tree Editor - " + fileName);
    }

    public EventNode getNodeFromMousePosition(int x, int y, boolean digContainers) {
        return currentEventTree.getEventNodeAt(x, y, digContainers);
    }

    public void removeNode(EventNode node) {
        currentEventTree.removeEventNode(node);
    }

    /**
     * Shifts every node so that the intro node, or the first node when there is none, lands at the
     * origin. For example, an intro node at (120, -40) moves every node by (-120, 40).
     */
    public void resetTreeToZero() {
        EventNode node = currentEventTree.getIntroNode();
        if (node == null) {
            // no intro node was found, so just take the first node
            node = currentEventTree.getNodes().first();
        }
        if (node == null) return;

        // Copied before the loop because the reference node is itself among the nodes being moved.
        IntVector2 resetDelta = new IntVector2(node.bounds.orig);
        for (int i = 0; i < currentEventTree.getNodes().size; i++) {
            EventNode eventNode = currentEventTree.getNodes().get(i);
            eventNode.moveBy(-resetDelta.x, -resetDelta.y);
        }
    }

    public void resetCameraToZero() {
        camera.position.set(0, 0, 0);
        camera.update();
    }

    @Override
    public boolean scrolled(float amountX, float amount) {
        // Each wheel notch changes zoom by a factor of two whatever its magnitude: scrolling up
        // from zoom 1 gives 0.5 (closer), scrolling down gives 2.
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
        // Panning scales the screen delta by zoom. Y is subtracted because screen y grows downward
        // while world y grows upward. Dragging 10 px right at zoom 2 lowers camera x by 20, so the
        // content follows the cursor.
        if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
            camera.position.x += (lastScreenCoords.x - screenX)*camera.zoom;
            camera.position.y -= (lastScreenCoords.y - screenY)*camera.zoom;
            camera.update();
            editorMode = EditorMode.Dragging;
            lastScreenCoords.set(screenX, screenY);
        } else if (editorMode == EditorMode.ConnectingSuccess) {

            // While connecting, a drag only tracks the target under the cursor, digging into
            // containers, so touchUp knows what to connect to.
            coords.set(screenX, screenY, 0);
            camera.unproject(coords);
            lastMousePosition.set((int) coords.x, (int) coords.y);
            EventNode node = getNodeFromMousePosition(lastMousePosition.x,
                    lastMousePosition.y, true);
            currentlyHoveredNode = node;

        } else if (currentlyHoveredNode != null) {

            coords.set(screenX, screenY, 0);
            camera.unproject(coords);

            EventNode moveNode = currentlyHoveredNode;

            int currentX = moveNode.bounds.orig.x;
            int currentY = moveNode.bounds.orig.y;
            // move the node being hovered over
            moveNode.setPosition((int) (currentX - (lastMousePosition.x - coords.x)),
                    (int) (currentY - (lastMousePosition.y - coords.y)));
            // Storing the new position keeps each move incremental: the node shifts by the world
            // delta since the previous drag event.
            lastMousePosition.set((int) coords.x, (int) coords.y);
        }
        return true;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Any press also ends panning state, since lastScreenCoords restarts from here.
        mouseDownPosition.set(screenX, screenY);
        lastScreenCoords.set(mouseDownPosition);

        // Any press closes the insert menu; a right-click reopens it further down.
        EventEditor.ui.hideInsertMenu();

        // The branches are checked in order: shift-click starts a connection, space-click deletes,
        // and a plain click counts toward a double-click.
        if (button == Input.Buttons.LEFT && UIUtils.shift() && currentlyHoveredNode != null) {
            editorMode = EditorMode.ConnectingSuccess;
            // The source is re-queried with container digging, so it can be an option inside the
            // hovered container rather than the container itself.
            fromNode = getNodeFromMousePosition(lastMousePosition.x, lastMousePosition.y, true);
        } else if (button == Input.Buttons.LEFT && Gdx.input.isKeyPressed(Input.Keys.SPACE)
                && currentlyHoveredNode != null) {
            removeNode(getNodeFromMousePosition(lastMousePosition.x, lastMousePosition.y, true));
        } else if (button == Input.Buttons.LEFT && currentlyHoveredNode != null) {
            if (mouseDownPosition.equals(screenX, screenY)) {
                // A second click counts only if it comes within 0.5 s of the last one and on the
                // same pixel. For example, clicks at t=3.0 and t=3.3 at one spot give a counter of
                // 2, which opens the properties and resets the counter to 0.
                float timeDiff = EventEditor.ui.renderTime - lastMouseLeftClickTime;
                if (timeDiff > doubleClickDeltaTime) {
                    mouseLeftClickCounter = 1;
                } else if (mouseUpPosition.equals(screenX, screenY)) {
                    mouseLeftClickCounter++;
                } else {
                    mouseLeftClickCounter = 1;
                }

                if (mouseLeftClickCounter > 1) {
                    EventEditor.ui.showEventNodeProperties(
                            getNodeFromMousePosition(lastMousePosition.x, lastMousePosition.y, true));
                    mouseLeftClickCounter = 0;
                }
            }
            mouseUpPosition.set(screenX, screenY);
            lastMouseLeftClickTime = EventEditor.ui.renderTime;
        }

        // The press is unprojected twice: once through the stage camera to place the menu in UI
        // coordinates, and once through the editor camera to remember the world-space insertion
        // point.
        if (button == Input.Buttons.RIGHT) {
            coords.set(screenX, screenY, 0);
            EventEditor.ui.stage.getCamera().unproject(coords);
            EventEditor.ui.showInsertMenu((int) coords.x, (int) coords.y);
            coords.set(screenX, screenY, 0);
            camera.unproject(coords);
            lastInsertPosition.set((int) coords.x, (int) coords.y);
        }

        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Releasing over empty space removes fromNode's connection. Releasing over another node
        // that is not an option adds a success connection. Releasing over the source or over an
        // option does nothing.
        if (button == Input.Buttons.LEFT && editorMode == EditorMode.ConnectingSuccess) {
            if (currentlyHoveredNode == null) {
                currentEventTree.removeConnection(fromNode);
            } else if (currentlyHoveredNode != fromNode
                    && !(currentlyHoveredNode instanceof OptionNode)) {
                currentEventTree.addSuccessConnection(fromNode, currentlyHoveredNode);
            }
            fromNode = null;
        }
        editorMode = EditorMode.Default;
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        coords.set(screenX, screenY, 0);
        camera.unproject(coords);
        lastMousePosition.set((int) coords.x, (int) coords.y);
        // Hover lookup here does not dig into containers, whereas connection, deletion and
        // property lookups do.
        EventNode node = getNodeFromMousePosition(lastMousePosition.x, lastMousePosition.y, false);
        currentlyHoveredNode = node;
        return super.mouseMoved(screenX, screenY);
    }

    @Override
    public boolean keyDown(int keycode) {

        // EVENT-TREE PREVIEW
        if (keycode == Input.Keys.ENTER) {
            EventEditor.ui.showEventTreePreview(currentEventTree);
        }

        // Digging into containers lets the arrow keys find an option node inside its container.
        EventNode node = getNodeFromMousePosition(lastMousePosition.x, lastMousePosition.y, true);
        if (keycode == Input.Keys.DOWN && node != null && node instanceof OptionNode) {
            OptionNode option = (OptionNode) node;
            OptionContainer stepNode = option.getParent();
            stepNode.moveOptionNodeDown(option);
        }
        if (keycode == Input.Keys.UP && node != null && node instanceof OptionNode) {
            OptionNode option = (OptionNode) node;
            OptionContainer stepNode = option.getParent();
            stepNode.moveOptionNodeUp(option);
        }
        // Two space presses less than 0.2 s apart recenter the camera. A single press only arms
        // the timer, and holding space also enables panning and click-deletion.
        if (keycode == Input.Keys.SPACE) {
            float currentTime = EventEditor.ui.renderTime;
            if (currentTime - lastSpaceTapTime < 0.2f) {
                resetCameraToZero();
            }
            lastSpaceTapTime = currentTime;
        }
        if (keycode == Input.Keys.D && UIUtils.ctrl() && currentlyHoveredNode != null) {
            // The clone has its connections stripped before insertion. insertNodeAtMouse uses the
            // last right-click point, so a cloned option goes into the container there, while a
            // top-level clone is then moved to the cursor.
            EventNode clone = currentlyHoveredNode.getClone();
            // remove connections
            currentEventTree.removeConnection(clone);
            currentEventTree.removeConnected(clone);
            insertNodeAtMouse(clone);
            clone.setPosition(lastMousePosition.x, lastMousePosition.y);
        }
        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        // Shortcuts fire on key release: ctrl+shift+S always opens a Save As dialog, and ctrl+S
        // saves to the current file when there is one.
        if (UIUtils.ctrl() && keycode == Input.Keys.S) {
            if (UIUtils.shift()) {
                EditorFileOperations.showSaveFileDialog(EventEditor.ui.stage,
                        "../../../assets/config/events/",
                        "node.json",
                        new String[] {"json"},
                        file -> EventEditorHelper.this.saveAsFile(file));
            } else {
                EventEditorHelper.this.saveFile();
            }
            return true;
        }
        if (UIUtils.ctrl() && keycode == Input.Keys.O) {
            EditorFileOperations.showOpenFileDialog(EventEditor.ui.stage,
                    lastOpenedFolder.path(), new String[] {"json"}, false,
                    file -> openFile(file));
            return true;
        }
        // ctrl+left and ctrl+right open the previous or next .json file in the current file's
        // folder, following the listing order. The index checks stop at the first and last file.
        if (keycode == Input.Keys.LEFT && UIUtils.ctrl() && currentFileHandle != null) {
            FileHandle[] list = FileUtils.list(currentFileHandle.parent(), "json");
            int index = ArrayUtils.findIndex(list, f -> f.path().equals(currentFileHandle.path()));
            if (index != 0) {
                openFile(list[index - 1]);
            }
        } else if (keycode == Input.Keys.RIGHT && UIUtils.ctrl() && currentFileHandle != null) {
            FileHandle[] list = FileUtils.list(currentFileHandle.parent(), "json");
            int index = ArrayUtils.findIndex(list, f -> f.path().equals(currentFileHandle.path()));
            if (index != list.length - 1) {
                openFile(list[index + 1]);
            }
        }
        return super.keyUp(keycode);
    }

    public void resize(int width, int height) {
        // Setting the viewport to the pixel size gives one world unit per screen pixel at zoom 1.
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.update();
    }

}
