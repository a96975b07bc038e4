/*
 * Holds the metadata editor's shared objects in static fields, which the editor window fills in at
 * startup and the other editor classes read.
 */
package com.alrovel.pulp.editor.meta;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.alrovel.tow.editor.EditorShortcuts;
import com.alrovel.tow.editor.EditorUIStyleLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaDataEditor {
    public static final Logger log = LoggerFactory.getLogger("MetaDataEditor");
    /**
     * All editor input goes through this one multiplexer.
     */
    public static InputMultiplexer multiplexer = new InputMultiplexer();

    public static MetaDataEditorUI ui;
    public static SceneRenderer sceneRenderer;
    public static EditorUIStyleLibrary uiStyles;
    public static OrthographicCamera camera;
    public static EditorShortcuts shortcuts;
}
