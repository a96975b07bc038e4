/*
 * Draws the current stencil's slots and lets the user select, move, connect, orient and delete
 * them with mouse and keys. Two shared lists drive everything: hoveredSlots holds the slots under
 * the pointer, and selectedSlots holds the selection. While the selection has zero or one entry,
 * hovering replaces it, so a single selection follows the pointer; a box selection of several
 * slots stays put until the user clicks on empty space. A press records the start point and
 * origins, a drag moves slots, grows a box or tracks a connection, and the release commits it,
 * pushing moves and removals to the undo manager.
 */
package com.alrovel.pulp.editor.stencil.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.editor.stencil.undo.SlotsMoveAction;
import com.alrovel.pulp.editor.stencil.undo.SlotsRemoveAction;
import com.alrovel.pulp.game.generator.slot.ModuleOrientation;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotGroup;
import com.alrovel.pulp.game.generator.slot.SlotGroupManager;
import com.alrovel.pulp.game.generator.slot.SlotManager;
import com.alrovel.tow.editor.undo.GroupUndoAction;
import com.alrovel.tow.editor.widgets.SceneModuleGroupsView;
import com.alrovel.tow.editor.widgets.SectorTypeBooleanSelectorView;

public class SlotsEditMode extends StencilEditorMode {

    /**
     * Scene position at the last press. Drags offset slots by the pointer minus this point, and
     * touchUp compares it with the pointer to tell a stationary click from a drag.
     */
    private IntVector2 mouseDown = new IntVector2();
    /**
     * Bounds origins of selectedSlots at press time, matched by index. These are filled in
     * touchDown and handed to SlotsMoveAction on release.
     */
    private Array<IntVector2> originPoints = new Array<IntVector2>();

    private IntRectangle selectionRect = new IntRectangle();

    /**
     * Rebuilt with getSlotsAt in mouseMoved, and during drags only while connecting. A plain drag
     * therefore still sees the slots that were under the pointer when the button went down.
     */
    private Array<Slot> hoveredSlots = new Array<Slot>();
    private Array<Slot> selectedSlots = new Array<Slot>();
    /**
     * Picks one of several overlapping hovered slots. It is -1 when nothing is under the pointer,
     * is clamped back to 0 when out of range, and scrolling cycles it.
     */
    private int hoveredIndex = 0;

    private boolean drawingSelection = false;

    // double click behaviour
    private float lastMouseDownTime;
    /**
     * Counts stationary left clicks on a slot. A gap of more than 0.5 seconds of
     * StencilEditor.runtime since lastMouseDownTime restarts the count at 1.
     */
    private int leftClickCounter = 0;

    /**
     * True from a left-Shift press over a hovered slot until the following release.
     */
    private boolean connecting;
    private IntVector2 connectingStartPosition = new IntVector2();
    private IntVector2 connectingUpdatePosition = new IntVector2();
    private Slot connectingStartHighlight;
    /**
     * The slot a connection starts from and the slot currently under the pointer; the latter is
     * null while the pointer is over empty space.
     */
    private Slot connectingUpdateHighlight;

    @Override
    public boolean renderStencilShape() {
        return true;
    }

    @Override
    public boolean renderSlots() {
        return false;
    }

    /**
     * Draws filled shapes first, then outlines and lines, each in one ShapeRenderer pass.
     * Unselected slots are drawn before selected ones so the selection renders on top.
     */
    @Override
    public void render(Batch batch, ShapeRenderer renderer) {
        // The batch is ended because it cannot be drawing while the ShapeRenderer is active; it is
        // begun again at the end so the caller gets it back running.
        batch.end();

        // Blending is enabled so that the 0.3 and 0.9 alpha fills show the stencil beneath them.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        renderer.begin(ShapeType.Filled);
        SlotManager manager = StencilEditor.currentStencil.getSlotManager();
        SlotGroupManager groupManager = StencilEditor.currentStencil.getSlotGroupManager();

        // Pass for unselected slots in visible groups, drawn as faint fills at alpha 0.3.
        for (IntMap.Entry<Array<Slot>> slots : manager.getSlotMap()) {
            SlotGroup slotGroup = groupManager.getSlotGroupByIndex(slots.key);
            if (!slotGroup.visible) {
                continue;
            }
            renderer.setColor(slotGroup.groupColor);
            // setColor copies the group colour into the renderer, so lowering the alpha here
            // leaves the group's own colour unchanged.
            renderer.getColor().a = 0.3f;

            for (int i = 0; i < slots.value.size; i++) {
                Slot slot = slots.value.get(i);
                // This is an identity check; selected slots are skipped here and drawn later at
                // alpha 0.9.
                if (selectedSlots.contains(slot, true)) {
                    continue;
                }
                renderer.rect(slot.bounds.orig.x, slot.bounds.orig.y, slot.bounds.dims.x, slot.bounds.dims.y);

                // The triangle's apex points in the slot's direction. For a slot at (2,3) with
                // size (4,2), North gives a base from (2,3) to (6,3) and an apex at (4,5).
                if (slot.direction != Slot.Direction.Unknown) {
                    renderer.getColor().a = 1.0f;
                    if (slot.direction == Slot.Direction.North) {
                        renderer.triangle(slot.bounds.orig.x, slot.bounds.orig.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y,
                                slot.bounds.orig.x + slot.bounds.dims.x / 2.0f, slot.bounds.orig.y + slot.bounds.dims.y);
                    } else if (slot.direction == Slot.Direction.East) {
                        // East: the apex is at the right edge's midpoint and the base runs down
                        // the left edge.
                        renderer.triangle(slot.bounds.orig.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y + slot.bounds.dims.y / 2.0f,
                                slot.bounds.orig.x, slot.bounds.orig.y);
                    } else if (slot.direction == Slot.Direction.South) {
                        // South: the base runs along the top edge and the apex sits at the bottom
                        // middle.
                        renderer.triangle(slot.bounds.orig.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x / 2.0f, slot.bounds.orig.y);
                    } else if (slot.direction == Slot.Direction.West) {
                        // West: the base runs down the right edge and the apex is at the left
                        // edge's midpoint.
                        renderer.triangle(slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y,
                                slot.bounds.orig.x, slot.bounds.orig.y + slot.bounds.dims.y / 2.0f);
                    }
                }

                // Each set module orientation gets a white dot of radius 0.25, inset 0.3 from the
                // matching edge's midpoint and drawn with 10 segments.
                renderer.setColor(Color.WHITE);
                if (slot.isModuleOrientationSet(ModuleOrientation.North)) {
                    renderer.circle(slot.bounds.orig.x + slot.bounds.dims.x / 2.0f,
                            slot.bounds.orig.y + slot.bounds.dims.y - 0.3f, 0.25f, 10);
                }
                if (slot.isModuleOrientationSet(ModuleOrientation.East)) {
                    renderer.circle(slot.bounds.orig.x + slot.bounds.dims.x - 0.3f,
                            slot.bounds.orig.y + slot.bounds.dims.y / 2.0f, 0.25f, 10);
                }
                if (slot.isModuleOrientationSet(ModuleOrientation.South)) {
                    renderer.circle(slot.bounds.orig.x + slot.bounds.dims.x / 2.0f,
                            slot.bounds.orig.y + 0.3f, 0.25f, 10);
                }
                if (slot.isModuleOrientationSet(ModuleOrientation.West)) {
                    renderer.circle(slot.bounds.orig.x + 0.3f,
                            slot.bounds.orig.y + slot.bounds.dims.y / 2.0f, 0.25f, 10);
                }

                // The group colour and alpha are restored because the triangle and dots changed
                // the renderer colour before the next slot.
                renderer.setColor(slotGroup.groupColor);
                renderer.getColor().a = 0.3f;
            }
        }

        // Every selected slot is drawn with the colour of its own groupIndex. Unlike the pass
        // above, this pass makes no visibility check.
        if (selectedSlots.size > 0) {
            for (int i = 0; i < selectedSlots.size; i++) {
                Slot slot = selectedSlots.get(i);
                SlotGroup slotGroup = groupManager.getSlotGroupByIndex(slot.groupIndex);

                renderer.setColor(slotGroup.groupColor);
                renderer.getColor().a = 0.9f;
                renderer.rect(slot.bounds.orig.x, slot.bounds.orig.y, slot.bounds.dims.x, slot.bounds.dims.y);

                if (slot.direction != Slot.Direction.Unknown) {
                    renderer.getColor().a = 1.0f;
                    if (slot.direction == Slot.Direction.North) {
                        renderer.triangle(slot.bounds.orig.x, slot.bounds.orig.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y,
                                slot.bounds.orig.x + slot.bounds.dims.x / 2.0f, slot.bounds.orig.y + slot.bounds.dims.y);
                    } else if (slot.direction == Slot.Direction.East) {
                        renderer.triangle(slot.bounds.orig.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y + slot.bounds.dims.y / 2.0f,
                                slot.bounds.orig.x, slot.bounds.orig.y);
                    } else if (slot.direction == Slot.Direction.South) {
                        renderer.triangle(slot.bounds.orig.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x / 2.0f, slot.bounds.orig.y);
                    } else if (slot.direction == Slot.Direction.West) {
                        renderer.triangle(slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y + slot.bounds.dims.y,
                                slot.bounds.orig.x + slot.bounds.dims.x, slot.bounds.orig.y,
                                slot.bounds.orig.x, slot.bounds.orig.y + slot.bounds.dims.y / 2.0f);
                    }
                }


                renderer.setColor(Color.WHITE);
                if (slot.isModuleOrientationSet(ModuleOrientation.North)) {
                    renderer.circle(slot.bounds.orig.x + slot.bounds.dims.x / 2.0f,
                            slot.bounds.orig.y + slot.bounds.dims.y - 0.3f, 0.25f, 10);
                }
                if (slot.isModuleOrientationSet(ModuleOrientation.East)) {
                    renderer.circle(slot.bounds.orig.x + slot.bounds.dims.x - 0.3f,
                            slot.bounds.orig.y + slot.bounds.dims.y / 2.0f, 0.25f, 10);
                }
                if (slot.isModuleOrientationSet(ModuleOrientation.South)) {
                    renderer.circle(slot.bounds.orig.x + slot.bounds.dims.x / 2.0f,
                            slot.bounds.orig.y + 0.3f, 0.25f, 10);
                }
                if (slot.isModuleOrientationSet(ModuleOrientation.West)) {
                    renderer.circle(slot.bounds.orig.x + 0.3f,
                            slot.bounds.orig.y + slot.bounds.dims.y / 2.0f, 0.25f, 10);
                }

                renderer.setColor(slotGroup.groupColor);
                renderer.getColor().a = 0.9f;
            }
        }

        // The shape type is switched to Line so the outlines, links and overlays can be drawn over
        // the fills.
        renderer.end();
        renderer.begin(ShapeType.Line);

        for (IntMap.Entry<Array<Slot>> slots : manager.getSlotMap()) {
            SlotGroup slotGroup = groupManager.getSlotGroupByIndex(slots.key);
            if (!slotGroup.visible) {
                continue;
            }
            renderer.setColor(slotGroup.groupColor);
            renderer.getColor().a = 1.0f;

            for (int i = 0; i < slots.value.size; i++) {
                Slot slot = slots.value.get(i);
                if (selectedSlots.contains(slot, true)) {
                    continue;
                }
                renderer.rect(slot.bounds.orig.x, slot.bounds.orig.y,
                        slot.bounds.dims.x, slot.bounds.dims.y);
            }
        }

        if (selectedSlots.size > 0) {
            for (int i = 0; i < selectedSlots.size; i++) {
                Slot slot = selectedSlots.get(i);
                SlotGroup slotGroup = groupManager.getSlotGroupByIndex(slot.groupIndex);

                renderer.setColor(slotGroup.groupColor);
                renderer.getColor().a = 1.0f;

                renderer.rect(slot.bounds.orig.x, slot.bounds.orig.y, slot.bounds.dims.x, slot.bounds.dims.y);
            }
        }

        // Each entry in a slot's connectedSlots is drawn as a lime line between the two slot
        // centres.
        for (IntMap.Entry<Array<Slot>> slots : manager.getSlotMap()) {
            SlotGroup slotGroup = groupManager.getSlotGroupByIndex(slots.key);
            if (!slotGroup.visible) {
                continue;
            }
            renderer.setColor(Color.LIME);

            for (int i = 0; i < slots.value.size; i++) {
                Slot slot = slots.value.get(i);
                for (Slot connection : slot.connectedSlots) {
                    renderer.line(slot.bounds.getMidX(), slot.bounds.getMidY(),
                            connection.bounds.getMidX(), connection.bounds.getMidY());
                }
            }
        }

        // The pending link snaps to the centre of the hovered slot, or follows the pointer when no
        // slot is hovered.
        if (connecting) {
            renderer.setColor(Color.LIME);
            if (connectingUpdateHighlight != null) {
                renderer.line(connectingStartHighlight.bounds.getMidX(), connectingStartHighlight.bounds.getMidY(),
                        connectingUpdateHighlight.bounds.getMidX(), connectingUpdateHighlight.bounds.getMidY());
            } else {
                renderer.line(connectingStartHighlight.bounds.getMidX(), connectingStartHighlight.bounds.getMidY(),
                        connectingUpdatePosition.x, connectingUpdatePosition.y);
            }
        }

        if (drawingSelection) {
            renderer.setColor(Color.RED);
            renderer.rect(selectionRect.orig.x, selectionRect.orig.y,
                    selectionRect.dims.x, selectionRect.dims.y);
        }

        // The GL state is undone in reverse order: the renderer ends, blending is turned off, and
        // the batch resumes.
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        super.touchDragged(screenX, screenY, pointer);

        // libGDX sends touchDragged rather than mouseMoved while a button is held, so the hover
        // lookup from mouseMoved is repeated here to find the target slot.
        if (connecting) {
            hoveredSlots.clear();
            StencilEditor.currentStencil.getSlotManager().getSlotsAt(hoveredSlots,
                    pointerScenePosition.x, pointerScenePosition.y, true);
            if (hoveredSlots.size > 0) {
                if (hoveredIndex > hoveredSlots.size - 1 || hoveredIndex == -1) {
                    hoveredIndex = 0;
                }
                // This matches mouseMoved: a selection of zero or one slots follows the hovered
                // slot.
                if (selectedSlots.size == 1 || selectedSlots.size == 0) {
                    selectedSlots.clear();
                    selectedSlots.add(hoveredSlots.get(hoveredIndex));
                }
                connectingUpdateHighlight = hoveredSlots.get(hoveredIndex);
            } else {
                connectingUpdateHighlight = null;
            }

            // The end point snaps to the hovered slot's centre, except over the start slot, where
            // it tracks the raw pointer.
            if (connectingUpdateHighlight != null && connectingStartHighlight != connectingUpdateHighlight) {
                connectingUpdatePosition.set(connectingUpdateHighlight.bounds.getMidX(),
                        connectingUpdateHighlight.bounds.getMidY());
            } else {
                connectingUpdatePosition.set(pointerScenePosition);
            }
        } else {
            // Moving needs a drag that began over a slot. Each slot's new origin is its press-time
            // origin plus the pointer's offset from mouseDown. For example, origin (5,5), press
            // (10,10) and pointer (12,9) give (7,4).
            if (selectedSlots.size > 0 && hoveredSlots.size > 0) {
                for (int i = 0; i < selectedSlots.size; i++) {
                    Slot slot = selectedSlots.get(i);
                    IntVector2 origin = originPoints.get(i);
                    slot.bounds.orig.set(origin).add(pointerScenePosition).sub(mouseDown);
                }
                return true;
            } else if (drawingSelection) {
                // The box is rebuilt on every drag event from the fixed press point and the
                // current pointer.
                selectionRect.set(mouseDown.x, mouseDown.y, pointerScenePosition.x, pointerScenePosition.y);
            }
        }
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        mouseDown.set(pointerScenePosition);

        // A press over empty space drops any selection, including a multi-slot box selection.
        if (hoveredSlots.size == 0 && selectedSlots.size > 0) {
            selectedSlots.clear();
        }

        // The current origins are captured so the drag can offset from them and touchUp can record
        // the move. Holding Space leaves originPoints as they were.
        if (selectedSlots.size > 0 && button == Buttons.LEFT && !Gdx.input.isKeyPressed(Keys.SPACE)) {
            originPoints.clear();
            for (int i = 0; i < selectedSlots.size; i++) {
                originPoints.add(new IntVector2(selectedSlots.get(i).bounds.orig));
            }
        } else if (selectedSlots.size == 0 && button == Buttons.LEFT) {
            selectionRect.orig.set(pointerScenePosition);
            selectionRect.dims.set(0, 0);
            drawingSelection = true;
        }

        // Connecting can start with any button while left Shift is held. The index checks keep the
        // get call below inside hoveredSlots.
        connecting = Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) && hoveredIndex != -1
                && hoveredIndex < hoveredSlots.size;
        if (connecting) {
            connectingStartHighlight = hoveredSlots.get(hoveredIndex);
            connectingUpdateHighlight = null;
            connectingStartPosition.set(connectingStartHighlight.bounds.getMidX(),
                    connectingStartHighlight.bounds.getMidY());
            connectingUpdatePosition.set(pointerScenePosition);
        }

        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // The box is committed only if the pointer moved since the press. The selection is then
        // replaced by the slots inside selectionRect, and the event is consumed before the click
        // handling below.
        if (drawingSelection && !mouseDown.equals(pointerScenePosition)) {
            drawingSelection = false;
            selectedSlots.clear();
            StencilEditor.currentStencil.getSlotManager().getSlotsContainedIn(selectedSlots,
                    selectionRect, true);
            return true;
        }
        drawingSelection = false;
        // Releasing on another slot links it from the start slot. Releasing over empty space calls
        // disconnectLast on the start slot. Releasing on the start slot itself does nothing.
        if (connecting) {
            if (connectingUpdateHighlight != null) {
                if (connectingUpdateHighlight != connectingStartHighlight) {
                    connectingStartHighlight.connectTo(connectingUpdateHighlight);
                }
            } else {
                connectingStartHighlight.disconnectLast();
            }
            connecting = false;
            return true;
        }

        // Holding D at release removes the whole selection. redo performs the removal before the
        // action is pushed, and both lists are cleared so no removed slot stays referenced.
        if (Gdx.input.isKeyPressed(Keys.D) && selectedSlots.size > 0) {
            SlotsRemoveAction slotsRemoveAction = new SlotsRemoveAction(selectedSlots);
            slotsRemoveAction.redo();
            StencilEditor.undoManager.pushAction(slotsRemoveAction);
            selectedSlots.clear();
            hoveredSlots.clear();
        }

        // Example: a stationary click at runtime 10.0 after a long pause sets the count to 1, and
        // another at 10.3 (gap 0.3) raises it to 2, which opens the window.
        if (button == Buttons.LEFT && hoveredSlots.size > 0) {
            if (mouseDown.equals(pointerScenePosition)) {
                float timeDiff = StencilEditor.runtime - lastMouseDownTime;
                if (timeDiff > 0.5f) {
                    leftClickCounter = 1;
                } else {
                    leftClickCounter++;
                }

                if (leftClickCounter > 1) {
                    final Slot targetSlot = hoveredSlots.get(hoveredIndex);

                    // The properties window edits the active hovered slot. The anonymous view
                    // subclass below sends each checkbox change to refreshModuleGroups for that
                    // slot.
                    ObjectPropertiesWindow window = new ObjectPropertiesWindow(targetSlot);
                    window.getDialog().getTable()
                            .add(new SectorTypeBooleanSelectorView(8, targetSlot.sectorFlags))
                            .colspan(3).left().row();

                    SceneModuleGroupsView groupsView = new SceneModuleGroupsView(4,
                            SceneModuleGroupsView.Filter.SlotView) {
                        @Override
                        public void processCheckBoxChangeEvent(VisCheckBox selector) {
                            ObjectMap<String, VisCheckBox> selectors = getGroupSelectors();
                            refreshModuleGroups(targetSlot, selectors, selector);
                        }
                    };
                    groupsView.refresh(targetSlot.moduleGroups);
                    window.getDialog().getTable().add(groupsView).left().padTop(5.0f).colspan(3);
                    window.pack();

                    StencilEditor.ui.addWindow(window);

                    return true;
                }
            }

            // This is updated on every left release over a slot, including drags, so only the time
            // of the previous release is compared.
            lastMouseDownTime = StencilEditor.runtime;
        }

        // Any release with a selection and captured origins pushes a move. redo is called first,
        // and the group action is then pushed to the undo manager.
        if (selectedSlots.size > 0) {
            GroupUndoAction undoAction = new GroupUndoAction();
            if (originPoints.size > 0) {
                SlotsMoveAction moveAction = new SlotsMoveAction(selectedSlots, originPoints);
                undoAction.addUndoAction(moveAction);
                undoAction.redo();
                StencilEditor.undoManager.pushAction(undoAction);
            }
        }

        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * findKey with identity comparison finds the name under which the changed checkbox is stored.
     * The slot's membership in that module group is then set to the box's checked state.
     */
    private void refreshModuleGroups(Slot slot, ObjectMap<String, VisCheckBox> selectors,
                                     VisCheckBox selected) {
        String key = selectors.findKey(selected, true);
        slot.setModuleGroup(key, selected.isChecked());
    }

    /**
     * Recomputes which slots lie under the pointer. When nothing is there, hoveredIndex becomes -1
     * and a selection of zero or one slots is cleared.
     */
    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        boolean handled = super.mouseMoved(screenX, screenY);

        hoveredSlots.clear();
        StencilEditor.currentStencil.getSlotManager().getSlotsAt(hoveredSlots,
                pointerScenePosition.x, pointerScenePosition.y, true);
        if (hoveredSlots.size > 0) {
            if (hoveredIndex > hoveredSlots.size - 1 || hoveredIndex == -1) {
                hoveredIndex = 0;
            }
            if (selectedSlots.size == 1 || selectedSlots.size == 0) {
                selectedSlots.clear();
                selectedSlots.add(hoveredSlots.get(hoveredIndex));
            }
        } else {
            hoveredIndex = -1;
            if (selectedSlots.size == 1 || selectedSlots.size == 0) {
                selectedSlots.clear();
            }
        }

        return handled;
    }

    /**
     * With exactly one slot selected, each scroll step moves to the next overlapping slot and
     * wraps around. For example, with 3 hovered slots, index 2 wraps to 0. The scroll amount and
     * its direction are ignored.
     */
    @Override
    public boolean scrolled(float amountX, float amount) {
        if (hoveredSlots.size > 0 && selectedSlots.size == 1) {
            hoveredIndex += 1;
            if (hoveredIndex > hoveredSlots.size - 1) {
                hoveredIndex = 0;
            }
            selectedSlots.clear();
            selectedSlots.add(hoveredSlots.get(hoveredIndex));
            return true;
        }

        return super.scrolled(amountX, amount);
    }

    @Override
    public boolean keyUp(int keycode) {
        // E removes the selection only when it holds more than one slot, which only a box
        // selection or addToSelectedSlots produces. The removal is done and pushed in the same way
        // as the D-held release.
        if (keycode == Keys.E && selectedSlots.size > 1) {
            SlotsRemoveAction slotsRemoveAction = new SlotsRemoveAction(selectedSlots);
            slotsRemoveAction.redo();
            StencilEditor.undoManager.pushAction(slotsRemoveAction);
            selectedSlots.clear();
            hoveredSlots.clear();
        }
        return super.keyUp(keycode);
    }

    /**
     * Edits every hovered slot in StencilEditor.currentSlotGroup. The method returns true for any
     * key once there is a hovered slot and a current group, even when no case matches.
     */
    @Override
    public boolean keyDown(int keycode) {
        if (hoveredSlots.size == 0 || StencilEditor.currentSlotGroup == null) {
            return false;
        }

        for (int i = 0; i < hoveredSlots.size; i++) {
            Slot slot = hoveredSlots.get(i);
            if (slot.groupIndex == StencilEditor.currentSlotGroup.groupIndex) {
                // with shift held the keys toggle module orientations, otherwise they set the direction
                if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
                    switch (keycode) {
                        case Keys.LEFT:
                        case Keys.A:
                            slot.toggleModuleOrientation(ModuleOrientation.West);
                            break;
                        case Keys.RIGHT:
                        case Keys.D:
                            slot.toggleModuleOrientation(ModuleOrientation.East);
                            break;
                        case Keys.UP:
                        case Keys.W:
                            slot.toggleModuleOrientation(ModuleOrientation.North);
                            break;
                        case Keys.DOWN:
                        case Keys.S:
                            slot.toggleModuleOrientation(ModuleOrientation.South);
                            break;
                    }
                } else {
                    // Without Shift, the arrows or WASD set the slot direction drawn as a
                    // triangle, and N resets it to Unknown.
                    switch (keycode) {
                        case Keys.LEFT:
                        case Keys.A:
                            slot.direction = Slot.Direction.West;
                            break;
                        case Keys.RIGHT:
                        case Keys.D:
                            slot.direction = Slot.Direction.East;
                            break;
                        case Keys.UP:
                        case Keys.W:
                            slot.direction = Slot.Direction.North;
                            break;
                        case Keys.DOWN:
                        case Keys.S:
                            slot.direction = Slot.Direction.South;
                            break;
                        case Keys.N:
                            slot.direction = Slot.Direction.Unknown;
                            break;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Adds slots by identity, skipping those already selected. Once the selection holds two or
     * more slots, hovering no longer replaces it.
     */
    public void addToSelectedSlots(Array<Slot> slots) {
        for (Slot slot : slots) {
            if (!selectedSlots.contains(slot, true)) {
                selectedSlots.add(slot);
            }
        }
    }

    /**
     * Returns the live list, so changes made by callers affect rendering and input handling
     * directly.
     */
    public Array<Slot> getSelectedSlots() {
        return selectedSlots;
    }

    /**
     * Returns null when nothing is hovered or hoveredIndex has fallen outside hoveredSlots.
     */
    public Slot getHoveredSlot() {
        if (hoveredIndex == -1) {
            return null;
        }
        if (hoveredIndex > hoveredSlots.size-1) {
            return null;
        }
        return hoveredSlots.get(hoveredIndex);
    }
}
