/*
 * Pairs insertable snippet text with a description: function snippets have an empty description,
 * and translation snippets use the id as text and the translation as description.
 */
package com.alrovel.pulp.editor.script;

class ScriptSnippet implements Comparable<ScriptSnippet> {
    final String snippet;
    final String description;

    ScriptSnippet(String snippet, String description) {
        this.snippet = snippet;
        this.description = description;
    }

    static ScriptSnippet function(String signature) {
        return new ScriptSnippet(signature, "");
    }

    static ScriptSnippet translation(String id, String text) {
        return new ScriptSnippet(id, text);
    }

    /**
     * Sorts alphabetically by snippet text alone, so two snippets with equal text compare as
     * equal.
     */
    public int compareTo(ScriptSnippet o) {
        return snippet.compareTo(o.snippet);
    }
}
