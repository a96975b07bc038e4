/*
 * Holds the rows of one translation group, keyed by the hash of their lower-cased id, with a link
 * to the matching group of the master language for fallback. onJsonRead builds the map and runs
 * every registered preprocessor on each row's text and substitutes, so preprocessors must be added
 * before any group is read. Lookups try this group first, then the master. If both miss, they log
 * the hash once and return a new row whose text is the id.
 */
package com.alrovel.game.i18n;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonSerializable
public class TranslationGroup implements AnnotatedJsonObject {

    @JsonSerialize
    public String id;
    @JsonSerialize(name = "rows", array = @JsonArray(Translation.class))
    public Array<Translation> serializeData = new Array<>();

    int idHash;

    private IntMap<Translation> translations;
    /**
     * Set by linkMasterGroup; any lookup that falls back dereferences it, so it must be linked
     * first.
     */
    private TranslationGroup masterGroup;

    public interface PreProcessor {

        /**
         * Called for each row during onJsonRead, with the group and row hashes. It may change the
         * substitutes, which are sorted afterwards.
         */
        void invoke(int groupIdHash, int idHash, String text, Array<Translation.Substitute> substitutes);
    }


    void linkMasterGroup(TranslationGroup masterGroup) {

        this.masterGroup = masterGroup;
    }

    public boolean containsTranslation(String id, boolean checkMasterGroup) {

        return containsTranslation(CRC32.calculateString(id.toLowerCase()).hashCode(), checkMasterGroup);
    }

    public boolean containsTranslation(int idHash, boolean checkMasterGroup) {

        boolean found = translations.containsKey(idHash);
        if(!found && checkMasterGroup) {
            // Only the master's own map is checked, not any further fallback.
            found = masterGroup.translations.containsKey(idHash);
        }
        return found;
    }

    public Translation getTranslation(String id) {

        // Passing the id along keeps it for the missing-translation log and for the fallback text.
        return getTranslation(CRC32.calculateString(id.toLowerCase()).hashCode(), id);
    }

    public Translation getTranslation(int idHash) {

        return getTranslation(idHash, null);
    }

    public void enumerateTranslationStartsWith(String substring, Consumer<Translation> consumer) {
        Iterables.forEach(translations, (keyValue) -> {
            Translation translation = keyValue.value;
            // Matching is case-sensitive on the raw id and covers only this group, never the
            // master.
            if(translation.id.startsWith(substring)) {
                consumer.accept(translation);
            }
        });
    }

    private Translation getTranslation(int idHash, String logInfoId) {

        Translation translation = translations.get(idHash);
        // An empty text counts as missing, so untranslated rows fall back to the master. If the
        // master also lacks the id, the local empty row is dropped.
        if(translation == null || translation.text.isEmpty()) {
            translation = masterGroup.translations.get(idHash);
        }

        if(translation != null) {
            return translation;
        }

        logMissingTranslation(idHash, logInfoId);

        // A new row is built on each miss and is not stored. Its text is the id, or the decimal
        // hash when only the hash was given.
        translation = new Translation(logInfoId != null ? logInfoId : String.valueOf(idHash));
        return translation;
    }

    private void logMissingTranslation(int idHash, String logInfoId) {

        if(!Translation.logErrors) {
            return;
        }

        // A hash is logged at most once while it stays in the static set that all groups share.
        if(Translation.logErrorSet.contains(idHash)) {
            return;
        }

        log.error("missing translation: {} ('{}')", idHash, logInfoId);
        Translation.logErrorSet.add(idHash);
    }

    @Override
    public void onJsonWrite() {

    }

    @Override
    public void onJsonRead() {

        idHash = CRC32.calculateString(id.toLowerCase()).hashCode();
        translations = new IntMap<>(serializeData.size);

        for(Translation row : serializeData) {

            // A later row with the same id hash replaces the earlier one in the map.
            translations.put(row.idHash, row);

            for (PreProcessor preprocessor : preprocessors) {
                preprocessor.invoke(idHash, row.idHash, row.text, row.substitutes);
            }

            // Sorts substitutes by the midpoint of their span, which for non-overlapping spans
            // matches their order in the text.
            row.substitutes.sort(Functions.comparingInt((s) -> (s.from + s.to)/2));
        }
    }

    public void rehash() {

        // Rows are re-read first so their hashes and substitutes are fresh before the map is
        // rebuilt. Preprocessors then run again on every row.
        for(Translation row : serializeData) {
            row.onJsonRead();
        }
        onJsonRead();
    }

    private static Array<PreProcessor> preprocessors = new Array<>();
    private static final Logger log = LoggerFactory.getLogger("i18n");

    public static void addPreprocessor(PreProcessor preprocessor) {

        preprocessors.add(preprocessor);
    }
}
