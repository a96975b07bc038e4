/*
 * Wraps a VisUI menu item so that mouse clicks and its registered keyboard shortcuts both run the
 * same list of click listeners. One MenuItemListener serves as both the ClickListener and the
 * shortcut consumer. Items built with a non-null, non-zero id go into a static registry that
 * findById reads. Both setShortcut overloads register the key with the shortcuts object before
 * letting the superclass display it.
 */
package com.alrovel.tow.editor.widgets.menus;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.alrovel.game.resources.Resource;
import com.alrovel.game.resources.ResourceTable;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.widget.EditorTooltips;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorShortcut;
import com.alrovel.tow.editor.EditorShortcuts;

public class EditorMenuItem extends MenuItem implements Resource {
    private final EditorShortcuts shortcuts;
    private MenuItemListener uiEventListener;
    private ListenerTable<OnClickListener> clickListeners = new ListenerTable<>();

    private static ResourceTable<EditorMenuItem> registry =new ResourceTable<>(null, false);

    public interface OnClickListener {
        void clicked(EditorMenuItem menuItem);
    }

    public EditorMenuItem(CRC32 id, String label, String tooltip) {
        // Uses the editor-wide Editor.shortcuts instance.
        this(Editor.shortcuts, id, label, tooltip);
    }

    public EditorMenuItem(EditorShortcuts shortcuts, CRC32 id, String label, String tooltip) {
        super(label);
        this.shortcuts = shortcuts;
        setup(id, tooltip);
    }

    private void setup(CRC32 id, String tooltip) {
        EditorTooltips.build(this, tooltip);
        uiEventListener = new MenuItemListener();
        addListener(uiEventListener);

        // Items with a null or zero id are not registered and cannot be found by findById.
        if (!CRC32.isNullOrZero(id)) registry.put(id, this);
    }

    public void onClick(OnClickListener listener) {
        clickListeners.add(listener);
    }

    public static EditorMenuItem findById(CRC32 id) {
        return registry.get(id);
    }

    @Override
    public MenuItem setShortcut(int keycode) {
        shortcuts.addShortcut(new EditorShortcut(keycode), uiEventListener);
        return super.setShortcut(keycode);
    }

    public MenuItem setShortcut(int keycode, EditorShortcut.Modifier... modifiers) {
        shortcuts.addShortcut(new EditorShortcut(keycode, modifiers), uiEventListener);

        // Modifier keys fill the first slots and the main key goes last: with two modifiers, keys
        // has length 3, keys[0] and keys[1] hold modifier keys, and keys[2] holds keycode.
        int keys[] = new int[1 + modifiers.length];
        keys[modifiers.length] = keycode;

        for (int i = 0; i < modifiers.length; i++) {
            keys[i] = EditorShortcut.getKeyForModifier(modifiers[i]);
        }
        return super.setShortcut(keys);
    }

    private class MenuItemListener extends ClickListener implements Consumer<EditorShortcut> {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            accept();
        }

        @Override
        public void accept(EditorShortcut editorShortcut) {
            accept();
        }

        /**
         * Shared by the click and shortcut paths, so both notify the same listeners with this
         * item.
         */
        private void accept() {
            clickListeners.forEach(listener -> listener.clicked(EditorMenuItem.this));
        }
    }

}
