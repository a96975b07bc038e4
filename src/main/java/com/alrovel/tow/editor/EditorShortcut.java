/*
 * Describes a key combination: one key plus an ordered list of modifiers, and the listeners to run
 * when it fires. Static helpers map physical keys to modifiers and back; Command is bound to
 * Control off macOS and to SYM on macOS. EditorShortcuts uses these helpers and the
 * ordinal-indexed modifier values to track which modifiers are held.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.utils.Host;
import com.alrovel.game.ui.listeners.ListenerTable;

import java.util.Arrays;

public class EditorShortcut
{
    /**
     * Copied in the constructor, so later changes to the caller's array do not affect this
     * shortcut.
     */
    final Modifier[] modifiers;
    public final int key;

    public enum Modifier
    {
        Command,
        Shift,
        Alt,

        // won't handle this modifier
        Undefined
    }

    // list of listeners that get called when the shortcut is pressed
    private ListenerTable<Consumer<EditorShortcut>> listeners = new ListenerTable<>();

    /**
     * Cached once and indexed by ordinal, both in getModifierForOrdinal and in the active modifier
     * table of EditorShortcuts.
     */
    static final Modifier[] modifierValues = Modifier.values();

    /**
     * Keys treated as modifiers on every platform; getModifierForKey decides which modifier each
     * one means.
     */
    private static int[] knownModifierKeys = {
        Input.Keys.SHIFT_LEFT,
        Input.Keys.SHIFT_RIGHT,
        Input.Keys.ALT_LEFT,
        Input.Keys.ALT_RIGHT,
        Input.Keys.CONTROL_LEFT,
        Input.Keys.CONTROL_RIGHT,
        Input.Keys.SYM,
    };

    public EditorShortcut(int key)
    {
        this(key, new Modifier[0]);
    }

    public EditorShortcut(int key, Modifier... modifiers)
    {
        // keep a private copy of the modifiers
        this.modifiers = Arrays.copyOf(modifiers, modifiers.length);
        this.key = key;
    }

    public void addListener(Consumer<EditorShortcut> listener)
    {
        listeners.add(listener);
    }

    /**
     * Runs every registered listener with this shortcut as the argument.
     */
    public void accept()
    {
        listeners.forEach(l -> l.accept(this));
    }

    // modifiers must be in the same order for equality to be true
    @Override
    public boolean equals(Object o)
    {
        if(o == null || !(o instanceof EditorShortcut))
            return false;

        EditorShortcut other = (EditorShortcut)o;
        return this.key == other.key && Arrays.equals(modifiers, other.modifiers);
    }

    static boolean isModifierKey(int i)
    {
        for(int kmi = 0; kmi < knownModifierKeys.length; kmi++)
        {
            if(i == knownModifierKeys[kmi])
                return true;
        }

        return false;
    }

    /**
     * An ordinal outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    static Modifier getModifierForOrdinal(int ordinal)
    {
        return modifierValues[ordinal];
    }

    /**
     * Off macOS, the CONTROL keys give Command and SYM gives Undefined; on macOS it is the other
     * way round. Every key that is not a modifier also gives Undefined.
     */
    static Modifier getModifierForKey(int key)
    {
        switch(key)
        {
            case Input.Keys.SHIFT_LEFT:
            case Input.Keys.SHIFT_RIGHT:
                return Modifier.Shift;

            case Input.Keys.ALT_LEFT:
            case Input.Keys.ALT_RIGHT:
                return Modifier.Alt;

            case Input.Keys.CONTROL_LEFT:
            case Input.Keys.CONTROL_RIGHT:
                if(Host.os != Host.OS.MacOS)
                    return Modifier.Command;
                break;

            case Input.Keys.SYM:
                if(Host.os == Host.OS.MacOS)
                    return Modifier.Command;
                break;

            default:
                return Modifier.Undefined;
        }

        return Modifier.Undefined;
    }

    /**
     * The reverse mapping uses only the left-hand key, or SYM for Command on macOS. Undefined gives -1.
     */
    public static int getKeyForModifier(Modifier modifier)
    {
        switch(modifier)
        {
            case Command:
                return Host.os == Host.OS.MacOS ? Input.Keys.SYM : Input.Keys.CONTROL_LEFT;

            case Shift:
                return Input.Keys.SHIFT_LEFT;

            case Alt:
                return Input.Keys.ALT_LEFT;

            default:
                return -1;
        }
    }
}
