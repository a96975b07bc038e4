/*
 * Window type whose only job is to supply ScriptEditorUI as its content, built with the batch and
 * input multiplexer it is given.
 */
package com.alrovel.pulp.editor.script;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.alrovel.pulp.editor.EditorWindow;
import com.alrovel.pulp.editor.EditorWindowUI;

public class ScriptEditorWindow extends EditorWindow {

    @Override
    protected EditorWindowUI createUI(SpriteBatch batch, InputMultiplexer multiplexer) {
        return new ScriptEditorUI(batch, multiplexer);
    }

}
