/*
 * Loads perk trees from JSON and indexes them by id. readJson deserializes the list and then calls
 * the private init, which fills the index and runs each tree's own init, so both steps happen only
 * through readJson. Unknown ids give null, and on any exception readJson logs the file name and
 * returns null.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.perks.PerkTree;

@JsonSerializable
public class PerkTrees {
    @JsonSerialize(array = @JsonArray(PerkTree.class))
    private Array<PerkTree> perkTrees = new Array<>();

    private ObjectMap<String, PerkTree> perkTreeById = new ObjectMap<>();

    private void init() {
        for (PerkTree perkTree : perkTrees) {
            // A repeated id replaces the earlier tree in the index, although every tree in the
            // list is still initialised.
            perkTreeById.put(perkTree.id, perkTree);
            perkTree.init();
        }
    }

    public PerkTree getPerkTreeById(String id) {
        return perkTreeById.get(id, null);
    }

    public static PerkTrees readJson(FileHandle file) {
        PerkTrees perktrees = null;
        try {
            perktrees = AnnotatedJson.read(file, PerkTrees.class, o -> {});
            perktrees.init();
        } catch (Exception e) {
            PulpHero.log.error("Error loading PerkTree definitions from file {}", file.name());
            e.printStackTrace();
        }
        return perktrees;
    }
}
