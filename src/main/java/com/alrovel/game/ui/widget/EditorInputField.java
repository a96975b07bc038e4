/*
 * Contract for editor widgets that re-read their value from their supplier when notified.
 */
package com.alrovel.game.ui.widget;

public interface EditorInputField {
    void notifyDataSourceChanged();
}
