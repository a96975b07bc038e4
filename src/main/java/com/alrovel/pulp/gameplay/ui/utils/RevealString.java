/*
 * Shows localized text one space-separated word at a time. setText localizes and splits the text,
 * clears the shown string and enters Reveal. While in that state, each update adds one word for
 * each 0.06 s of time that has built up. After the last word the full text is restored and the
 * state goes back to Idle.
 */
package com.alrovel.pulp.gameplay.ui.utils;

import com.alrovel.pulp.i18n.I18NGroup;

public class RevealString {

    public static enum RevealState {
        Reveal,
        Idle
    }

    private String text;
    private String[] words;
    private String currentString = "";
    private float currentDelay = 0.0f;
    private int wordIndex;
    private RevealState state = RevealState.Idle;
    private static float wordDelay = 0.06f;

    private final I18NGroup locaGroup;
    public RevealString(I18NGroup locaGroup) {
        this.locaGroup = locaGroup;
    }

    public void setText(String s) {
        text = locaGroup.localize(s);
        words = text.split(" ");
        wordIndex = 0;
        currentString = "";
        currentDelay = 0;
        state = RevealState.Reveal;
    }

    public void update(float dt) {
        if ( state == RevealState.Reveal ) {
            currentDelay += dt;
            if (currentDelay >= wordDelay) {
                currentDelay -= wordDelay;
                // At most one word is added per call even if dt covers several delays, and the
                // leftover time carries over. Restoring text at the end removes the trailing space
                // added here.
                currentString += words[wordIndex++] + " ";
                if (wordIndex == words.length) {
                    state = RevealState.Idle;
                    currentString = text;
                }
            }
        }
    }


    /**
     * Only clears the shown string and leaves the state alone, so a reveal in progress goes on
     * from the next word.
     */
    public void reset() {
        currentString = "";
    }


    public String getCurrentString() {
        return currentString;
    }

    public RevealState getState() {
        return state;
    }
}
