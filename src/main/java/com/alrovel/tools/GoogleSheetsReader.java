package com.alrovel.tools;

import com.alrovel.game.adapter.GameStatics;

/**
 * Imports the translation sheets from Google Sheets into the local i18n files. This build has no
 * access to the Google service, so the import reports itself unavailable and leaves the files as
 * they are; the i18n reload that follows reads them unchanged.
 */
public class GoogleSheetsReader {

    public static void main(String[] args) {
        GameStatics.log.warn("Google Sheets import is not available in this build, i18n files are left unchanged");
    }
}
