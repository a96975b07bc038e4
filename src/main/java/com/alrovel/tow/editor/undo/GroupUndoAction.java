/*
 * Composite undo record that runs several actions as one step. Children are kept in the order they
 * were added. With no children, undo and redo do nothing.
 */
package com.alrovel.tow.editor.undo;

import com.badlogic.gdx.utils.Array;

public class GroupUndoAction extends UndoAction {
    private Array<UndoAction> undoActions = new Array<>();

    public GroupUndoAction() {}

    public GroupUndoAction(UndoAction ... undoActions) {
        this.undoActions.addAll(undoActions);
    }

    /**
     * A child added after the group was pushed still runs on the group's next undo or redo.
     */
    public void addUndoAction(UndoAction undoAction) {
        undoActions.add(undoAction);
    }

    @Override
    public void undo() {
        // Undo runs the child actions in reverse order; redo runs them in the order they were added.
        for (int i = undoActions.size - 1; i >= 0; i--) {
            UndoAction undoAction = undoActions.get(i);
            undoAction.undo();
        }
    }

    @Override
    public void redo() {
        for (int i = 0; i < undoActions.size; i++) {
            UndoAction undoAction = undoActions.get(i);
            undoAction.redo();
        }
    }

    @Override
    public String getDescription() {
        // Two children give, for example, "Group (Move Object, Delete Light)"; with no children
        // the text is "Group ()".
        String description = "Group (";
        for (int i = 0; i < undoActions.size; i++) {
            if (i > 0) {
                description += ", ";
            }

            UndoAction undoAction = undoActions.get(i);
            description += undoAction.getDescription();
        }

        description += ")";
        return description;
    }
}
