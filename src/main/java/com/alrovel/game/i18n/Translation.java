/*
 * Holds one translated text row and, on read, derives its hashes and a list of bracketed
 * placeholders from the text. onJsonRead can first normalise typography, then hashes id and text
 * in lower case, then scans for [..] spans. Each span is parsed into colon-separated, lower-case
 * arguments. Static flags switch cleaning and error logging for all rows, and a shared set records
 * which missing ids have already been logged.
 */
package com.alrovel.game.i18n;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@JsonSerializable
public class Translation implements AnnotatedJsonObject {

    public static class Substitute {

        public final int from;
        public final int to;
        public final String[] arguments;

        public Substitute(String text, int from, int to) {

            this.from = from;
            this.to = to;
            // Arguments are the bracket contents split on colons, with the whitespace around each
            // colon dropped. For "[Name : Player]" spanning 0 to 14, the result is {"name",
            // "player"}.
            this.arguments = text.substring(from + 1, to).toLowerCase().split("[\\s]*:[\\s]*");
        }

        public Substitute(int from, int to, String... arguments) {
            this.from = from;
            this.to = to;
            // Copies the varargs array, so later changes to the caller's array do not alter this
            // substitute.
            this.arguments = Arrays.copyOf(arguments, arguments.length);
        }
    }

    @JsonSerialize
    public String id;
    @JsonSerialize
    public String text;

    int idHash;
    int contentHash;
    final Array<Substitute> substitutes = new Array<>(0);

    public static boolean cleanOnRead = false;

    /**
     * Matches two spaces between word characters; the loop below removes one space per match until
     * no match remains.
     */
    private static final Pattern cleanDupSpaces = Pattern.compile("\\w( {2})\\w");

    public static boolean logErrors = true;
    static final IntSet logErrorSet = new IntSet(0);

    public Translation() {}

    /**
     * Uses the text as its own id, as for the rows TranslationGroup builds when a lookup finds
     * nothing.
     */
    Translation(String text) {
        this.id = text;
        this.text = text;
        onJsonRead();
    }

    public Array<Substitute> getSubstitutes() {

        return substitutes;
    }

    @Override
    public void onJsonWrite() {

        // Converts CRLF line endings to plain newlines before writing.
        text = text.replaceAll("\\r\\n", "\n");
    }

    @Override
    public void onJsonRead() {

        if(cleanOnRead) {
            while(true) {
                Matcher matcher = cleanDupSpaces.matcher(text);
                if(!matcher.find()) {

                    //replace "en dash"
                    text = text.replaceAll("–", "-");

                    //replace quotes
                    text = text.replaceAll("[‘’]", "'");
                    text = text.replaceAll("[„“”]", "\"");

                    //replace ...
                    text = text.replaceAll("…", "...");
                    break;
                }
                // drop the second of the two spaces
                int s = matcher.start(0);
                int e = matcher.end(0);
                // Keeps the leading word character and the first space (up to s + 2) and resumes
                // at the trailing word character (e - 1). For example, "a  b" with s = 0 and e = 4
                // becomes "a b".
                text = text.substring(0, s + 2) + text.substring(e - 1);
            }
        }

        // Both hashes use lower case, so ids and texts compare case-insensitively.
        idHash = CRC32.calculateString(id.toLowerCase()).hashCode();
        contentHash = CRC32.calculateString(text.toLowerCase()).hashCode();

        // Clearing first lets onJsonRead run again, as rehash does, without duplicating entries.
        substitutes.clear();
        // Brackets are paired left to right, without nesting, and an unmatched [ ends the scan.
        // For example, "a[b]c[d" yields one substitute, from 1 to 3.
        for(int f = 0; f < text.length(); ) {

            int nextFrom = text.indexOf('[', f);
            if(nextFrom == -1) {
                break;
            }

            int nextTo = text.indexOf(']', nextFrom + 1);
            if(nextTo == -1) {
                break;
            }

            substitutes.add(new Substitute(text, nextFrom, nextTo));
            f = nextTo + 1;
        }
    }
}
