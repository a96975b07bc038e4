/*
 * Loads every language from one JSON file and indexes them by the hash of their lower-cased id,
 * the same key scheme Language uses. readJson drives the parse. onJsonRead then builds the map,
 * picks out the en-us language as master and links every language to it, the master included, so
 * that missing rows can fall back. The lookup methods read the map built there, so they can be
 * used only after reading.
 */
package com.alrovel.game.i18n;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;

import java.io.IOException;

/**
 * Specifies a table of human language translations
 */
@JsonSerializable
public class LanguageTable implements AnnotatedJsonObject {

    @JsonSerialize(name = "languages", array = @JsonArray(Language.class))
    public Array<Language> serializeData = new Array<>();

    private Language masterTable;
    private IntMap<Language> languages;

    /**
     * Hashes the master id the same way Language.idHash is derived; "en-us" is already lower-case,
     * so it needs no lower-casing.
     */
    private static final int MASTER_CODE = CRC32.calculateString("en-us").hashCode();

    public Language getLanguage(String id) {

        return getLanguage(CRC32.calculateString(id.toLowerCase()).hashCode());
    }

    public Language getLanguage(int idHash) {

        return languages.get(idHash);
    }

    public boolean hasLanguage(String id) {

        return hasLanguage(CRC32.calculateString(id.toLowerCase()).hashCode());
    }

    public boolean hasLanguage(int idHash) {

        return languages.containsKey(idHash);
    }

    /**
     * Codes come out in the map's iteration order, not the sorted file order. Ids with the same
     * hash yield one code, because the later put replaces the earlier entry.
     */
    public String[] getLanguageCodes() {

        String[] result = new String[languages.size];
        int index = 0;
        for(IntMap.Entry<Language> language : languages) {
            result[index++] = language.value.id;
        }
        return result;
    }

    @Override
    public void onJsonWrite() {
    
        serializeData.sort((l1, l2) -> l1.id.compareToIgnoreCase(l2.id));
    }

    @Override
    public void onJsonRead() {

        languages = new IntMap<>(serializeData.size);
        for(Language language : serializeData) {
            // If two entries share the master hash, the last one read becomes the master.
            if(language.idHash == MASTER_CODE) {
                masterTable = language;
            }
            languages.put(language.idHash, language);
        }

        // Loading fails without an en-us entry, since every fallback lookup depends on the master.
        // The message shows the hash, not the id.
        if(masterTable == null) {
            throw new GdxRuntimeException("No master language code found: " + MASTER_CODE);
        }

        // Linking runs only after all languages are mapped and the master is known.
        for(Language language : languages.values()) {
            language.linkMasterTable(masterTable);
        }
    }

    public static LanguageTable readJson(FileHandle jsonPath) {

        try {
            // I/O failures are rethrown as an unchecked GdxRuntimeException with the cause
            // attached.
            return AnnotatedJson.read(jsonPath, LanguageTable.class, json -> {});
        } catch (IOException e) {
            throw new GdxRuntimeException("failed to load i18n", e);
        }
    }
}
