/*
 * Saved lists of unlocked and unread codex ids. After reading from JSON, each list drops ids that
 * no longer resolve to a known CodexType.
 */
package com.alrovel.pulp.game.codex;

import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class CodexUnlockData implements AnnotatedJsonObject {

    @JsonSerialize(array = @JsonArray(String.class))
    public Array<String> ids = new Array<>(0);
    @JsonSerialize(array = @JsonArray(String.class))
    public Array<String> unreadIds = new Array<>(0);

    @Override
    public void onJsonWrite() {}

    @Override
    public void onJsonRead() {
        // Iterates backwards so removeIndex does not shift elements that are still unvisited. The
        // name "Unknown" is removed as well, because it resolves to Unknown.
        for (int i = ids.size - 1; i >= 0; i--) {
            CodexType type = CodexType.byName(ids.get(i));
            if (type == CodexType.Unknown) {
                ids.removeIndex(i);
            }
        }

        for (int i = unreadIds.size - 1; i >= 0; i--) {
            CodexType type = CodexType.byName(unreadIds.get(i));
            if (type == CodexType.Unknown) {
                unreadIds.removeIndex(i);
            }
        }
    }
}
