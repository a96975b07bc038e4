/*
 * Callback interface that is told the previous and the new edit mode when the editor switches
 * modes.
 */
package com.alrovel.tow.editor.state;

import com.alrovel.tow.editor.modes.EditModes;

public interface EditModeStateListener {
    void onEditModeEntered(EditModes oldMode, EditModes newMode);
}
