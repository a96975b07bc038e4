/*
 * Builds the controls page: a cursor-mode dropdown and, for each rebindable action, a labelled row
 * with two binding buttons for slots 0 and 1. Clicking a button arms it for rebinding and shows
 * "..." on it. Clicking the same button again, or clicking another one, disarms it. The next
 * captured key release rebinds the armed slot, refreshes the text of every button and tells
 * OptionsData that bindings changed. The cursor choice only goes into OptionsData.cursorMode
 * through CursorModeProvider and is applied with the rest of the options.
 */
package com.alrovel.pulp.gameplay.ui.options;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.i18n.I18NGroup;

class ControlOptions extends AbstractOptions
{
    /**
     * Every binding button, two per action, kept so that all their texts can be refreshed after a
     * rebind.
     */
    private Array<GridSlotKeyCodeValue> allKeys;
    /**
     * The button waiting for a key, or null; at most one is armed at a time.
     */
    private GridSlotKeyCodeValue activeKey;

    ControlOptions (OptionsData sharedData, boolean isInGame)
    {
        super(sharedData, isInGame);
    }

    @Override
    void setupUI (OptionsData sharedData)
    {
        var cursorModes = new CursorModeProvider(sharedData);
        // setupUI resets both fields so a rebuilt page starts with no armed button and only its
        // own buttons.
        allKeys = new Array<>();
        activeKey = null;

        header("ControlOptions_General");
        dropdown("ControlOptions_Option_Cursor", true, cursorModes);

        separator();

        header("ControlOptions_Keys");
        Controls.Action.forEachRebindableKeyAction(this::key);
    }

    private void key (Controls.Action action)
    {
        String locaId = "KeyAction_" + action.name();
        // The label cell is 369 wide. The negative left padding on the two buttons below pulls
        // them back into the right part of that row.
        add(new GridSlot(locaId, skin))
            .size(369f, 26f).left().padTop(4f).padBottom(4f);

        var key0 = new GridSlotKeyCodeValue(skin, action, 0, this::onClickKey);
        var key1 = new GridSlotKeyCodeValue(skin, action, 1, this::onClickKey);
        add(key0).size(95f, 22f).padLeft(-298f);
        add(key1).size(95f, 22f).padLeft(-104f).row();
        
        allKeys.add(key0, key1);
    }

    /**
     * Toggle logic: clicking A arms A; clicking A again restores its text and disarms it; clicking
     * B while A is armed restores A's text first and then arms B.
     */
    private void onClickKey (GridSlotKeyCodeValue key)
    {
        if (key == activeKey)
        {
            key.refreshText();
            activeKey = null;
        }
        else
        {
            if (activeKey != null)
            {
                activeKey.refreshText();
                activeKey = null;
            }
            
            key.setRebindActionText();
            activeKey = key;
        }
    }

    @Override
    boolean onCapturedKeyDown (int keycode)
    {
        return false;
    }

    @Override
    boolean onCapturedKeyUp (int keycode)
    {
        // The key is consumed only while a button is armed. Without an armed button, false lets
        // the release be handled elsewhere.
        if (activeKey != null)
        {
            activeKey.rebind(keycode);
            activeKey = null;
            for (var key : allKeys)
                key.refreshText();

            sharedData.notifyKeyBindingsModified();

            return true;
        }
        return false;
    }

    /**
     * A button showing one binding slot of one action; index selects the slot in
     * Controls.getActionBindings.
     */
    private static class GridSlotKeyCodeValue extends ImageTextButton
    {
        private final Controls.Action action;
        private final int index;
        private final Consumer<GridSlotKeyCodeValue> onClick;

        GridSlotKeyCodeValue (Skin skin, Controls.Action action, int index, Consumer<GridSlotKeyCodeValue> onClick)
        {
            // The text comes from the static formatValue because the super call must run before
            // the fields are set.
            super(formatValue(action, index), skin, "optionKeybindValue");
            padTop(2f).padRight(2f);
            this.action = action;
            this.index = index;
            this.onClick = onClick;
            // A click hands this button to the owning page's callback, which does the arm/disarm
            // bookkeeping.
            addListener(new ClickListener() {
                @Override public void clicked (InputEvent event, float x, float y) {
                    onClick();
                }
            });
        }

        private void onClick ()
        {
            onClick.accept(this);
        }

        private void refreshText ()
        {
            setText(formatValue(action, index));
        }

        private void rebind (int keycode)
        {
            Controls.rebindKeyToAction(action, index, keycode);
        }

        private void setRebindActionText ()
        {
            setText("...");
        }

        private static String formatValue (Controls.Action action, int index)
        {
            // index must be a valid slot of the action's bindings array; this page only creates 0
            // and 1.
            return Controls.getActionBindings(action)[index].formatAsText();
        }
    }

    /**
     * Lists only cursor modes that have a translated name, tracks the selection by its display
     * text, and maps that text back to the enum when the selection changes.
     */
    private class CursorModeProvider extends OptionsListProvider
    {
        private final Array<OptionsListItem> modes;
        private String selectedMode;

        /**
         * Returns "" when no translation exists, and the constructor skips such modes.
         */
        private final Function<PulpHeroSettings.CursorMode, String> localize = 
                mode -> 
                {
                    var locaId = "ControlOptions_Cursor_" + mode.name();
                    if (!I18NGroup.GameUI.containsTranslation(locaId))
                        return "";
                    return I18NGroup.GameUI.localize(locaId);
                };

        CursorModeProvider (OptionsData sharedData)
        {
            super(sharedData);

            modes = new Array<>();
            var allModes = PulpHeroSettings.CursorMode.values();
            for (var mode : allModes)
            {
                var text = localize.apply(mode);
                if (!text.isEmpty())
                {
                    modes.add(new OptionsListItem(text));
                    // If the current cursor mode has no translated name, selectedMode stays null
                    // and getSelectedItem falls back to the first listed mode.
                    if (mode.equals(PulpHero.settings.visuals.cursor))
                        selectedMode = text;
                }
            }
        }

        /**
         * Returns the first mode whose translated text equals the selected item's text; if none
         * matches it falls back to the first enum constant.
         */
        private PulpHeroSettings.CursorMode getSelectedMode ()
        {
            var selected = getSelectedItem();

            var allModes = PulpHeroSettings.CursorMode.values();
            for (var mode : allModes)
            {
                var text = localize.apply(mode);
                if (text.equals(selected.getText()))
                    return mode;
            }
            return allModes[0];
        }

        @Override void selectionChanged ()    
        { 
            super.selectionChanged();
            // Only the working copy changes here; OptionsData.apply later writes the cursor
            // setting and invalidates cursors.
            sharedData.cursorMode = getSelectedMode();
        }
        
        @Override Array<OptionsListItem> getItems ()   
        { 
            return modes; 
        }
        
        @Override OptionsListItem getSelectedItem ()
        {
            for (var l : modes)
            {
                if (l.getText().equals(selectedMode))
                    return l;
            }
            return modes.first();
        }
        
        @Override void clicked (OptionsListItem item)
        {
            selectedMode = item.getText();
            selectionChanged();
        }
    }
}
