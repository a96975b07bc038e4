/*
 * A highlighting text area that adds completion for the script language. Each typed character or
 * click recomputes the candidates. Inside a quoted string they are localization keys from the game
 * UI text group; elsewhere they come from the fixed snippet list, matched by prefix. The shown
 * candidate appears in a tooltip near the cursor: Tab cycles through the candidates, and Enter
 * inserts the shown one over the current word. The candidate list and its index are shared between
 * the listener and the tooltip methods, and removeTooltip resets both.
 */
package com.alrovel.pulp.editor.script;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.HighlightTextArea;
import com.kotcrab.vis.ui.widget.ScrollableTextArea;
import com.kotcrab.vis.ui.widget.Tooltip;
import com.alrovel.pulp.i18n.I18NGroup;

class ScriptHighlightTextArea extends HighlightTextArea {

    /**
     * Fixed candidates. The prefix test runs on the whole snippet string, so typing Dialog offers
     * both Dialog forms.
     */
    private Array<ScriptSnippet> snippets = new Array<>();
    /**
     * Candidates for the current position, rebuilt on each check. Enter and Tab complete only
     * while this list is non-empty.
     */
    private Array<ScriptSnippet> matchingCompletions = new Array<>();
    /**
     * Index of the shown candidate: 0 after each new check, and -1 once the tooltip is removed.
     */
    private int completionIndex;
    private Tooltip tooltip = new Tooltip();
    private ScrollPane scrollPane;

    ScriptHighlightTextArea(String text) {
        super(text);

        // Makes setText fire change events, so the setText calls below, for completions and
        // inserted spaces, are reported like typed text.
        setProgrammaticChangeEvents(true);

        snippets.add(ScriptSnippet.function("Dialog(entity, \"A Dialog\")"));
        snippets.add(ScriptSnippet.function("WaitForInput"));
        snippets.add(ScriptSnippet.function("Dialog(entity[0:0], \"blabla\")"));
        snippets.add(ScriptSnippet.function("Wait(1.0)"));
        snippets.add(ScriptSnippet.function("MoveTo(entity[0:0], x, y)"));
        snippets.add(ScriptSnippet.function("ChangeDirection(entity[0:0], direction)"));
        snippets.add(ScriptSnippet.function("ChangeAnim(entity[0:0], \"anim-name\")"));
        snippets.add(ScriptSnippet.function("ChangeSprite(\"object-id\", \"sprite-name\")"));
        snippets.add(ScriptSnippet.function("SetVisible(\"object-id\", false)"));
        snippets.add(ScriptSnippet.function("SetActive(\"object-id\", true)"));
        snippets.add(ScriptSnippet.function("SetBoolean(\"var-id\", true)"));
        snippets.add(ScriptSnippet.function("MoveCamera(\"object-id\", time)"));
        snippets.add(ScriptSnippet.function("Explosion(\"object-id\")"));
        snippets.add(ScriptSnippet.function("SetAttributeActive(\"object-id\", \"attr.class\", true)"));
        snippets.add(ScriptSnippet.function("SetDoor(\"object-id\", true)"));
        snippets.add(ScriptSnippet.function("RunScript(\"object-id\")"));
        snippets.add(ScriptSnippet.function("PlaySound(\"set-id\", \"sfx-id\")"));
        snippets.add(ScriptSnippet.function("StopSound(\"set-id\", \"sfx-id\")"));
        snippets.add(ScriptSnippet.function("NextLevel(true)"));
        snippets.add(ScriptSnippet.function("PreviousLevel"));

        snippets.add(ScriptSnippet.function("MoveCameraRelative(x, y, 1.0)"));
        snippets.add(ScriptSnippet.function("PauseAI"));
        snippets.add(ScriptSnippet.function("BlockAutoCamera"));
        snippets.add(ScriptSnippet.function("UnblockSimulation"));
        snippets.add(ScriptSnippet.function("ShowPathRelative(entity[0:0], x, y)"));
        snippets.add(ScriptSnippet.function("MoveRelative(entity[0:0], x, y)"));
        snippets.add(ScriptSnippet.function("AttackMode(false)"));
        snippets.add(ScriptSnippet.function("SelectedMode(entity[0:0])"));
        snippets.add(ScriptSnippet.function("Reload(entity[0:0])"));
        snippets.add(ScriptSnippet.function("Attack(entity[0:0], entity[1:0], false, Hit)"));
        snippets.add(ScriptSnippet.function("BurstRelative(entity[0:0], 0, 0, 0, Hit)"));
        snippets.add(ScriptSnippet.function("BlastRelative(entity[0:0], 0, 0, Hit)"));
        snippets.add(ScriptSnippet.function("ThrowGrenadeRelative(entity[0:0], 0, 0)"));
        snippets.add(ScriptSnippet.function("SwitchTurn"));

        snippets.add(ScriptSnippet.function("SetSneak(entity[0:0], true)"));
        snippets.add(ScriptSnippet.function("ChangeDayTime(minutes, 1.0)"));
        snippets.add(ScriptSnippet.function("HideEnemies"));
        snippets.add(ScriptSnippet.function("ShowEnemies"));
        snippets.add(ScriptSnippet.function("TeleportTo(entity[0:0], \"TriggerArea\")"));
    }

    @Override
    public ScrollPane createCompatibleScrollPane() {
        scrollPane = super.createCompatibleScrollPane();
        // Enables scrolling on both axes. The kept reference is read by updateTooltip, so this
        // must be called before any completion is shown.
        scrollPane.setScrollingDisabled(false, false);
        return scrollPane;
    }

    @Override
    protected InputListener createInputListener() {
        return new ScrollableTextArea.ScrollTextAreaListener () {
            @Override
            public boolean keyTyped (InputEvent event, char character) {

                // whenever an input happens set the current tab as dirty
                ScriptEditor.ui.getCurrentTab().setDirty(true);

                switch (character) {
                    case '\r':
                    case '\n':
                        // Enter with candidates replaces the word at the cursor; without them it
                        // falls through to a normal newline.
                        if (matchingCompletions.size > 0) {

                            // insert a snippet completion
                            int cursor = getCursorPosition();
                            int[] range = wordUnderCursor(cursor);
                            int word1Index = range[0];
                            int word2Index = range[1];
                            // Min and max put the two ends in order whichever way round the range
                            // comes back.
                            int startIndex = Math.min(word1Index, word2Index);
                            int endIndex = Math.max(word1Index, word2Index);

                            ScriptSnippet completion = matchingCompletions.get(completionIndex);

                            String text = getText();
                            // For text 'x Wa y' with a range of 2 to 4, the result is 'x ' plus
                            // the snippet plus ' y'.
                            String newText = (startIndex > 0 ? text.substring(0, startIndex) : "");
                            newText += completion.snippet;
                            if (endIndex < text.length())
                                newText += text.substring(endIndex, text.length());
                            setText(newText);

                            // move the cursor to the end of the inserted snippet
                            range = wordUnderCursor(cursor);
                            // The word start is recomputed in the new text at the old cursor, and
                            // the cursor is placed the snippet's length past it.
                            ScriptHighlightTextArea.this.setCursorPosition(range[0] + completion.snippet.length());
                            // This also clears the candidates, so a second Enter inserts a
                            // newline.
                            removeTooltip();
                            return true;
                        }
                        return super.keyTyped(event, character);

                    case '\t': // TAB key: cycle through available completions
                        if (matchingCompletions.size > 0) {
                            // Wraps around: with three candidates, index 2 goes back to 0.
                            completionIndex = (completionIndex + 1) % matchingCompletions.size;
                            updateTooltip();
                            return true;
                        }
                        else { // no completions: inserts four spaces
                            int cursor = getCursorPosition();
                            String text = getText();
                            // Four spaces match the width that load uses when it replaces tab
                            // characters.
                            setText(text.substring(0, cursor) + "    " + text.substring(cursor, text.length()));
                            ScriptHighlightTextArea.this.setCursorPosition(cursor + 4);
                            return true;
                        }
                }

                // The typed character is not in the text yet, because super.keyTyped inserts it
                // afterwards. It is passed as a postfix so the word is checked as it will be.
                checkForCompletion("" + character);
                return super.keyTyped(event, character);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A click may move the cursor, so candidates are recomputed for the new spot with
                // nothing appended.
                checkForCompletion("");
                super.touchUp(event, x, y, pointer, button);
            }

            private void checkForCompletion(String postfix) {
                matchingCompletions.clear();
                completionIndex = 0;

                String quotedString = getQuotedStringAtCursor(postfix);
                if (quotedString != null) {
                    // Both branches need at least two characters: typing 'a' after 'W' checks 'Wa'
                    // and matches the Wait snippets.
                    if (quotedString.length() >= 2) {
                        getQuotedStringCompletions(quotedString);
                    }
                }
                else {
                    String currentWord = getCurrentWordUpToCursor(postfix);
                    if (currentWord.length() >= 2) {
                        getMatchingCompletions(currentWord);
                    }
                }
                if (matchingCompletions.size > 0) {
                    // Sorting uses ScriptSnippet's own ordering, so index 0 is the first candidate
                    // in that order.
                    matchingCompletions.sort();
                    updateTooltip();
                } else {
                    removeTooltip();
                }
            }
        };
    }

    private void updateTooltip() {
        ScriptSnippet completion = matchingCompletions.get(completionIndex);
        String tooltipText = completion.snippet;
        if (matchingCompletions.size > 1) {
            // With two or more candidates the position and count are appended, for example
            // 'Wait(1.0) [1/2]'.
            tooltipText += " [" + (completionIndex+1) + "/" + matchingCompletions.size + "]";
        }
        if (!completion.description.isEmpty()) {
            tooltipText += "\n\n" + completion.description;
        }
        tooltip.remove();
        tooltip = new Tooltip();
        tooltip.setText(tooltipText);
        tooltip.layout();
        tooltip.pack();
        // Uses stage coordinates. Scroll offsets are added to the cursor position, and the tooltip
        // height is subtracted from Y; getStage must be non-null here.
        tooltip.setPosition(
                getCursorX() + scrollPane.getScrollX(),
                getStage().getHeight() - getCursorY() - 80 + scrollPane.getScrollY() - tooltip.getHeight());
        getStage().addActor(tooltip);
    }

    private void removeTooltip() {
        matchingCompletions.clear();
        // Index -1 with an empty list, so Enter and Tab take their normal path until the next
        // check.
        completionIndex = -1;
        tooltip.remove();
    }

    private String getQuotedStringAtCursor(String postfix) {
        int cursor = getCursorPosition();
        ScriptHighlights.QuotedStringHighlight highlight = ScriptEditor.highlighter.getQuotedStringAt(this, cursor);
        if (highlight == null) {
            return null;
        }
        // Start + 1 and end - 1 drop one character at each end of the highlight; a highlight from
        // 10 to 14 gives substring(11, 13), two characters.
        int from = highlight.getStart() + 1;
        int to = highlight.getEnd() - 1;
        return getText().substring(from, to) + postfix;
    }

    private void getQuotedStringCompletions(String string) {
        // Each key and value the group reports becomes a translation candidate whose description
        // quotes the value.
        I18NGroup.GameUI.findTextStartsWith(string, (key, value) -> {
            String description = "loca: \"" + value + "\"";
            matchingCompletions.add(ScriptSnippet.translation(key, description));
        });
    }

    private void getMatchingCompletions(String word) {
        for (int i = 0; i < snippets.size; i++) {
            ScriptSnippet snippet = snippets.get(i);
            // regionMatches is case-sensitive and fails when the snippet is shorter than the word,
            // so 'wa' offers nothing.
            if (snippet.snippet.regionMatches(0, word, 0, word.length()))
                matchingCompletions.add(snippet);
        }
    }

    private String getCurrentWordUpToCursor(String postfix) {
        int cursor = getCursorPosition();
        int[] range = wordUnderCursor(cursor);
        // Takes only the part of the word before the cursor, ignoring any characters after it.
        String word = getText().substring(range[0], getCursorPosition());
        return word + postfix;
    }
}
