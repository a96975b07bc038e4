/*
 * Loads the language table from base/i18n/i18n.json, selects the active language, hands its
 * translation groups to every I18NGroup and announces the switch with a ChangeLanguageEvent. It
 * also registers the table's language codes as the source for language drop-down lists.
 */
package com.alrovel.pulp.i18n;

import com.alrovel.game.event.EventHandler;
import com.alrovel.game.i18n.ChangeLanguageEvent;
import com.alrovel.game.i18n.Language;
import com.alrovel.game.i18n.LanguageTable;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.utils.PathResolver;

public class I18N {

    private LanguageTable languages;
    private Language currentLanguage;

    public I18N(String languageId) {
        // reload has to run first, because changeLanguage looks the id up in the table that reload
        // fills.
        reload();
        changeLanguage(languageId);

        // The lambda reads the field on each call, so drop-down lists always see the table from
        // the latest reload.
        DropDownListPropertyFactory.DropDownSuppliers.addSupplier(DropDownListPropertyFactory.DropDownSuppliers.ListType.Languages,
                () -> languages.getLanguageCodes());
    }

    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    public LanguageTable getLanguageTable() {
        return languages;
    }

    public void reload() {
        languages = LanguageTable.readJson(PathResolver.resolveFile("base/i18n/i18n.json"));
    }

    /**
     * Whether a line of text may wrap after c besides at whitespace: after a hyphen, in each of
     * the game's languages, which all put spaces between words.
     */
    public boolean isBreakChar(char c) {
        return c == '-';
    }

    public void changeLanguage(String id) {
        currentLanguage = languages.getLanguage(id);
        I18NGroup.changeLanguage(currentLanguage);
        // The groups are switched before the event is signalled, so handlers that localize text
        // already get the new language.
        PulpHero.events.signal(e -> e.language = currentLanguage, ChangeLanguageEvent.class, EventHandler.SignalMode.DEFERRED);
    }

}
