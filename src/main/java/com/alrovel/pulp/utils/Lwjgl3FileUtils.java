/*
 * Desktop file operations: reading the bundled default settings and the user's saved settings,
 * writing graphics and editor settings back as JSON, finding user folders through the gdx
 * FileUtils helper, and starting the spreadsheet import tool in place.
 */
package com.alrovel.pulp.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.pulp.PulpHeroUserConfiguration;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tools.GoogleSheetsReader;
import com.alrovel.tow.editor.Editor;

import java.io.IOException;

public class Lwjgl3FileUtils implements FileUtils {

    public static PulpHeroUserConfiguration readDefaultConfiguration() throws IOException {
        FileHandle file = GameStatics.files.internal("base/editor/defaultEditorSettings.json");
        // Unlike readUserConfiguration, an IOException here is passed on to the caller.
        return AnnotatedJson.read(file, PulpHeroUserConfiguration.class, json -> {});
    }

    public static PulpHeroUserConfiguration readUserConfiguration() {
        try {
            // Returns null, not defaults, when either the company folder or the settings file is
            // missing, so callers must handle that case.
            FileHandle path = PulpHero.fileUtils.getUserDocumentFolder("Alrovel");
            if(!path.exists()) {
                return null;
            }

            FileHandle file = path.child("Pathway").child("editor-settings.json");
            if(!file.exists()) {
                return null;
            }
            return AnnotatedJson.read(file, PulpHeroUserConfiguration.class, json -> {});
        } catch (IOException e) {
            // An IOException is rethrown as an unchecked exception.
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error reading editor settings");
        }
    }

    @Override
    public void writeUserConfiguration() {
        // Only the graphics and editor parts are filled here, from the live static settings.
        PulpHeroUserConfiguration configuration = new PulpHeroUserConfiguration();
        configuration.graphics = Graphics.userConfiguration;
        configuration.editor = Editor.userConfiguration;

        try {
            // This is the same file that readUserConfiguration reads: the settings file in the
            // game's sub folder of the company folder.
            FileHandle path = getUserDocumentFolder("Alrovel", "Pathway").child("editor-settings.json");
            AnnotatedJson.write(path, configuration, PulpHeroUserConfiguration.class, null);
        } catch (IOException e) {
            // An IOException is logged instead of thrown, so a failed save does not reach the
            // caller.
            GameStatics.log.error("Error writing editor settings", e);
        }
    }

    @Override
    public FileHandle getUserDocumentFolder(String company, String ... childs) throws IOException {
        return com.badlogic.gdx.files.FileUtils.getUserFolder(company, childs);
    }

    @Override
    public void requestGoogleSheetsImport() {
        // Runs the import tool's main on the calling thread with no arguments; this call returns
        // only when that main returns.
        GoogleSheetsReader.main(new String[0]);
    }
}
