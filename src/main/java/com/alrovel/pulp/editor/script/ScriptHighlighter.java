/*
 * Sets up syntax highlighting for the script editor, colouring command names, quoted strings, the
 * words this/current/entity, booleans and whole-line // comments. A quoted string whose inner text
 * exactly equals a GameUI translation id gets a second colour. The string rule is kept in a field
 * so that, after a highlighting pass, getQuotedStringAt can find which collected string covers a
 * cursor position.
 */
package com.alrovel.pulp.editor.script;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.util.highlight.Highlighter;
import com.kotcrab.vis.ui.widget.HighlightTextArea;
import com.alrovel.pulp.i18n.I18NGroup;

class ScriptHighlighter extends Highlighter {
    private final ScriptHighlights.QuotedStringRule quotedStrings;

    ScriptHighlighter() {
        regex(new Color(0.4f, 0.8509804f, 0.9372549f, 1f),
                "Dialog|WaitForInput|SetBoolean|FlingObject|Wait|MoveTo|ChangeDirection|ChangeAnim|ChangeSprite|SetVisible|SetActive|MoveCameraRelative|MoveCamera|SetAttributeActive|SetDoor|RunScript|PlaySound|StopSound|NextLevel|PreviousLevel|ParallelBegin|ParallelEnd|Explosion|SetSneak|ChangeDayTime|AttackMode|Attack|SelectedMode|ShowPathRelative|PauseAI|BlockAutoCamera|UnblockSimulation|MoveRelative|Reload|BlastRelative|BurstRelative|ThrowGrenadeRelative|SwitchTurn|TeleportTo|ShowEnemies|HideEnemies");
        // The first colour is for ordinary strings and the second for strings that isSpecial
        // accepts.
        quotedStrings = new ScriptHighlights.QuotedStringRule(new Color(0.9019608f, 0.85882354f, 0.45490196f, 1f), new Color(0.9019608f, 0.45490196f, 0.45490196f, 1f)) {
            @Override
            boolean isSpecial(HighlightTextArea textArea, int start, int end) {
                // Drops the surrounding quotes: for "Hi" at 10..14 (end exclusive) it reads
                // 11..13, giving Hi.
                String text = textArea.getText().substring(start + 1, end - 1);
                // A boxed counter is used because the lambda cannot assign to a captured local;
                // the prefix search may return longer ids, so only exact id matches are counted.
                int matches = Box.withInteger(count -> {
                   count.set(0);
                   I18NGroup.GameUI.findTextStartsWith(text, (id, loca) -> {
                       if (id.equals(text))
                           count.add(1);
                   });
                });
                return matches > 0;
            }
        };
        addRule(quotedStrings);
        regex(new Color(0.6509804f, 0.8862745f, 0.18039216f, 1f),
                "this|current|entity");
        regex(new Color(0.68235296f, 0.5058824f, 1f, 1f),
                "true|false");
        addRule(new ScriptHighlights.SingleLineCommentRule(Color.LIGHT_GRAY));
    }

    /**
     * Searches only the strings found by the most recent highlighting pass, and returns null when
     * none covers the position.
     */
    ScriptHighlights.QuotedStringHighlight getQuotedStringAt(ScriptHighlightTextArea textArea, int cursorPosition) {
        Array<ScriptHighlights.QuotedStringHighlight> highlights = quotedStrings.getMatches();
        for (ScriptHighlights.QuotedStringHighlight highlight : highlights) {
            int s = highlight.getStart();
            int e = highlight.getEnd();
            // The end is exclusive, so a cursor just after the closing quote is not inside the
            // string.
            if (cursorPosition >= s && cursorPosition < e)
                return highlight;
        }

        return null;
    }
}
