package com.alrovel.pulp.utils;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;

/**
 * This is an interface that contains platform dependent methods which are implemented in respective modules.
 *
 */
public interface FileUtils {

    /**
     * Writes the configuration to the user documents folder.
     */
    void writeUserConfiguration();

    /**
     * Returns the folder for user documents of the given company, with the optional child folders appended.
     *
     * @param company the company name that is used to create the path.
     * @param path optional path denoting folders to add to the path given by company.
     * @return the FileHandle representing the company folder
     * @throws IOException if the folder could not be determined.
     */
    FileHandle getUserDocumentFolder(String company, String... path) throws IOException;

    /**
     * Requests an import from Google Sheets.
     */
    void requestGoogleSheetsImport();
}
