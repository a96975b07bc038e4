/*
 * Callback that MetaDataEditorModes.switchTo runs after every mode change.
 */
package com.alrovel.pulp.editor.meta.modes;

public interface MetaDataEditorModeListener {

    public void onEditModeEntered(MetaDataEditorModes editMode, MetaDataEditorModes previousMode);

}
