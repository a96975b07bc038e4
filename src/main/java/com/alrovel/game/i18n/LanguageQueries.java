/*
 * Requests to switch or reload the active language, and a getter for the active one.
 */
package com.alrovel.game.i18n;

public interface LanguageQueries {

    void requestChangeLanguage(String languageCode);

    void requestReload();

    Language getCurrentLanguage();
}
