/*
 * Holds editor settings that are stored as JSON, so far a list of recently opened event tree
 * files, newest first.
 */
package com.alrovel.pulp.editor.event;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class EventEditorConfiguration {

    @JsonSerialize(name = "recent-tree-files", array = @JsonArray(String.class))
    public Array<String> recentEventTreeFiles = new Array<>();

    /**
     * A file already in the list is ignored and keeps its place; a new file goes to the front,
     * pushing the oldest one out once the limit is passed.
     */
    public void addRecentEventTreeFile(String file) {
        for (String f : recentEventTreeFiles) {
            if (f.equals(file))
                return;
        }
        recentEventTreeFiles.insert(0, file);
        // keep at most five recent files
        if (recentEventTreeFiles.size > 5)
            recentEventTreeFiles.removeRange(5, recentEventTreeFiles.size-1);
    }
}
