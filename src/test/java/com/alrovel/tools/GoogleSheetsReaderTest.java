/*
 * Runs the editor's sheet import against a local HTTP server that answers CSV per sheet, with
 * Gdx.files redirected into a temporary folder. The file is seeded, imported and read back through
 * LanguageTable, then imported again with the server stopped. The URL property, the server and
 * Gdx.files are global, so the finally block resets all three.
 */
package com.alrovel.tools;

import com.alrovel.game.i18n.LanguageTable;
import com.alrovel.game.i18n.TranslationGroup;
import com.alrovel.pulp.utils.Lwjgl3FileUtils;
import com.alrovel.pulp.utils.PathResolver;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The editor's translation refresh (FileUtils.requestGoogleSheetsImport) against a sheet server on
 * this machine: the sheets' rows land in base/i18n/i18n.json; with the server gone the file stays.
 */
class GoogleSheetsReaderTest {

    @TempDir
    File workingDir;

    @Test
    void importWritesSheetRowsAndKeepsTheFileWhenTheServerIsGone() throws Exception {
        Files files = Gdx.files;
        // Only local() is answered, resolving each path under the temporary folder; every other
        // Files method returns null.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class },
                (proxy, method, args) -> method.getName().equals("local") ? new FileHandle(new File(workingDir, (String) args[0])) : null);
        // Port 0 lets the system pick a free port, read back through getAddress() to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/spreadsheets/d/i18n/gviz/tq", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The GameUI sheet exercises CSV quoting (doubled quotes and a comma inside one cell),
            // non-ASCII text and an empty cell; every other sheet gets one Knife row.
            byte[] body = (query.endsWith("sheet=GameUI") ? "\"id\",\"en-US\"\n\"Title\",\"Pulp, \"\"refreshed\"\" – ü\"\n\"New\",\"\"\n"
                    : "\"id\",\"en-US\"\n\"Item_Knife\",\"Knife\"\n").getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, larger than the character count
            // because ü and the dash take several bytes each.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/spreadsheets/d/i18n";
        try {
            FileHandle i18n = Gdx.files.local("base/i18n/i18n.json");
            // Seed rows: Title is overwritten by the sheet, and Old, which the sheet lacks, must
            // disappear.
            i18n.writeString("{ \"languages\": [ { \"id\": \"en-US\", \"groups\": [\n"
                    + "  { \"id\": \"GameUI\", \"rows\": [ { \"id\": \"Title\", \"text\": \"Pulp\" }, { \"id\": \"Old\", \"text\": \"gone\" } ] },\n"
                    + "  { \"id\": \"Items\", \"rows\": [] } ] } ] }", false, "UTF-8");
            System.setProperty(GoogleSheetsReader.URL_PROPERTY, url);
            new Lwjgl3FileUtils().requestGoogleSheetsImport();

            TranslationGroup ui = LanguageTable.readJson(PathResolver.resolveFile("base/i18n/i18n.json")).getLanguage("en-US").getGroup("GameUI");
            assertEquals("Pulp, \"refreshed\" – ü", ui.getTranslation("Title").text);
            assertTrue(ui.containsTranslation("New", false));
            assertFalse(ui.containsTranslation("Old", false));
            String imported = i18n.readString("UTF-8");
            assertTrue(imported.contains("Knife"), imported);

            // With no server to answer, the second import must leave the file exactly as the first
            // one wrote it.
            server.stop(0);
            new Lwjgl3FileUtils().requestGoogleSheetsImport();
            assertEquals(imported, i18n.readString("UTF-8"));
        } finally {
            // Stops the server here as well in case an assertion failed before the earlier stop.
            server.stop(0);
            System.clearProperty(GoogleSheetsReader.URL_PROPERTY);
            Gdx.files = files;
        }
    }
}
