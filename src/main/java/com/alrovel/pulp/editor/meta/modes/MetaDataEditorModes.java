/*
 * Registry and switch for the editor modes. Each constant owns one mode instance created with the
 * enum, so a mode's fields persist across every entry into it. currentMode starts at None.
 * switchTo updates it first and then notifies every listener with the new and previous modes. The
 * get and current accessors cast the stored instance to whatever mode type the caller expects.
 */
package com.alrovel.pulp.editor.meta.modes;

import com.badlogic.gdx.utils.Array;

public enum MetaDataEditorModes {
    None(new DefaultMode()),
    AddPoint(new AddPointMode()),
    AddLine(new AddLineMode()),
    Measure(new MeasureMode());

    private static final MetaDataEditorModes[] values = MetaDataEditorModes.values();
    private static MetaDataEditorModes currentMode = None;

    // holds the listeners apart so modes can register while the enum constants are being created
    static class StaticInitWrapper {
        private static final Array<MetaDataEditorModeListener> listeners = new Array<MetaDataEditorModeListener>();
    }

    private final MetaDataEditorMode mode;

    MetaDataEditorModes(MetaDataEditorMode mode) {
        this.mode = mode;
    }

    public static MetaDataEditorMode getInstance(MetaDataEditorModes mode) {
        return mode.mode;
    }

    public static void addListener(MetaDataEditorModeListener listener) {
        StaticInitWrapper.listeners.add(listener);
    }

    /**
     * Unchecked cast: a wrong T surfaces as a ClassCastException where the caller assigns the
     * result.
     */
    public static <T extends MetaDataEditorMode> T get(MetaDataEditorModes enumValue) {
        return (T) enumValue.mode;
    }

    /**
     * clazz only guides type inference; it is never checked against the instance.
     */
    public static <T extends MetaDataEditorMode> T get(MetaDataEditorModes enumValue, Class<T> clazz) {
        return (T) enumValue.mode;
    }

    public static boolean isCurrent(MetaDataEditorModes mode) {
        return currentMode == mode;
    }

    public static <T extends MetaDataEditorMode> T current() {
        return (T) currentMode.mode;
    }

    public static void switchTo(MetaDataEditorModes mode) {
        MetaDataEditorModes previousMode = currentMode;
        // Updated before the listeners run, so current() called inside a listener already returns
        // the new mode.
        currentMode = mode;

        // There is no check for switching to the mode already current, so listeners are notified
        // in that case too.
        for( int i = 0; i < StaticInitWrapper.listeners.size; i++ ) {
            StaticInitWrapper.listeners.get(i).onEditModeEntered(mode, previousMode);
        }

        // debug
        System.out.println("switch to " + mode.name());
    }

    /**
     * Switches only if current is the active mode; e.g. switchToIfCurrent(None, Measure) does
     * nothing while AddLine is active.
     */
    public static void switchToIfCurrent(MetaDataEditorModes mode, MetaDataEditorModes current) {
        if( isCurrent(current) ) {
            switchTo(mode);
        }
    }

}
