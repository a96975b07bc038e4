package com.alrovel.tow.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Tracks held modifiers and dispatches shortcuts. Shortcuts with modifiers fire on key down, and
 * those without fire on key up while no modifier is held.
 */
public class EditorShortcuts
{
    // keep track of what modifier keys are active
    private final boolean[] activeModifiers = new boolean[EditorShortcut.modifierValues.length];

    private ObjectSet<EditorShortcut> shortcuts = new ObjectSet<>();

    public EditorShortcuts()
    {
    }

    /**
     * An equal shortcut already present only gains the listener. The passed instance is then
     * dropped and will never fire.
     */
    public void addShortcut(EditorShortcut shortcut, Consumer<EditorShortcut> listener)
    {
        // don't add the same shortcut multiple times
        for(EditorShortcut s : shortcuts)
        {
            if(s.equals(shortcut))
            {
                s.addListener(listener);
                return;
            }
        }

        shortcuts.add(shortcut);
        shortcut.addListener(listener);
    }

    public void onKeyDown(int keycode)
    {
        if(EditorShortcut.isModifierKey(keycode))
        {
            EditorShortcut.Modifier modifier = EditorShortcut.getModifierForKey(keycode);
            // Control or SYM keys that don't map to Command set the Undefined slot, which still
            // counts as a held modifier.
            activeModifiers[modifier.ordinal()] = true;
        }
        else if(isAnyModifierPressed())
            acceptShortcut(keycode);
    }

    public void onKeyUp(int keycode)
    {
        if(EditorShortcut.isModifierKey(keycode))
        {
            EditorShortcut.Modifier modifier = EditorShortcut.getModifierForKey(keycode);
            activeModifiers[modifier.ordinal()] = false;
        }
        else if(!isAnyModifierPressed())
            acceptShortcut(keycode);

        // The released key is excluded because its up event was just handled above.
        checkActiveModifierState(keycode);
    }

    /**
     * This method is responsible for ensuring that unregistered key up events are "mopped up".
     * This is done when the key is a modifier, and the keyCode doesn't match the modifier up event, references:
     *
     * -- modifier "command" is currently down
     * -- a keyUp event is captured outside of the screen of the program and has modifier code 63 (which equates to command)
     * -- when we return to the application, the modifier "command" is still "active"
     *
     * That's why we need to lookup the state and adjust the "active" table accordingly.
     *
     * @param ignoreModifierForCode will prevent lookup for the specified key code
     */
    private void checkActiveModifierState(int ignoreModifierForCode)
    {
        for(int i = 0; i < activeModifiers.length; i++)
        {
            if(activeModifiers[i])
            {
                EditorShortcut.Modifier modifier = EditorShortcut.getModifierForOrdinal(i);
                int modifierKey = EditorShortcut.getKeyForModifier(modifier);

                if(modifierKey != ignoreModifierForCode && !Gdx.input.isKeyPressed(modifierKey))
                    activeModifiers[i] = false;
            }
        }
    }

    private boolean isAnyModifierPressed()
    {
        for(boolean active : activeModifiers)
        {
            if (active)
                return true;
        }

        return false;
    }

    /**
     * Exact match: every modifier of the shortcut is held and no other is. Only the first match
     * fires. Shortcuts that differ only in modifier order can both match, and set iteration order
     * picks which one fires.
     */
    private void acceptShortcut(int keycode)
    {
        for(EditorShortcut shortcut : shortcuts)
        {
            // check if all keycode modifiers are active
            boolean matchingModifiers = true;

            for(int i = 0; i < shortcut.modifiers.length && matchingModifiers; i++)
            {
                EditorShortcut.Modifier modifier = shortcut.modifiers[i];
                matchingModifiers = activeModifiers[modifier.ordinal()];
            }

            // also need to check the reverse, that no other modifiers are active
            boolean noOtherModifiers = true;

            for(int i = 0; i < activeModifiers.length && noOtherModifiers; i++)
            {
                if(activeModifiers[i])
                {
                    // this is an active key, but is it in the shortcuts modifier list?
                    boolean hasThisModifier = false;
                    for (int j = 0; j < shortcut.modifiers.length; j++)
                    {
                        EditorShortcut.Modifier modifier = shortcut.modifiers[j];
                        hasThisModifier = hasThisModifier || i == modifier.ordinal();
                    }

                    if(!hasThisModifier)
                        noOtherModifiers = false;
                }
            }

            if(matchingModifiers && noOtherModifiers && shortcut.key == keycode)
            {
                shortcut.accept();
                break;
            }
        }
    }
}
