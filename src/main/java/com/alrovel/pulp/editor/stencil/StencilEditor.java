package com.alrovel.pulp.editor.stencil;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.files.FileHandle;
import com.alrovel.pulp.editor.stencil.draw.DrawingHelper;
import com.alrovel.pulp.game.generator.slot.SlotGroup;
import com.alrovel.tow.editor.EditorShortcuts;
import com.alrovel.tow.editor.undo.UndoManager;

/**
 * Shared state of the stencil editor. StencilEditorWindow.create fills most fields; shortcuts,
 * the brush colour and the two render toggles have their values from the start.
 */
public class StencilEditor {

    public static InputMultiplexer multiplexer;
    public static OrthographicCamera camera;

    public static StencilCanvas currentStencil;
    public static SlotGroup currentSlotGroup;
    /**
     * Null until the stencil is saved or opened; the next save then asks for a file.
     */
    public static FileHandle currentFile;

    public static StencilEditorHelper helper;
    public static StencilEditorUI ui;
    public static UndoManager undoManager;
    public static DrawingHelper drawing;
    public static EditorShortcuts shortcuts = new EditorShortcuts();

    /**
     * Null until a brush is picked in the brushes browser; pencil and eraser draw nothing without one.
     */
    public static TextureRegion brush;
    /**
     * Starts as the Open colour (white). Changed in place by the colour buttons and keys 8/9/0.
     */
    public static Color brushColor = new Color(Color.WHITE);

    public static boolean renderTileGrid = false;
    public static boolean renderStencilShape = true;

    /**
     * Seconds since the window opened, used to detect double clicks.
     */
    public static float runtime = 0f;
}
