/*
 * Shared static state for the behaviour tree editor, through which the UI, input helper and debug
 * renderer reach one another. Only the logger and the input multiplexer are created here; the rest
 * are assigned elsewhere.
 */
package com.alrovel.pulp.editor.btree;

import com.badlogic.gdx.InputMultiplexer;
import com.alrovel.pulp.gameplay.ai.debug.btree.BTreeDebugRenderer;
import com.alrovel.tow.editor.EditorUIStyleLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BTreeEditor {
    public static final Logger log = LoggerFactory.getLogger("BTreeEditor");

    public static BTreeEditorUI ui;
    public static EditorUIStyleLibrary uiStyles;

    public static BTreeDebugRenderer debugRenderer;

    public static BTreeEditorHelper bTreeEditorHelper;

    public static InputMultiplexer multiplexer = new InputMultiplexer();

    public static BTreeEditorConfiguration configuration;
}
