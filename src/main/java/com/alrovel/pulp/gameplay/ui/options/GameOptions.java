/*
 * Builds the general game page: a language dropdown, whose boolean argument depends on whether the
 * menu was opened in game, plus three checkboxes that write straight into OptionsData. apply and
 * cancel are delegated to the language provider, whose base class forwards them to
 * OptionsData.apply and OptionsData.cancel. Applying from this page therefore commits or discards
 * the whole shared working copy, not just the language.
 */
package com.alrovel.pulp.gameplay.ui.options;

import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.i18n.LanguageTable;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.i18n.I18NGroup;

class GameOptions extends AbstractOptions
{
    /**
     * Kept as a field because apply and cancel need to reach it after setupUI.
     */
    private LanguageProvider languages;

    GameOptions (OptionsData sharedData, boolean isInGame)
    {
        super(sharedData, isInGame);
    }

    @Override
    void setupUI (OptionsData sharedData)
    {
        languages = new LanguageProvider(sharedData);

        header("GameOptions_Global");
        dropdown("GameOptions_Global_Language", !isInGame, languages, OptionsMenuTooltipData.Type.Language.DATA);
        checkbox("GameOptions_Global_ShowCodexNotifications", sharedData.showCodexNotifications, 
            b -> sharedData.showCodexNotifications = b);
        checkbox("GameOptions_Global_DoubleConfirmActions", sharedData.doubleConfirmActions,
                b -> sharedData.doubleConfirmActions = b, OptionsMenuTooltipData.Type.ConfirmMove.DATA);
        checkbox("GameOptions_Global_DogFriendly", sharedData.dogFriendly,
                b -> sharedData.dogFriendly = b, OptionsMenuTooltipData.Type.DogFriendly.DATA);
    }

    @Override
    void apply ()
    {
        languages.apply();
    }

    @Override
    void cancel ()
    {
        languages.cancel();
    }

    /**
     * Lists the languages from the language table that have a translated name, sorted by that
     * name, and maps the selected name back to its language code.
     */
    private class LanguageProvider extends OptionsListProvider
    {
        private final Array<OptionsListItem> languages;
        private String selectedLanguage;

        /**
         * Returns "" for a code with no translated name, and the constructor hides such languages.
         */
        private final Function<String, String> localize = 
                code -> 
                {
                    var locaId = "GameOptions_Language_" + code;
                    if (!I18NGroup.GameUI.containsTranslation(locaId))
                        return "";
                    return I18NGroup.GameUI.localize(locaId);
                };

        LanguageProvider (OptionsData sharedData)
        {
            super(sharedData);

            languages = new Array<>();
            LanguageTable languageTable = PulpHero.i18n.getLanguageTable();
            var allCodes = languageTable.getLanguageCodes();
            for (var code : allCodes)
            {
                var text = localize.apply(code);
                if (!text.isEmpty())
                {
                    languages.add(new OptionsListItem(text));
                    // selectedLanguage stays null if the current language has no translated name;
                    // getSelectedItem then returns the first entry after sorting.
                    if (code.equals(PulpHero.settings.localization.language))
                        selectedLanguage = text;
                }
            }

            // Sorting happens after the selection is recorded, which is safe because the selection
            // is stored as text, not as a position.
            languages.sort(Functions.comparing(OptionsListItem::getText));
        }

        /**
         * Returns the first code whose translated name matches the selected item; with no match it
         * returns the table's first code.
         */
        private String getSelectedLanguage ()
        {
            var selected = getSelectedItem();

            LanguageTable languageTable = PulpHero.i18n.getLanguageTable();
            var allCodes = languageTable.getLanguageCodes();
            for (var code : allCodes)
            {
                var text = localize.apply(code);
                if (text.equals(selected.getText()))
                    return code;
            }
            return allCodes[0];
        }

        @Override void selectionChanged ()    
        { 
            super.selectionChanged();
            // Only the working copy changes; the language switch itself happens in
            // OptionsData.apply.
            sharedData.languageCode = getSelectedLanguage();
        }
        
        @Override Array<OptionsListItem> getItems ()   
        { 
            return languages; 
        }
        
        @Override OptionsListItem getSelectedItem ()
        {
            for (var l : languages)
            {
                if (l.getText().equals(selectedLanguage))
                    return l;
            }
            return languages.first();
        }
        
        @Override void clicked (OptionsListItem item)
        {
            selectedLanguage = item.getText();
            selectionChanged();
        }
    }
}
