/*
 * Persists the recently opened behaviour file paths as a JSON string array. New paths go to the
 * front, capped at five, and a path already listed keeps its position.
 */
package com.alrovel.pulp.editor.btree;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class BTreeEditorConfiguration {

    @JsonSerialize(name = "recent-behaviour-files", array = @JsonArray(String.class))
    public Array<String> recentBehaviourFiles = new Array<String>();

    public void addRecentBehaviourFile (String path) {
        // check to see if its there
        for (String p: recentBehaviourFiles) {
            if (p.equals(path))
                return;
        }

        recentBehaviourFiles.insert(0, path);
        // Each call adds at most one path, so size is at most 6 here; libGDX removeRange is
        // inclusive, so removeRange(5, 5) drops only the oldest entry.
        if (recentBehaviourFiles.size > 5)
            recentBehaviourFiles.removeRange(5, recentBehaviourFiles.size - 1);
    }
}
