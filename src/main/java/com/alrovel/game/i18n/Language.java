/*
 * Holds one language's translation groups, read from JSON as a list and then indexed by the hash
 * of each lower-cased group id. onJsonRead must run before getGroup or linkMasterTable, because it
 * builds the map both of them read. It keys each group by that group's own idHash, so the groups
 * must already have been read. Linking pairs each group with the same-hashed group of a master
 * language, so that lookups can fall back to it.
 */
package com.alrovel.game.i18n;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

/**
 * Defines the info wrt. human language translation
 */
@JsonSerializable
public class Language implements AnnotatedJsonObject {

    @JsonSerialize
    public String id;
    @JsonSerialize(name = "groups", array = @JsonArray(TranslationGroup.class))
    public Array<TranslationGroup> serializeData = new Array<>();

    int idHash;

    private IntMap<TranslationGroup> groups;

    /**
     * Groups with no counterpart in the master stay unlinked. When a language is linked to itself,
     * each of its groups links to itself.
     */
    void linkMasterTable(Language masterTable) {
        Iterables.forEach(groups, keyValue -> {

            TranslationGroup group = keyValue.value;
            TranslationGroup masterGroup = masterTable.getGroup(keyValue.key);
            if(masterGroup == null) {
                return;
            }
            group.linkMasterGroup(masterGroup);
        });
    }

    public TranslationGroup getGroup(String id) {

        // Lower-casing makes ids case-insensitive, and the key is derived the same way onJsonRead
        // derives idHash.
        return getGroup(CRC32.calculateString(id.toLowerCase()).hashCode());
    }

    public TranslationGroup getGroup(int idHash) {

        return groups.get(idHash);
    }

    @Override
    public void onJsonWrite() {

        // Sorting by id, ignoring case, gives the written file a stable order.
        serializeData.sort((l1, l2) -> l1.id.compareToIgnoreCase(l2.id));
    }

    @Override
    public void onJsonRead() {

        idHash = CRC32.calculateString(id.toLowerCase()).hashCode();
        groups = new IntMap<>(serializeData.size);
        for(TranslationGroup group : serializeData) {
            groups.put(group.idHash, group);
        }
    }
}
