/*
 * Read-only lookup over the codex groups loaded from JSON through CodexData. Groups are addressed
 * by index or by id, and entries are located as a pair of group and entry indices.
 */
package com.alrovel.pulp.game.codex;

import com.badlogic.gdx.files.FileHandle;

public class Codex {

    private final CodexData jsonData;

    private Codex(CodexData jsonData) {
        this.jsonData = jsonData;
    }

    public int getNumGroups() {
        return jsonData.groups.size;
    }

    public CodexData.Group getGroupByIndex(int idx) {
        // An out-of-range index returns null instead of throwing.
        if (idx < 0 || idx >= jsonData.groups.size) return null;
        return jsonData.groups.get(idx);
    }

    public boolean getGroupAndIndexForEntry(CodexType entryType, int[] result) {
        return getGroupAndIndexForEntry(entryType.name(), result);
    }

    /**
     * On success, writes the group index to result[0] and the entry index to result[1], so result
     * needs at least two slots. It is left untouched on false. The first matching group wins, and
     * page-break entries never match.
     */
    public boolean getGroupAndIndexForEntry(String entryId, int[] result) {
        for (int i = 0; i < jsonData.groups.size; i++) {
            CodexData.Group group = jsonData.groups.get(i);
            int idx = group.getEntryIndex(entryId);
            if (idx >= 0) {
                result[0] = i;
                result[1] = idx;
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by id; returns null when no group matches.
     */
    public CodexData.Group getGroupById(String id) {
        for (CodexData.Group group : jsonData.groups) {
            if (group.id.equals(id)) {
                return group;
            }
        }
        return null;
    }

    public static Codex readJson(FileHandle path) {
        return new Codex(CodexData.readJson(path));
    }

}
