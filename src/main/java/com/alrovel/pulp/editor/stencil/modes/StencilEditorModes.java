/*
 * Lists the editor's four modes, each holding one mode object created with the constant, so a mode
 * keeps its state across switches. Static methods track a single current mode, starting at Pencil,
 * and switchTo notifies the registered listeners in the order they were added.
 */
package com.alrovel.pulp.editor.stencil.modes;

import com.badlogic.gdx.utils.Array;

public enum StencilEditorModes {
    Pencil(new PencilMode()),
    Eraser(new EraserMode()),
    SlotsAdd(new SlotsAddMode()),
    SlotsEdit(new SlotsEditMode());

    private final StencilEditorMode mode;

    /**
     * The listener list is in a nested holder class, so it is set up on its first use rather than
     * during the enum's own static initialisation.
     */
    static class StaticInitWrapper {
        private static final Array<StencilEditorModeListener> listeners = new Array<>();
    }

    private static final StencilEditorModes[] values = values();
    private static StencilEditorModes currentMode = Pencil;

    StencilEditorModes(StencilEditorMode mode) {
        this.mode = mode;
    }

    public static StencilEditorMode getInstance(StencilEditorModes mode) {
        return mode.mode;
    }

    public static void addListener(StencilEditorModeListener listener) {
        StaticInitWrapper.listeners.add(listener);
    }

    /**
     * Unchecked cast: the caller chooses T, and a wrong choice fails with ClassCastException where
     * the result is assigned.
     */
    public static <T extends StencilEditorMode> T get(StencilEditorModes enumValue) {
        return (T) enumValue.mode;
    }

    /**
     * The Class argument only fixes T for the compiler; it is not checked against the mode.
     */
    public static <T extends StencilEditorMode> T get(StencilEditorModes enumValue, Class<T> clazz) {
        return (T) enumValue.mode;
    }

    public static boolean isCurrent(StencilEditorModes mode) {
        return currentMode == mode;
    }

    public static <T extends StencilEditorMode> T current() {
        return (T) currentMode.mode;
    }

    /**
     * Listeners are notified even when mode equals the current mode, and they can read the new
     * mode through current().
     */
    public static void switchTo(StencilEditorModes mode) {
        StencilEditorModes previousMode = currentMode;
        currentMode = mode;
        for (int i = 0; i < StaticInitWrapper.listeners.size; i++) {
            StaticInitWrapper.listeners.get(i).onEditModeEntered(mode, previousMode);
        }
        System.out.println("switch to " + mode.name());
    }

    /**
     * Switches only when the current mode is exactly current; switchToIfNotCurrent below switches
     * in every other case.
     */
    public static void switchToIfCurrent(StencilEditorModes mode, StencilEditorModes current) {
        if (isCurrent(current))
            switchTo(mode);
    }

    public static void switchToIfNotCurrent(StencilEditorModes mode, StencilEditorModes current) {
        if (!isCurrent(current))
            switchTo(mode);
    }
}
