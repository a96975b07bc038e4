/*
 * Marks up raw event translations before further parsing: for texts of the Events group only, it
 * records substitutes that turn [ctp] tags into \c page markers and runs of blank lines into \p
 * paragraph markers, and inserts a \t marker at every bracketed-word-and-colon dialog tag such as
 * "[A]:". The order is fixed: ctp substitutes are placed first so paragraph breaks overlapping
 * them are dropped, and dialog markers are appended without any overlap check.
 */
package com.alrovel.pulp.gameplay.meta.event.text;

import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.i18n.Translation;
import com.alrovel.game.i18n.TranslationGroup;
import com.alrovel.pulp.i18n.I18NGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventTextPreProcessor implements TranslationGroup.PreProcessor {

    private static final Pattern ctp = Pattern.compile("\\s*\\[(ctp)]\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern paragraph = Pattern.compile("\\n(\\s*\\n)+");
    private static final Pattern dialogLine = Pattern.compile("\\[[\\w\\d]*]:");

    private static final String eventTextCtp = "\\c";
    private static final String eventTextParagraph = "\\p";
    private static final String dialogIndent = "\\t";
    private static final String dialogNewLine = "\\n";

    @Override
    public void invoke(int groupId, int translationId, String text, Array<Translation.Substitute> substitutes) {

        if (groupId != I18NGroup.Events.id)
            return;

        //EVENT
            //CTP, first priority
        Matcher ctpMatcher = ctp.matcher(text);
        while (ctpMatcher.find()) {

            int s = ctpMatcher.start();
            int e = ctpMatcher.end();

            // The end is made inclusive (e - 1), and the tag's surrounding whitespace, newlines
            // included, lies inside the range: for "ab\n\n[ctp]\n\ncd" the match spans 2..11,
            // giving a substitute over 2..10.
            Translation.Substitute replacement = new Translation.Substitute(s, e - 1, new String[] { eventTextCtp });
            replace(substitutes, replacement);
        }

            //Paragraph
        Matcher paragraphMatcher = paragraph.matcher(text);
        while (paragraphMatcher.find()) {

            int s = paragraphMatcher.start();
            int e = paragraphMatcher.end();

            Translation.Substitute replacement = new Translation.Substitute(s, e - 1, new String[] { eventTextParagraph });
            // With that ctp substitute in the list, the blank lines at 2..3 and 9..10 of the same
            // example overlap it and are not added as paragraphs.
            addIfNoOverlap(substitutes, replacement);
        }

        //DIALOG
            //Dialog lines
        Matcher dialogLineMatcher = dialogLine.matcher(text);
        while (dialogLineMatcher.find()) {

            int pos = dialogLineMatcher.start();
            // From and to are both the match start, so the marker sits where the speaker tag
            // begins.
            Translation.Substitute indent = new Translation.Substitute(pos, pos, new String[] { dialogIndent });
            substitutes.add(indent);
        }

    }

    /**
     * Overwrites the first existing substitute that lies wholly inside the replacement's range and
     * stops; if none lies inside, the list is left unchanged.
     */
    private void replace(Array<Translation.Substitute> substitutes, Translation.Substitute replacement) {
        for (int i = 0; i < substitutes.size; i++) {
            Translation.Substitute substitute = substitutes.get(i);

            if (   substitute.from >= replacement.from
                && substitute.to   <= replacement.to) {

                substitutes.set(i, replacement);
                break;
            }
        }
    }

    //Nothing is replaced, only conflicts are avoided
    private void addIfNoOverlap(Array<Translation.Substitute> substitutes, Translation.Substitute addition) {
        for (Translation.Substitute substitute : substitutes) {
            if (MathUtilsExt.overlaps(substitute.from, substitute.to, addition.from, addition.to))
                return;
        }

        substitutes.add(addition);
    }
}
