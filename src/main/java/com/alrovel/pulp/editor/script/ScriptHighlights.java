/*
 * Provides highlight rules for VisUI text areas. BaseRule runs a multiline regex over the whole
 * text and adds one highlight per match, or one per listed capture group, through an overridable
 * highlight hook. CollectingMatchesRule also keeps the highlights it produced, emptying that list
 * at the start of each pass so it reflects only the current text. QuotedStringRule uses the hook
 * to choose between a normal and a special colour and to record each string.
 */
package com.alrovel.pulp.editor.script;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.util.highlight.Highlight;
import com.kotcrab.vis.ui.util.highlight.HighlightRule;
import com.kotcrab.vis.ui.widget.HighlightTextArea;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ScriptHighlights {
    static abstract class BaseRule implements HighlightRule {
        private final Color color;
        private final Pattern pattern;
        private final int[] groups;

        private static final int[] NO_GROUPS = new int[0];

        BaseRule(Color color, String regex) {
            this(color, regex, NO_GROUPS);
        }

        BaseRule(Color color, String regex, int[] groups) {
            this.color = color;
            // MULTILINE lets ^ and $ match at each line break, which the comment rule relies on.
            pattern = Pattern.compile(regex, Pattern.MULTILINE);
            this.groups = groups;
        }

        public void process(HighlightTextArea textArea, Array<Highlight> highlights) {
            Matcher matcher = pattern.matcher(textArea.getText());
            while (matcher.find()) {
                // With no groups the whole match is coloured; otherwise each listed group's span
                // becomes its own highlight.
                if (groups.length == 0) {
                    highlights.add(highlight(textArea, color, matcher.start(), matcher.end()));
                } else {
                    for (int group : groups) {
                        highlights.add(highlight(textArea, color, matcher.start(group), matcher.end(group)));
                    }
                }
            }
        }

        /**
         * Subclasses override this to change the colour or to record the highlight before it is
         * returned.
         */
        Highlight highlight(HighlightTextArea textArea, Color color, int start, int end) {
            return new Highlight(color, start, end);
        }
    }

    static abstract class CollectingMatchesRule<T extends Highlight> extends BaseRule {
        final Array<T> matches = new Array<>();

        CollectingMatchesRule(Color color, String regex) {
            super(color, regex);
        }

        CollectingMatchesRule(Color color, String regex, int[] groups) {
            super(color, regex, groups);
        }

        @Override
        public void process(HighlightTextArea textArea, Array<Highlight> highlights) {
            // Clearing first keeps getMatches in step with the text just processed; without it,
            // strings from earlier passes would pile up.
            matches.clear();
            super.process(textArea, highlights);
        }

        Array<T> getMatches() {
            return matches;
        }

        /**
         * Returns its argument, so a highlight can be recorded and returned in one expression.
         */
        T addMatch(T highlight) {
            matches.add(highlight);
            return highlight;
        }
    }

    static class SingleLineCommentRule extends BaseRule {
        SingleLineCommentRule(Color color) {
            // Only whitespace may come before //, so "  // note" matches but "x = 1 // note" does
            // not; the whole match is coloured, including leading whitespace.
            super(color, "^\\s*(\\/\\/.*)$");
        }
    }

    static class QuotedStringRule extends CollectingMatchesRule<QuotedStringHighlight> {
        private final Color specialColor;

        QuotedStringRule(Color color, Color specialColor) {
            // Matches a quote, runs of characters that are neither a backslash nor a quote,
            // optionally broken by escaped quotes, then a closing quote; "a\"b" is one string.
            super(color, "\"[^\\\\\"]*(?:\\\\\"[^\\\\\"]*)*\"");
            this.specialColor = specialColor;
        }

        @Override
        Highlight highlight(HighlightTextArea textArea, Color color, int start, int end) {
            return addMatch(new QuotedStringHighlight(isSpecial(textArea, start, end) ? specialColor : color, start, end));
        }

        /**
         * By default no string is special, so every match gets the normal colour.
         */
        boolean isSpecial(HighlightTextArea textArea, int start, int end) { return false; }
    }

    static class QuotedStringHighlight extends Highlight {
        QuotedStringHighlight(Color color, int start, int end) {
            super(color, start, end);
        }
    }
}
