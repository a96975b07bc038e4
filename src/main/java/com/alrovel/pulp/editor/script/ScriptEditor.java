/*
 * Holds the active editor UI and one highlighter shared by all tabs.
 */
package com.alrovel.pulp.editor.script;

class ScriptEditor {
    static ScriptEditorUI ui;
    static ScriptHighlighter highlighter = new ScriptHighlighter();
}
