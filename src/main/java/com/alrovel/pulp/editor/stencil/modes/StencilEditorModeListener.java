/*
 * Callback fired by StencilEditorModes.switchTo with the new and previous modes.
 */
package com.alrovel.pulp.editor.stencil.modes;

public interface StencilEditorModeListener {
    void onEditModeEntered(StencilEditorModes newMode, StencilEditorModes previousMode);
}
