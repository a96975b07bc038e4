/*
 * Static holders for the editor's shared objects, including the UI, styles, debug renderer,
 * helper, input multiplexer, player and configuration, reachable from anywhere without passing
 * them around.
 */
package com.alrovel.pulp.editor.event;

import com.badlogic.gdx.InputMultiplexer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.tow.editor.EditorUIStyleLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventEditor {

    /**
     * A single named logger shared by the editor classes.
     */
    public static final Logger log = LoggerFactory.getLogger("EventEditor");


    public static EventEditorUI ui;
    public static EditorUIStyleLibrary uiStyles;
    public static EventDebugRenderer debugRenderer;

    public static EventEditorHelper helper;

    public static InputMultiplexer multiplexer;

    public static ExplorationPlayer player;

    public static EventEditorConfiguration configuration;



}
