/*
 * Two stacks of undo records. Pushing an action clears the redo stack. Undo reverts the top action
 * and moves it to the redo stack, and redo reapplies it and moves it back. Each move logs the
 * action's label through the editor log. A call on an empty stack returns with no effect.
 */
package com.alrovel.tow.editor.undo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.tow.editor.Editor;

/**
 * Keeps the undo and redo stacks of editor actions.
 */
public class UndoManager implements Disposable {
    private Array<UndoAction> undoActions = new Array<>();
    private Array<UndoAction> redoActions = new Array<>();

    public void pushAction(UndoAction action) {
        // A new edit ends the redo branch: after undoing two actions and pushing a third, those
        // two can no longer be redone.
        if (redoActions.size > 0) {
            redoActions.clear();
        }

        undoActions.add(action);
    }

    public void undo() {
        if (!canUndo()) {
            return;
        }

        UndoAction action = undoActions.pop();
        action.undo();
        redoActions.add(action);
        Editor.log.info(action.getUndoDescription());
    }

    public void redo() {
        if (!canRedo()) {
            return;
        }

        UndoAction action = redoActions.pop();
        action.redo();
        undoActions.add(action);
        Editor.log.info(action.getRedoDescription());
    }

    public boolean canUndo() { return undoActions.size > 0; }
    public boolean canRedo() { return redoActions.size > 0; }

    @Override
    public void dispose() {
        // Disposes the actions on both stacks; the stacks themselves are not cleared.
        for (UndoAction action : undoActions) {
            action.dispose();
        }

        for (UndoAction action : redoActions) {
            action.dispose();
        }
    }
}
