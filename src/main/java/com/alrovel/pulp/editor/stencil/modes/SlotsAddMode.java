/*
 * Lets the user add rectangular slots to the current slot group by dragging, and edit the slots
 * under the pointer from the keyboard. A left press anchors a rectangle. Drags and the release
 * rebuild it from the anchor to the pointer, optionally squared with left shift. The release turns
 * it into a Slot through an undoable SlotAddAction. The list of hovered slots is refreshed on
 * mouse move and after each add, and keyDown sets the direction or toggles module orientations
 * only for hovered slots of the current group. While a rectangle exists, render draws it as a
 * translucent fill and an opaque outline in the group colour.
 */
package com.alrovel.pulp.editor.stencil.modes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.editor.stencil.undo.SlotAddAction;
import com.alrovel.pulp.game.generator.slot.ModuleOrientation;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotGroup;

public class SlotsAddMode extends StencilEditorMode {

    private boolean drawing;
    /**
     * Null whenever no rectangle is being drawn; created on a left press and cleared after
     * submission, so render and getSlotBounds can see null.
     */
    private IntRectangle slotBounds;
    /**
     * The scene position of the press, used as the fixed corner for every rebuild of slotBounds.
     */
    private IntVector2 mouseDown = new IntVector2();
    /**
     * Slots under the pointer, reused and cleared before each query; keyDown edits only these.
     */
    private Array<Slot> hoveredSlots = new Array<Slot>();

    private void submitStroke() {
        // This requires StencilEditor.currentSlotGroup to be set, since both its index and the
        // group itself are read here.
        SlotAddAction addAction = new SlotAddAction(StencilEditor.currentSlotGroup.groupIndex, new Slot(slotBounds, StencilEditor.currentSlotGroup));
        addAction.redo();
        StencilEditor.undoManager.pushAction(addAction);
        hoveredSlots.clear();
        // The hovered list is queried again so the new slot can be edited from the keyboard
        // without moving the mouse.
        StencilEditor.currentStencil.getSlotManager().getSlotsAt(hoveredSlots, pointerScenePosition.x, pointerScenePosition.y, true);

        slotBounds = null;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        super.touchDragged(screenX, screenY, pointer);
        if (drawing) {
            // The rectangle is rebuilt from the anchor and the current pointer on each drag, not
            // grown step by step.
            slotBounds.set(mouseDown.x, mouseDown.y, pointerScenePosition.x, pointerScenePosition.y);
            // holding shift constrains the slot to a square
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                slotBounds.makeSquareByWidth(mouseDown, pointerScenePosition);
            }
            // Drags are reported as handled only while drawing; the superclass result is ignored.
            return true;
        }
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (button == Input.Buttons.LEFT) {
            // A left press with SPACE held, or during a rectangle, does not start one and goes to
            // the superclass.
            if (!Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
                if (!drawing) {
                    drawing = true;
                    slotBounds = new IntRectangle();
                    slotBounds.orig.set(pointerScenePosition.x, pointerScenePosition.y);
                    // A new rectangle starts as 1x1 at the press point.
                    slotBounds.dims.set(1,1);
                    mouseDown.set(pointerScenePosition);
                    return true;
                }

            }
        }
        else if (button == Input.Buttons.RIGHT) {
            // A right press switches to SlotsEdit and still reaches the superclass below.
            StencilEditorModes.switchTo(StencilEditorModes.SlotsEdit);
        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (drawing) {
            drawing = false;
            // The final rectangle comes from the release position, so it does not depend on a drag
            // event having followed the last move.
            slotBounds.set(mouseDown.x, mouseDown.y, pointerScenePosition.x, pointerScenePosition.y);
            // maxs(1, 1) is applied before the square constraint, so a left-shift release is
            // shaped by makeSquareByWidth.
            slotBounds.dims.maxs(1, 1);

            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                slotBounds.makeSquareByWidth(mouseDown, pointerScenePosition);
            }

            submitStroke();
            return true;
        }
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        boolean handled = super.mouseMoved(screenX, screenY);

        hoveredSlots.clear();
        StencilEditor.currentStencil.getSlotManager().getSlotsAt(hoveredSlots, pointerScenePosition.x, pointerScenePosition.y, true);

        return handled;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Keys are handled only when slots are hovered and a group is selected; then every key is
        // reported as handled, even one that changes nothing. Otherwise the result is false and
        // the superclass is not called.
        if (hoveredSlots.size != 0) {
            if (StencilEditor.currentSlotGroup != null) {
                for (int i=0; i<hoveredSlots.size; i++) {
                    Slot s = hoveredSlots.get(i);
                    // Hovered slots from other groups are left unchanged.
                    if (s.groupIndex == StencilEditor.currentSlotGroup.groupIndex) {
                        // with shift the arrow/WASD keys toggle module orientations, otherwise they set the slot direction
                        if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
                            if (keycode == Keys.LEFT || keycode == Keys.A) {
                                s.toggleModuleOrientation(ModuleOrientation.West);
                            }
                            else if (keycode == Keys.RIGHT || keycode == Keys.D) {
                                s.toggleModuleOrientation(ModuleOrientation.East);
                            }
                            else if (keycode == Keys.DOWN || keycode == Keys.S) {
                                s.toggleModuleOrientation(ModuleOrientation.South);
                            }
                            else if (keycode == Keys.UP || keycode == Keys.W) {
                                s.toggleModuleOrientation(ModuleOrientation.North);
                            }
                        }
                        else {
                            if (keycode == Keys.LEFT || keycode == Keys.A) {
                                s.direction = Slot.Direction.West;
                            }
                            else if (keycode == Keys.RIGHT || keycode == Keys.D) {
                                s.direction = Slot.Direction.East;
                            }
                            else if (keycode == Keys.DOWN || keycode == Keys.S) {
                                s.direction = Slot.Direction.South;
                            }
                            else if (keycode == Keys.UP || keycode == Keys.W) {
                                s.direction = Slot.Direction.North;
                            }
                            else if (keycode == Keys.N) {
                                s.direction = Slot.Direction.Unknown;
                            }
                        }
                    }
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public void render(Batch batch, ShapeRenderer shapeRenderer) {
        // The sprite batch is ended while the ShapeRenderer draws, and it is begun again at the
        // end.
        batch.end();


        if (slotBounds != null) {
            // Blending is enabled only around these shapes so the 0.3 alpha fill shows through.
            Gdx.gl.glEnable(GL20.GL_BLEND);

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            SlotGroup slotGroup = StencilEditor.currentSlotGroup;
            shapeRenderer.setColor(slotGroup.groupColor);
            // ShapeRenderer.setColor copies the colour, so changing alpha here leaves the group's
            // own colour untouched.
            shapeRenderer.getColor().a = 0.3f;
            shapeRenderer.rect(slotBounds.orig.x, slotBounds.orig.y, slotBounds.dims.x, slotBounds.dims.y);
            shapeRenderer.end();

            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            // The outline reuses the group colour at full opacity.
            shapeRenderer.getColor().a = 1f;
            shapeRenderer.rect(slotBounds.orig.x, slotBounds.orig.y, slotBounds.dims.x, slotBounds.dims.y);
            shapeRenderer.end();

            Gdx.gl.glDisable(GL20.GL_BLEND);
        }

        batch.begin();
    }

    /**
     * Returns null when no rectangle is being drawn.
     */
    public IntRectangle getSlotBounds() {
        return slotBounds;
    }

    public boolean isDrawing() {
        return drawing;
    }


    @Override
    public boolean renderSlots() {
        return true;
    }

    @Override
    public boolean renderStencilShape() {
        return true;
    }
}
