package com.alrovel.tools;

import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.i18n.Language;
import com.alrovel.game.i18n.LanguageTable;
import com.alrovel.game.i18n.Translation;
import com.alrovel.game.i18n.TranslationGroup;
import com.alrovel.game.util.csv.CSVSerialize;
import com.alrovel.game.util.csv.CSVSerializer;
import com.alrovel.pulp.utils.PathResolver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Imports the translation sheets from Google Sheets into the local i18n file that I18N.reload reads,
 * base/i18n/i18n.json. The spreadsheet's address is the system property {@value #URL_PROPERTY}
 * (e.g. http://localhost:8030/spreadsheets/d/i18n). Each group of the master language en-US is
 * fetched from the sheet of the same name in the service's CSV export form,
 * {@code <address>/gviz/tq?tqx=out:csv&sheet=<group>}, with the columns id and en-US, and the
 * sheet's rows replace the group's rows. Without an address, or when a sheet can't be fetched,
 * the import logs that and leaves the file as it is.
 */
public class GoogleSheetsReader {

    public static final String URL_PROPERTY = "googlesheets.url";

    private static final String I18N_FILE = "base/i18n/i18n.json";
    private static final int TIMEOUT_MS = 5000;

    /**
     * One row of a sheet: the translation id and its master text.
     */
    public static class SheetRow {
        @CSVSerialize(isIdField = true, sortIndex = 0)
        public String id;
        @CSVSerialize(name = "en-US", sortIndex = 1)
        public String text;
    }

    public static void main(String[] args) {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            GameStatics.log.warn("no translation sheets set (-D{}=<spreadsheet url>), i18n files are left unchanged", URL_PROPERTY);
            return;
        }

        LanguageTable table = LanguageTable.readJson(PathResolver.resolveFile(I18N_FILE));
        Language master = table.getLanguage("en-US");
        try {
            // Every sheet is read before the file is written, so a failed sheet changes nothing.
            for (TranslationGroup group : master.serializeData) {
                Array<SheetRow> rows = new Array<>();
                CSVSerializer.read(fetchSheet(url, group.id), rows, SheetRow.class);
                group.serializeData.clear();
                for (SheetRow row : rows) {
                    Translation translation = new Translation();
                    translation.id = row.id;
                    // A bare empty cell reads as null.
                    translation.text = row.text != null ? row.text : "";
                    group.serializeData.add(translation);
                }
                GameStatics.log.info("translation sheet '{}': {} rows", group.id, rows.size);
            }
            AnnotatedJson.write(Gdx.files.local(I18N_FILE), table, LanguageTable.class, json -> {});
            GameStatics.log.info("translation sheets imported from {} into {}", url, I18N_FILE);
        } catch (IOException e) {
            GameStatics.log.error("translation sheets import from {} failed, i18n files are left unchanged: {}", url, e.toString());
        }
    }

    private static FileHandle fetchSheet(String url, String sheet) throws IOException {
        URL address = new URL(url + "/gviz/tq?tqx=out:csv&sheet=" + URLEncoder.encode(sheet, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("sheet '" + sheet + "': " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            String csv;
            try (InputStream in = connection.getInputStream()) {
                csv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // CSVSerializer reads the text through readString(); the sheet is UTF-8 whatever the
            // platform's charset.
            return new FileHandle(sheet + ".csv") {
                @Override
                public String readString() {
                    return csv;
                }
            };
        } finally {
            connection.disconnect();
        }
    }
}
