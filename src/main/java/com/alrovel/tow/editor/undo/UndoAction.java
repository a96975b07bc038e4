/*
 * Base type for editor undo records: subclasses supply undo, redo and a short description, and the
 * undo and redo labels prefix that description. dispose does nothing unless a subclass overrides
 * it.
 */
package com.alrovel.tow.editor.undo;

import com.badlogic.gdx.utils.Disposable;

public abstract class UndoAction implements Disposable {
    public String getUndoDescription() { return "Undo: " + getDescription(); }
    public String getRedoDescription() { return "Redo: " + getDescription(); }

    public abstract void undo();
    public abstract void redo();
    public abstract String getDescription();

    @Override
    public void dispose() {

    }
}
